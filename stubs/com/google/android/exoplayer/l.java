// Stand-in for ExoPlayer r1.5's MediaCodecSelector (com.google.android.exoplayer.l, obfuscated).
package com.google.android.exoplayer;

public final class l {
    /**
     * The default selector.
     */
    public static final l a = new l();

    private l() {
    }
}
