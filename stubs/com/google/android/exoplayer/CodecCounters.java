// Stand-in for ExoPlayer r1.5's CodecCounters: the decoder counters a renderer keeps.
package com.google.android.exoplayer;

public final class CodecCounters {
    /**
     * Decoders initialised: one per prepare of a renderer that has a sample source (nothing is
     * decoded).
     */
    public int a;
}
