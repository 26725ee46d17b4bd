// Stand-in for ExoPlayer r1.5's HlsPlaylist (com.google.android.exoplayer.b.h, obfuscated): what i reads from a playlist, its URI.
package com.google.android.exoplayer.b;

public final class h {
    final String mBaseUri;

    h(String baseUri) {
        mBaseUri = baseUri;
    }
}
