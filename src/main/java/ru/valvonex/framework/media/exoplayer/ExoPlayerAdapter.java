/*
 * Adapts ExoPlayer to the surfaced media adapter base class. On prepare it picks a renderers
 * builder from the video URL's content format (HLS, DASH or MP4), stores the video and audio
 * renderers and an optional DRM session manager, passes the current surface to the video renderer
 * and prepares the player with both renderers. A private listener turns player callbacks into the
 * base class's buffering, prepared, completion and error notifications, each under the shared
 * mLock. Preparation is reported only when the player is ready, DRM keys are loaded if a session
 * manager exists, and the optional stream checks pass. While playing, a single-thread executor
 * polls buffering progress, and doneInner clears every field before shutting down that executor
 * and the player.
 */
package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.drm.DrmSessionManager;
import com.google.android.exoplayer.drm.KeysExpiredException;
import com.google.android.exoplayer.drm.UnsupportedDrmException;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import ru.valvonex.framework.media.ExceptionPlayerError;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BaseSurfacedMediaAdapter;
import ru.valvonex.framework.media.drm.CommonDrmError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.model.value.BaseDash;
import ru.valvonex.framework.model.value.ContentFormat;
import ru.valvonex.framework.model.value.Hls;
import ru.valvonex.framework.model.value.HlsAes;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.Mp4;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;

@TargetApi(14)
public class ExoPlayerAdapter extends BaseSurfacedMediaAdapter {

    private static final String TAG = ExoPlayerAdapter.class.getSimpleName();

    /**
     * Two renderers, one video and one audio, matching the two renderers passed to prepare.
     */
    private static final int RENDERER_COUNT = 2;

    /**
     * Delay between the end of one buffering poll and the start of the next; the first poll runs
     * at once because its initial delay is 0.
     */
    private static final long BUFFERING_WATCH_DELAY = 500; // 0.5 sec

    /**
     * When set, processOnPrepared reports a stream-not-found error instead of finishing
     * preparation.
     */
    private final boolean mCheckVideoStreams;
    private final boolean mCheckAudioStreams;

    /**
     * Created in initPlayer and nulled in doneInner; a null player means released, and listener
     * callbacks check it to drop events that arrive after release.
     */
    private ExoPlayer               mPlayer;

    /**
     * Set from the builder's result in prepare; processOnPrepared waits while either renderer is
     * null, and a non-null DRM session manager makes it wait for DRM keys as well.
     */
    private MediaCodecVideoTrackRenderer       mVideoRenderer;
    private MediaCodecAudioTrackRenderer       mAudioRenderer;
    private DrmSessionManager mDrmSessionManager;
    /**
     * Kept so that doneInner can pass the same listener instance back to the player.
     */
    private ExoPlayerListener mListener;

    /**
     * Replaced on each start and shut down in doneInner, so at most one polling thread exists per
     * adapter.
     */
    private ScheduledExecutorService mBufferingWatcher = null;

