// Stand-in for ExoPlayer r1.5's audio renderer (com.google.android.exoplayer.k, obfuscated): holds its arguments, decodes nothing.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.drm.d;

public class k extends MediaCodecAudioTrackRenderer {
    private final Handler mEventHandler;
    private final a_2 mEventListener;

    public k(SampleSource source, l mediaCodecSelector, Handler eventHandler, a_2 eventListener) {
        this(source, mediaCodecSelector, null, false, eventHandler, eventListener);
    }

    public k(SampleSource source, l mediaCodecSelector, d drmSessionManager,
             boolean playClearSamplesWithoutKeys, Handler eventHandler, a_2 eventListener) {
        super(source, drmSessionManager);
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    /**
     * Audio renderer events.
     */
    public interface a_2 {
        void onAudioTrackInitializationError(AudioTrack.InitializationException e);

        void onAudioTrackWriteError(AudioTrack.WriteException e);

        void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e);

        void onCryptoError(android.media.MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs);
    }
}
