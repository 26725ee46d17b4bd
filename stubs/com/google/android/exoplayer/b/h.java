// Stand-in for ExoPlayer r1.5's HlsPlaylist (com.google.android.exoplayer.b.h, obfuscated): what i reads from a playlist, its URI and duration.
package com.google.android.exoplayer.b;

public final class h {
    final String mBaseUri;
    // the sum of the segments' durations in ms, -1 for a live playlist (no #EXT-X-ENDLIST)
    final long mDurationMs;

    h(String baseUri, long durationMs) {
        mBaseUri = baseUri;
        mDurationMs = durationMs;
    }
}
