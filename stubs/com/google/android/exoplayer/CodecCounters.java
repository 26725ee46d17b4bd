// Stand-in for ExoPlayer r1.5's CodecCounters: the decoder counters a renderer keeps.
package com.google.android.exoplayer;

public final class CodecCounters {
    /**
     * Decoders initialised; this stand-in decodes nothing, so it stays 0.
     */
    public int a;
}
