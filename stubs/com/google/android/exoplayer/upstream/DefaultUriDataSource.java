// Stand-in for ExoPlayer r1.5's upstream.DefaultUriDataSource: opens http(s) and file URIs through java.net with its user agent.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultUriDataSource implements l {
    private final String mUserAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public InputStream open(String uri) throws IOException {
        final URLConnection connection = new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", mUserAgent);
        return connection.getInputStream();
    }
}
