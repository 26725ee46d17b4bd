package ru.valvonex.framework.media.base;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import junit.framework.Assert;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.L;

/**
 * One playback session of one content: an optional preroll block, then the video. It follows the
 * stages on every tick, sends the video statistics and tells its listener about stage changes,
 * loading, ticks and the end.
 */
public class PlaybackSessionController implements Ticker.OnTickListener, AdvBlock.AdvBlockListener {

    public enum SessionStage {
        NONE,
        PREROLL,
        VIDEO,
        FINISHED
    }

    public interface ControllerListener {
        void onLoad(SessionStage sessionStage);

        void onFinish();

        /**
         * The video of the session may be started now.
         */
        void onStartPlayback();

        void onSessionStageChanged(int prevSessionStage, VersionInfo versionInfo, SessionStage sessionStage, Adv.AdvType advType);

        /**
         * Positions are in milliseconds.
         */
        void onTick(int currentPosition, SessionStage sessionStage);

        void onSeek(int startPosition, int endPosition);
    }

    public interface OnPlaybackStartedListener {
        /**
         * bPlay is false when the video was started paused.
         */
        void onPlaybackStarted(boolean bPlay);
    }

    public interface OnAdvEndedListener {
        void onAdvEnded(Adv adv);
    }

    private final Object mLock;
    private final MediaAdapterController mMediaAdapterController;
    private final AdvBlock mPrerollBlock;
    private final VersionInfo mVersionInfo;
    private final VideoFull mVideoFull;
    private final ShortContentInfo mContentInfo;
    private final RpcContext mRpcContext;
    private final boolean mIsTrailer;
    private final IVideoStatistics mStatistics;
    private final ControllerListener mListener;
    private final Collection<OnAdvEndedListener> mOnAdvEndedListeners = new CopyOnWriteArrayList<>();

    private volatile SessionStage mStage = SessionStage.NONE;
    private volatile boolean mIsVideoPreparing = true;
    private volatile int mVideoStartPositionSec = -1;
    private volatile String mContentFormat = null;
    private volatile long mBufferingStartTime = 0;
    private volatile boolean mIsBufferingOnPrepare = false;

    /**
     * prerollBlock may be null, and then the video starts at once.
     */
    public PlaybackSessionController(final Object lock,
                                     final MediaAdapterController mediaAdapterController,
                                     final AdvBlock prerollBlock,
                                     final VersionInfo versionInfo,
                                     final VideoFull videoFull,
                                     final ShortContentInfo contentInfo,
                                     final RpcContext rpcContext,
                                     final boolean isTrailer,
                                     final IVideoStatistics statistics,
                                     final ControllerListener listener) {
        Assert.assertNotNull(lock);
        Assert.assertNotNull(mediaAdapterController);
        Assert.assertNotNull(videoFull);
        Assert.assertNotNull(listener);

        mLock = lock;
        mMediaAdapterController = mediaAdapterController;
        mPrerollBlock = prerollBlock;
        mVersionInfo = versionInfo;
        mVideoFull = videoFull;
        mContentInfo = contentInfo;
        mRpcContext = rpcContext;
        mIsTrailer = isTrailer;
        mStatistics = statistics;
        mListener = listener;
    }

    public SessionStage getStage() {
        return mStage;
    }

    public void start() {
        if (mPrerollBlock != null) {
            setStage(SessionStage.PREROLL, Adv.AdvType.NONE);
            mPrerollBlock.start(this, 0);
        } else {
            startVideo();
        }
    }

    /**
     * Stops the preroll block, if any; an ad that is playing is stopped with the media player.
     */
    public void stop() {
        if (mPrerollBlock != null) {
            mPrerollBlock.stop();
        }
    }

    private void startVideo() {
        synchronized (mLock) {
            if (mStage == SessionStage.VIDEO || mStage == SessionStage.FINISHED) {
                return;
            }
            setStage(SessionStage.VIDEO, Adv.AdvType.NONE);
        }
        mListener.onStartPlayback();
    }

    private void setStage(final SessionStage stage, final Adv.AdvType advType) {
        final SessionStage prevStage = mStage;
        mStage = stage;
        L.d("Session stage: ", prevStage, " -> ", stage, ", adv type: ", advType);
        mListener.onSessionStageChanged(prevStage.ordinal(), mVersionInfo, stage, advType);
    }

    void setContentFormat(final String contentFormat) {
        mContentFormat = contentFormat;
    }

    /**
     * The video has been loaded by the media player.
     */
    void onVideoLoad() {
        mListener.onLoad(SessionStage.VIDEO);
    }

    void onVideoPlay(final int msec) {
        mIsVideoPreparing = false;
        if (mVideoStartPositionSec < 0) {
            mVideoStartPositionSec = Math.max(msec, 0) / 1000;
        }
    }

