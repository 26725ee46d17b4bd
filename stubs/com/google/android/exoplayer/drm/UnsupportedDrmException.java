// Stand-in for ExoPlayer r1.5's drm.UnsupportedDrmException.
package com.google.android.exoplayer.drm;

public final class UnsupportedDrmException extends Exception {

    /**
     * reason 1: the scheme is not supported, 2: the DRM could not be set up.
     */
    public UnsupportedDrmException(int reason) {
        super("Unsupported DRM, reason " + reason);
    }

    public UnsupportedDrmException(int reason, Exception cause) {
        super("Unsupported DRM, reason " + reason, cause);
    }
}
