// Stand-in for ExoPlayer r1.5's MediaCodecVideoTrackRenderer.
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.DrmSessionManager;

public abstract class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {
    MediaCodecVideoTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager) {
        super(source, drmSessionManager);
    }
}
