// Stand-in for ExoPlayer r1.5's DefaultUriDataSource taking a transfer listener (com.google.android.exoplayer.upstream.j, obfuscated).
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class j extends DefaultUriDataSource {
    private final h mBandwidthMeter;

    public j(Context context, h bandwidthMeter, String userAgent) {
        super(context, userAgent);
        mBandwidthMeter = bandwidthMeter;
    }
}
