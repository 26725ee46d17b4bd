// Stand-in for ExoPlayer r1.5's HlsPlaylistParser (com.google.android.exoplayer.b.i, obfuscated): checks the #EXTM3U header and keeps the URI.
package com.google.android.exoplayer.b;

import com.google.android.exoplayer.upstream.m;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class i implements m.a_2<h> {
    @Override
    public h parse(String connectionUrl, InputStream inputStream) throws IOException {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        final String firstLine = reader.readLine();
        if (firstLine == null || !firstLine.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        return new h(connectionUrl);
    }
}
