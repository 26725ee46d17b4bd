// Stand-in for ExoPlayer r1.5's MediaCodecAudioTrackRenderer.
package com.google.android.exoplayer;

import com.google.android.exoplayer.drm.DrmSessionManager;

public abstract class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {
    MediaCodecAudioTrackRenderer(SampleSource source, DrmSessionManager drmSessionManager) {
        super(source, drmSessionManager);
    }
}
