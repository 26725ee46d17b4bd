// Stand-in for ExoPlayer r1.5's video renderer (com.google.android.exoplayer.m, obfuscated): holds its arguments, decodes nothing.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.drm.d;

public class m extends MediaCodecVideoTrackRenderer {
    private final Handler mEventHandler;
    private final a_2 mEventListener;

    public m(Context context, SampleSource source, l mediaCodecSelector, int videoScalingMode,
             long allowedJoiningTimeMs, Handler eventHandler, a_2 eventListener,
             int maxDroppedFrameCountToNotify) {
        this(context, source, mediaCodecSelector, videoScalingMode, allowedJoiningTimeMs, null, false,
                eventHandler, eventListener, maxDroppedFrameCountToNotify);
    }

    public m(Context context, SampleSource source, l mediaCodecSelector, int videoScalingMode,
             long allowedJoiningTimeMs, d drmSessionManager, boolean playClearSamplesWithoutKeys,
             Handler eventHandler, a_2 eventListener, int maxDroppedFrameCountToNotify) {
        super(source, drmSessionManager);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    /**
     * Video renderer events.
     */
    public interface a_2 {
        void onDroppedFrames(int count, long elapsed);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onDrawnToSurface(Surface surface);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(android.media.MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }
}
