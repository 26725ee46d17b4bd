// Stand-in for ExoPlayer r1.5's HlsPlaylistParser (com.google.android.exoplayer.b.i, obfuscated): checks the #EXTM3U header, keeps the URI and adds up the #EXTINF durations.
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
        double durationSec = 0;
        boolean ended = false;
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                durationSec += Double.parseDouble(line.substring("#EXTINF:".length()).split(",")[0].trim());
            } else if (line.equals("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return new h(connectionUrl, ended ? Math.round(durationSec * 1000) : -1);
    }
}