    public ExoPlayerAdapter(Context context, Looper messagesLooper,
                            boolean checkVideoStreams, boolean checkAudioStreams) {
        super(context, messagesLooper);
        mCheckVideoStreams = checkVideoStreams;
        mCheckAudioStreams = checkAudioStreams;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Hls and HlsAes share the HLS builder; any other format, including an unrecognised name,
     * yields null, which prepare reports as an unsupported content format. Every builder gets the
     * adapter's message handler and the listener created in prepare.
     */
    private RenderersBuilder getRenderersBuilder(String contentFormatStr, ExoPlayerListener listener) {
        RenderersBuilder renderersBuilder = null;
        final ContentFormat contentFormat = ContentFormat.fromName(contentFormatStr);
        if ((contentFormat instanceof Hls) || (contentFormat instanceof HlsAes)) {
            renderersBuilder = new ExoPlayerHlsRenderersBuilder(mMessageHandler, listener);
        } else if (contentFormat instanceof BaseDash) {
            renderersBuilder = new ExoPlayerDashRenderersBuilder(mMessageHandler, listener);
        } else if (contentFormat instanceof Mp4) {
            renderersBuilder = new ExoPlayerMp4RenderersBuilder(mMessageHandler, listener);
        }
        return renderersBuilder;
    }

    /**
     * Fields are copied to locals and cleared first, so isReleased turns true and listener
     * callbacks that check mPlayer drop late events even while the watcher and the player are
     * being shut down.
     */
    @Override
    protected void doneInner() {
        final ExoPlayer player                 = mPlayer;
        final ExoPlayerListener listener   = mListener;
        final ExecutorService  bufWatcher = mBufferingWatcher;

        mPlayer           = null;
        mListener         = null;
        mVideoRenderer    = null;
        mAudioRenderer    = null;
        mDrmSessionManager   = null;
        mBufferingWatcher = null;

        // shutdownNow also interrupts a poll that is running at that moment.
        if (bufWatcher != null) {
            bufWatcher.shutdownNow();
        }

        if (player != null) {
            player.b(listener);
            player.c();
        }
    }

    @Override
    protected String getDeviceId(Context context, int appVersion) {
        return null; //not needed in current implementation
    }

    @Override
    protected UrlBinder getUrlBinder(Context context) {
        return null; //not needed in current implementation
    }

    @Override
    protected DrmInitializer getDrmInitializer(Context context) {
        return null; //not needed in current implementation
    }

    /**
     * The player is created only when base initialisation succeeds; otherwise false is returned
     * and mPlayer stays as it was.
     */
    @Override
    protected boolean initPlayer(Context context) {
        boolean res = true;

        if (!super.initPlayer(context)) {
            res = false;
        } else {
            mPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        }
        return res;
    }

    @Override
    public boolean isReleased() {
        return mPlayer == null;
    }

    /**
     * Returns null on success and an error otherwise. Success only means the player was prepared
     * with renderers: the prepared state is reported later, from the listener.
     */
    @Override
    protected PlayerError prepare(final Context context) throws Exception {
        final VideoUrl videoUrl = getVideoUrl();

        Assert.assertNotNull(videoUrl);
        Assert.assertNotNull(mPlayer);

        // A new listener for each prepare starts with cleared ready and DRM key flags. It is also
        // passed to the builder, so the renderers report to the same object.
        mListener = new PlayerListener();
        mPlayer.a(mListener);

        final RenderersBuilder renderersBuilder = getRenderersBuilder(videoUrl.contentFormat, mListener);
        PlayerError error = null;

        if (renderersBuilder == null) {
            error = new ExoPlayerError(ExoPlayerError.TYPE_UNSUPPORTED_CONTENT_FORMAT);
        } else {
            Renderers renderers;
            try {
                renderers = renderersBuilder.buildRenderers(context, getToken(), getAppVersion(),
                        getSession(), getContentId(), getMediaFile(), videoUrl);
            } catch (Exception e) {
                L.ee(e);
                // The DRM exception types are checked before the generic fallback, so they map to
                // specific DRM error types. Any other exception becomes an ExceptionPlayerError.
                if (e instanceof UnsupportedDrmException) {
                    return new CommonDrmError(CommonDrmError.TYPE_NOT_SUPPORTED, e.getMessage());
                }
                if (e instanceof KeysExpiredException) {
                    return new CommonDrmError(CommonDrmError.TYPE_INIT_FAILED, e.getMessage());
                }
                return new ExceptionPlayerError(e);
            }

            Assert.assertNotNull(renderers);

            // The renderers must be stored before updateSurface runs, because updateSurface does
            // nothing while mVideoRenderer is null.
            mVideoRenderer  = renderers.VideoRenderer;
            mAudioRenderer  = renderers.AudioRenderer;
            mDrmSessionManager = renderers.DrmSessionManager;

            // pass actual surface
            updateSurface(mSurfaceHolder);

            mPlayer.prepare(mVideoRenderer, mAudioRenderer);
        }

        return error;
    }

    @Override
    protected void afterPrepare() {
        Assert.assertNotNull(mPlayer);
        // mDuration is set before super.afterPrepare runs, so the base class sees the new value.
        mDuration = (int) mPlayer.d();
        super.afterPrepare();
    }

    @Override
    protected boolean isPlayingInner() {
        Assert.assertNotNull(mPlayer);
        return mPlayer.a();
    }

    @Override
    protected int getCurrentPositionInner() {
        Assert.assertNotNull(mPlayer);
        return (int) mPlayer.e();
    }

    @Override
    protected void startInner() {
        startInner(-1);
    }

    /**
     * Any previous watcher is shut down before a new one is created. Each poll takes mLock and
     * reads progress only while isPlaying is true, so polls that are still queued after a pause do
     * nothing.
     */
    @Override
    protected void startInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.setPlayWhenReady(true);
        if (mBufferingWatcher != null) {
            mBufferingWatcher.shutdownNow();
        }
        mBufferingWatcher = Executors.newSingleThreadScheduledExecutor(
                new NamedThreadFactory("exoPlayer buffering watcher"));
        mBufferingWatcher.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // This is the same lock the listener callbacks take, so a poll never overlaps a
                // state-change callback.
                synchronized (mLock) {
                    if (isPlaying()) {
                        processBufferingUpdate(mPlayer.f());
                    }
                }
            }
        }, 0, BUFFERING_WATCH_DELAY, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void pauseInnerInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.setPlayWhenReady(false);
    }

    /**
     * Seek completion is reported right after the base seek returns, without waiting for a player
     * callback, and the call always returns true.
     */
    @Override
    protected boolean seekToInner(final int millis) {
        super.seekToInner(millis);
        processSeekComplete();
        return true;
    }

    @Override
    protected void seekToInnerInner(final int millis) {
        Assert.assertNotNull(mPlayer);
        mPlayer.a(millis);
    }

    @Override
    protected void stopInner() {
        Assert.assertNotNull(mPlayer);
        mPlayer.b();
    }

    /**
     * Does nothing until renderers are built, which is why prepare calls this again after storing
     * them. A null holder passes a null surface.
     */
    @Override
    protected void updateSurface(SurfaceHolder holder) {
        Assert.assertNotNull(mPlayer);
        if (mVideoRenderer != null) {
            mPlayer.a(mVideoRenderer, 1, holder != null ? holder.getSurface() : null);
        }
    }

    /**
     * Implementations turn content and URL data into renderers. They may throw; prepare maps the
     * exception to a player error.
     */
    interface RenderersBuilder {
        Renderers buildRenderers(Context context, int token, int appVersion,
                                 String session, int contentId, MediaFile mediaFile,
                                 VideoUrl videoUrl) throws Exception;
    }

    /**
     * The two-argument constructor leaves the DRM session manager null, and then processOnPrepared
     * does not wait for DRM keys.
     */
    static class Renderers {
        public final MediaCodecVideoTrackRenderer VideoRenderer;
        public final MediaCodecAudioTrackRenderer AudioRenderer;
        public final DrmSessionManager DrmSessionManager;

        Renderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer,
                  DrmSessionManager drmSessionManager) {
            VideoRenderer = videoRenderer;
            AudioRenderer = audioRenderer;
            this.DrmSessionManager = drmSessionManager;
        }

        Renderers(MediaCodecVideoTrackRenderer videoRenderer, MediaCodecAudioTrackRenderer audioRenderer) {
            this(videoRenderer, audioRenderer, null);
        }
    }

    private class PlayerListener implements ExoPlayerListener {

        // all members accessed with main lock hold
        private volatile boolean mIsReady      = false;
        private volatile boolean mDrmKeysLoaded = false;

        /**
         * Errors are dropped once the player has been released, so no error is reported after
         * doneInner.
         */
        private void notifyException(Exception e) {
            synchronized (mLock) {
                if (mPlayer != null) {
                    notifyError(new ExceptionPlayerError(e));
                }
            }
        }

        ///// Exo listeners implementation, error notifications:

        @Override
        public void onDroppedFrames(int count, long elapsed) {
        }

        /**
         * Only the size is stored, without taking the lock; rotation and pixel ratio are ignored.
         */
        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                       float pixelWidthHeightRatio) {
            mVideoWidth = width;
            mVideoHeight = height;
        }

        @Override
        public void onDrawnToSurface(Surface surface) {
        }

        @Override
        public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
            notifyException(e);
        }

        @Override
        public void onAudioTrackWriteError(AudioTrack.WriteException e) {
            // TODO: which error to notify?
        }

        @Override
        public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs,
                                         long elapsedSinceLastFeedMs) {
        }

        @Override
        public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
            notifyException(e);
        }

        @Override
        @TargetApi(16)
        public void onCryptoError(MediaCodec.CryptoException e) {
            notifyException(e);
        }

        @Override
        public void onDecoderInitialized(String decoderName,
                                         long initializedTimestampMs, long initializationDurationMs) {
        }

        /**
         * BUFFERING starts a buffering episode only once thanks to the mIsBuffering guard. READY
         * sets the ready flag and runs the gated preparation, which also ends buffering. ENDED
         * reports completion only while the player exists. Every other state is ignored.
         */
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING: {
                synchronized (mLock) {
                    // buffering may already be in progress
                    if (!mIsBuffering) {
                        mIsBuffering = true;
                        processBufferingStart();
                    }
                }
                break;
            }
            // READY can follow each buffering episode. Every time, processOnPrepared ends the
            // buffering, but processPrepared runs only while mIsPrepared is false.
            case ExoPlayer.STATE_READY: {
                synchronized (mLock) {
                    mIsReady = true;
                    processOnPrepared();
                }
                break;
            }
            case ExoPlayer.STATE_ENDED: {
                synchronized (mLock) {
                    if (mPlayer != null) { // ignore if player is already released
                        processCompletion();
                    }
                }
                break;
            }
            default: // ignored
                break;
            }
        }

        @Override
        public void onPlayWhenReadyCommitted() {
            // nothing to do here
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            notifyException(e);
        }

        @Override
        public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                                  long mediaStartTimeMs, long mediaEndTimeMs) {
        }

        @Override
        public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger,
                                    Format format, long mediaStartTimeMs, long mediaEndTimeMs,
                                    long elapsedRealtimeMs, long loadDurationMs) {
        }

        @Override
        public void onLoadCanceled(int sourceId, long bytesLoaded) {
        }

        @Override
        public void onLoadError(int sourceId, IOException e) {
            notifyException(e);
        }

        @Override
        public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
        }

        @Override
        public void onDownstreamFormatChanged(int sourceId, Format format, int trigger,
                                              long mediaTimeMs) {
        }

        /**
         * This is the second half of the gate: whichever comes last, READY or the loaded DRM keys,
         * completes preparation.
         */
        @Override
        public void onDrmKeysLoaded() {
            synchronized (mLock) {
                mDrmKeysLoaded = true;
                processOnPrepared();
            }
        }

        /**
         * DRM session errors become CommonDrmError of TYPE_EXCEPTION with the exception message,
         * and are dropped after release.
         */
        @Override
        public void onDrmSessionManagerError(Exception e) {
            synchronized (mLock) {
                if (mPlayer != null) { // ignore if player is already released
                    notifyError(new CommonDrmError(CommonDrmError.TYPE_EXCEPTION, e.getMessage()));
                }
            }
        }

        @Override
        public void onAvailableRangeChanged(int i, TimeRange range) {
        }

        /**
         * Returns early until every condition holds. Example: with DRM content, READY arrives
         * first and stops at the DRM check; onDrmKeysLoaded later passes all checks. Without a
         * session manager, READY alone is enough.
         */
        private void processOnPrepared() {
            synchronized (mLock) {
                if (!mIsReady) {
                    return;
                }
                if ((mDrmSessionManager != null) && !mDrmKeysLoaded) {
                    return;
                }
                if ((mVideoRenderer == null) || (mAudioRenderer == null)) {
                    return;
                }

                // Buffering is ended before the stream checks, so an error still closes the
                // buffering episode.
                if (mIsBuffering) {
                    mIsBuffering = false;
                    processBufferingEnd();
                }

                // ensure that required video stream exists and supported if required
                if (mCheckVideoStreams && (mVideoRenderer.a.a == 0)) {
                    // The video check runs first, so when both streams are missing only the video
                    // error is reported.
                    notifyError(new ExoPlayerError(ExoPlayerError.TYPE_VIDEO_STREAM_NOT_FOUND));
                } else if (mCheckAudioStreams && (mAudioRenderer.a.a == 0)) {
                    notifyError(new ExoPlayerError(ExoPlayerError.TYPE_AUDIO_STREAM_NOT_FOUND));
                } else if (!mIsPrepared) {
                    processPrepared();
                }
            }
        }
    }
}
