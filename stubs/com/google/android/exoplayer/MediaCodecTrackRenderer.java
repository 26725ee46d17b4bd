// Stand-in for ExoPlayer r1.5's MediaCodecTrackRenderer: a renderer that holds its sample source and DRM manager and decodes nothing.
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.DrmSessionManager;

public abstract class MediaCodecTrackRenderer {
    public final CodecCounters a = new CodecCounters();

    final SampleSource mSource;
    final DrmSessionManager mDrmSessionManager;

    MediaCodecTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager) {
        mSource = source;
        mDrmSessionManager = drmSessionManager;
    }

    public static class DecoderInitializationException extends Exception {
    }
}
