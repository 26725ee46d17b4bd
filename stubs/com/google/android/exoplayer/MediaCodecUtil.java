// Stand-in for ExoPlayer r1.5's MediaCodecUtil: there is no decoder here.
package com.google.android.exoplayer;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    /**
     * The largest H.264 frame (width × height) a decoder can take: 0, there is no decoder.
     */
    public static int a() throws DecoderQueryException {
        return 0;
    }

    public static class DecoderQueryException extends Exception {
    }
}