    void onVideoPause() {
        if (mStatistics != null) {
            mStatistics.sendVideoPause(mVideoFull);
        }
    }

    void onVideoCompletion(final int msec) {
        synchronized (mLock) {
            if (mStage == SessionStage.FINISHED) {
                return;
            }
            setStage(SessionStage.FINISHED, Adv.AdvType.NONE);
        }
        if (mStatistics != null) {
            mStatistics.sendVideoFinish(mRpcContext, mVideoFull, msec / 1000, Math.max(mVideoStartPositionSec, 0));
        }
        mListener.onFinish();
    }

    void onSeek(final int startPosition, final int endPosition) {
        mListener.onSeek(startPosition, endPosition);
    }

    public void addOnAdvEndedListener(final OnAdvEndedListener listener) {
        if (listener != null) {
            mOnAdvEndedListeners.add(listener);
        }
    }

    public void removeOnAdvEndedListener(final OnAdvEndedListener listener) {
        mOnAdvEndedListeners.remove(listener);
    }

    /**
     * True until the video has started to play: while the session waits for the preroll, while an
     * ad is loading and while the video is being prepared.
     */
    public boolean isPreparing() {
        switch (mStage) {
            case NONE:
                return true;
            case PREROLL:
                final PlaybackInfoProvider.PlaybackState state = mMediaAdapterController.getPlaybackState();
                return mPrerollBlock.isLoading()
                        || state == PlaybackInfoProvider.PlaybackState.IDLE
                        || state == PlaybackInfoProvider.PlaybackState.PREPARING
                        || state == PlaybackInfoProvider.PlaybackState.PREPARED;
            case VIDEO:
                return mIsVideoPreparing;
            default:
                return false;
        }
    }

    public boolean isMraid() {
        if (mStage == SessionStage.PREROLL && mPrerollBlock != null) {
            final Adv adv = mPrerollBlock.getCurrentAdv();
            return adv != null && adv.getType() == Adv.AdvType.MRAID;
        }
        return false;
    }

    public void startBuffering(final boolean isPreparing) {
        mBufferingStartTime = System.currentTimeMillis();
        mIsBufferingOnPrepare = isPreparing;
        if (mStage == SessionStage.VIDEO && !isPreparing && mStatistics != null) {
            mStatistics.sendBufferingStartEvent(mRpcContext, mContentFormat, getPositionSec(), 0);
        }
    }

    public void endBuffering() {
        if (mBufferingStartTime > 0) {
            final int seconds = (int) ((System.currentTimeMillis() - mBufferingStartTime) / 1000);
            mBufferingStartTime = 0;
            if (mStage == SessionStage.VIDEO && mStatistics != null) {
                if (mIsBufferingOnPrepare) {
                    mStatistics.sendStartLoadingTime(mRpcContext, mContentFormat, getPositionSec(), mVideoFull.duration, seconds);
                } else {
                    mStatistics.sendBufferedEvent(mRpcContext, mContentFormat, getPositionSec(), mVideoFull.duration, seconds);
                }
            }
        }
    }

    private int getPositionSec() {
        return Math.max(mMediaAdapterController.getCurrentPosition(), 0) / 1000;
    }

    @Override
    public void onTick() {
        switch (mStage) {
            case PREROLL:
                if (mMediaAdapterController.isPlaying()) {
                    mPrerollBlock.tick(getPositionSec());
                }
                break;
            case VIDEO:
                if (mMediaAdapterController.isPlaying()) {
                    final int position = mMediaAdapterController.getCurrentPosition();
                    mListener.onTick(position, SessionStage.VIDEO);
                    if (mStatistics != null && mContentInfo != null && mContentInfo.videoForPlayer != null) {
                        final int duration = mMediaAdapterController.getDuration();
                        mStatistics.tick(mRpcContext, mVideoFull, mContentInfo.videoForPlayer, mIsTrailer,
                                Math.max(position, 0) / 1000, Math.max(mVideoStartPositionSec, 0),
                                duration > 0 ? duration / 1000 : mVideoFull.duration);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEndAdv(final Adv adv) {
        for (OnAdvEndedListener listener : mOnAdvEndedListeners) {
            listener.onAdvEnded(adv);
        }
    }

    @Override
    public void onStartAdv(final AdvBlock.Type type, final Adv.AdvType advType) {
        setStage(SessionStage.PREROLL, advType);
    }

    @Override
    public void onFinishBlock(final AdvBlock.Type type) {
        startVideo();
    }

    /**
     * The preroll block, or null.
     */
    public AdvBlock getAdvBlock() {
        return mPrerollBlock;
    }
}
