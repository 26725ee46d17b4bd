package ru.valvonex.framework.media.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.connectsdk.device.ConnectableDevice;
import com.mraid.view.MraidView;

import org.json.JSONObject;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.media.adv.RpcAdvContextFactory;
import ru.valvonex.framework.media.remoteplayer.RemoteDevice;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.Localization;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.SubtitlesFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.view.SplashController;

/**
 * Runs the playback of one content at a time. playContent asks the model layer for the content
 * (message 3001) and gets it back as a view message: 3002 with the VideoOutputData, or an error
 * message. The data goes to the OnPlayListener, which may call startPlayback. That opens a
 * PlaybackSessionController: an optional preroll block, then the video, chosen by the
 * ContentSettingsController and played by the MediaAdapterController. Its events reach the
 * listeners given to the constructor.
 */
public abstract class BasePlaybackFlowController<O extends VideoOutputData> implements Handler.Callback,
        RemoteDeviceController.OnDeviceEventsListener, AdvProblemContext.AdvErrorListener {

    public interface OnErrorListener {
        void onError(boolean state);

        void onVideoInitializingFailed(JSONObject video_info, String reason);

        void onVideoTrailersUnavailable();

        void onVideoFilesForCastUnavailable();

        void onCheckContentForCastFailed();

        void onShowErrorLocation();

        void onReloadVideoError(int requestErrorCode, VersionInfo currentVersionInfo, ShortContentInfo contentInfo, @NonNull PlayerError error);

        void onMediaPlayerError(ShortContentInfo contentInfo, @NonNull PlayerError error);

        void onPurchaseComigoFail();
    }

    public interface OnPlayListener<O extends VideoOutputData> {
        /**
         * The content has been loaded. Returns true when playback was started for it.
         */
        boolean onInitialize(O data);

        void beforePlayNext(ShortContentInfo contentInfo);

        void onNothingToPlay();

        void onPlay(ShortContentInfo contentInfo);

        void onPlayRemote();
    }

    public interface OnRefreshListener {
        void onTitleRefresh(ShortContentInfo contentInfo);

        void onAdvRefresh(ShortContentInfo contentInfo, PlaybackSessionController playbackSessionController);

        /**
         * Called on every tick of the video. Positions are in milliseconds.
         */
        void onVideoRefresh(ShortContentInfo contentInfo, PlaybackSessionController playbackSessionController,
                            boolean isPlaybackPrepared, int timePosition, int duration, int bufferingPercent);
    }

    private static final int MSG_LOAD_CONTENT = 3001;
    private static final int MSG_CONTENT_LOADED = 3002;
    private static final int MSG_CONTENT_FAILED = 3003;
    private static final int MSG_NO_TRAILERS = 3004;
    private static final int MSG_NO_FILES_FOR_CAST = 3005;
    private static final int MSG_VIDEO_URL_EXPIRED = 3006;
    private static final int MSG_INVALID_LOCATION = 1097;
    private static final int MSG_CAST_NOT_ALLOWED = 6356;

    private static final String KEY_POSITION = "BasePlaybackFlowController.position";

    protected final ContentSettingsController mContentSettingsController;
    protected volatile ShortContentInfo mContentInfo = null;
    protected int mBaseAppVersion = -1;
    protected int mCastAppVersion = -1;
    protected int mCastSubsiteId = -1;

    private final Object mLock = new Object();

    private final int mTrailerId;
    private final boolean mIsForCast;
    private final Video[] mVideos;
    private final String mContentId;
    private final boolean mIsTrailer;
    private final boolean mNeedLoadRecommendation;

    private final SplashController mSplashController;
    private final MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private final MediaPlayerProxy.OnPreparedListener mOnPreparedListener;
    private final MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private final PlaybackSessionController.ControllerListener mControllerListener;
    private final PlaybackSessionController.OnPlaybackStartedListener mOnPlaybackStartedListener;
    private final OnPlayListener<O> mOnPlayListener;
    private final OnRefreshListener mOnRefreshListener;
    private final OnErrorListener mOnErrorListener;

    private final MediaAdapterController mMediaAdapterController;
    private final TimedTextController mTimedTextController;
    private final PlaybackWatcher mPlaybackWatcher;

    private volatile int mStartPosition;
    private volatile O mOutputData = null;
    private volatile PlaybackSessionController mSessionController = null;
    private volatile IVideoStatistics mStatistics = null;
    private volatile PlaybackSessionController.OnPlaybackStartedListener mStartedListener = null;
    private volatile boolean mIsLoading = false;
    private volatile boolean mIsReloading = false;
    private volatile int mReloadPosition = 0;
    private volatile boolean mIsStopped = false;
    private volatile boolean mStartPaused = false;
    private volatile boolean mIsVideoStarted = false;
    private volatile boolean mIsPausedByActivity = false;
    private volatile boolean mIsSplashShowing = false;
    private volatile int mBufferingPercent = 0;
    private int mPlayToken = 0;

    /**
     * A positive trailerId plays that trailer of the content. videos are the ones playNext goes
     * through; startPosition is in milliseconds.
     */
    protected BasePlaybackFlowController(final int trailerId,
                                         final boolean isForCast,
                                         final Video[] videos,
                                         final String contentId,
                                         final int startPosition,
                                         final SplashController splashController,
                                         final MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener,
                                         final MediaPlayerProxy.OnPreparedListener onPreparedListener,
                                         final PlaybackWatcher.LoaderHandler loaderHandler,
                                         final TimedTextController.OnTimedTextListener onTimedTextListener,
                                         final MediaPlayerProxy.PlaybackListener playbackListener,
                                         final PlaybackSessionController.ControllerListener controllerListener,
                                         final PlaybackSessionController.OnPlaybackStartedListener onPlaybackStartedListener,
                                         final OnPlayListener<O> onPlayListener,
                                         final OnRefreshListener onRefreshListener,
                                         final OnErrorListener onErrorListener,
                                         final boolean isTrailer,
                                         final boolean needLoadRecommendation) {
        mTrailerId = trailerId;
        mIsForCast = isForCast;
        mVideos = videos;
        mContentId = contentId;
        mStartPosition = startPosition;
        mSplashController = splashController;
        mOnBufferingUpdateListener = onBufferingUpdateListener;
        mOnPreparedListener = onPreparedListener;
        mPlaybackListener = playbackListener;
        mControllerListener = controllerListener;
        mOnPlaybackStartedListener = onPlaybackStartedListener;
        mOnPlayListener = onPlayListener;
        mOnRefreshListener = onRefreshListener;
        mOnErrorListener = onErrorListener;
        mIsTrailer = isTrailer;
        mNeedLoadRecommendation = needLoadRecommendation;

        final MediaAdapterProvider mediaAdapterProvider = MediaAdapterRegistry.getInstance();
        mContentSettingsController = new ContentSettingsController(mediaAdapterProvider);
        mMediaAdapterController = new MediaAdapterController(mediaAdapterProvider);
        mTimedTextController = new TimedTextController(mMediaAdapterController, onTimedTextListener);
        mPlaybackWatcher = new PlaybackWatcher(mMediaAdapterController, loaderHandler, mTimedTextController);
        mPlaybackWatcher.addOnTickListener(mRefreshTickListener);

        // The model layer answers with view messages, delivered on this thread.
        Presenter.getInst().subscribe(this);
    }

    protected abstract IAdvDatabase.Factory getDatabaseFactory();

    protected abstract RpcAdvContextFactory getRpcAdvContextFactory();

    /**
     * Called by playContent, when mContentInfo.videoForPlayer is set.
     */
    protected abstract RpcContext createRpcContext();

    /**
     * Called with each content loaded, before the OnPlayListener gets it. videoFull is null for a
     * content that cannot be played without purchase.
     */
    protected abstract void processVideoFull(VersionInfo versionInfo, VideoFull videoFull, Class<? extends MediaFormat>[] excludedMediaTypes);

    /**
     * Loads the content and then plays it. Requests are made with appVersion; the cast values are
     * used for a remote device.
     */
    public void playContent(final int appVersion, final int castAppVersion, final int castSubsiteId, final ShortContentInfo contentInfo) {
        synchronized (mLock) {
            if (mIsStopped) {
                return;
            }
            mBaseAppVersion = appVersion;
            mCastAppVersion = castAppVersion;
            mCastSubsiteId = castSubsiteId;
            mContentInfo = contentInfo;
            // A video plays itself; for a compilation the model layer finds the episode.
            if (contentInfo.videoForPlayer == null && contentInfo.isVideo) {
                contentInfo.videoForPlayer = contentInfo.video;
            }
            L.d("Play content ", contentInfo.id, " (", mContentId, "), trailer: ", mTrailerId);
        }
        if (contentInfo.videoForPlayer == null && contentInfo.isVideo) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onVideoInitializingFailed(null, "No video to play for content " + contentInfo.id);
            }
            return;
        }
        if (mSplashController != null) {
            mSplashController.showSplash();
        }
        requestContent(mStartPosition, false);
    }

    private void requestContent(final int startPosition, final boolean isReload) {
        synchronized (mLock) {
            if (mIsStopped) {
                return;
            }
            final VideoInputData inputData = new VideoInputData(createRpcContext(), mContentInfo, mTrailerId, mVideos, null,
                    mNeedLoadRecommendation, mIsForCast);
            mIsLoading = true;
            mIsReloading = isReload;
            Presenter.getInst().sendModelMessage(MSG_LOAD_CONTENT, 0, startPosition, inputData);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_CONTENT_LOADED:
                if (takeLoading()) {
                    onContentLoaded((O) msg.obj, msg.arg2);
                }
                return true;
            case MSG_CONTENT_FAILED:
                if (takeLoading() && !reportReloadError(msg.what)) {
                    if (mOnErrorListener != null) {
                        if (msg.obj instanceof JSONObject) {
                            mOnErrorListener.onVideoInitializingFailed((JSONObject) msg.obj, null);
                        } else {
                            mOnErrorListener.onVideoInitializingFailed(null,
                                    msg.obj != null ? String.valueOf(msg.obj) : "Video initializing failed");
                        }
                    }
                }
                return true;
            case MSG_INVALID_LOCATION:
                if (takeLoading() && !reportReloadError(msg.what) && mOnErrorListener != null) {
                    mOnErrorListener.onShowErrorLocation();
                }
                return true;
            case MSG_NO_TRAILERS:
                if (takeLoading() && !reportReloadError(msg.what) && mOnErrorListener != null) {
                    mOnErrorListener.onVideoTrailersUnavailable();
                }
                return true;
            case MSG_NO_FILES_FOR_CAST:
                if (takeLoading() && !reportReloadError(msg.what) && mOnErrorListener != null) {
                    mOnErrorListener.onVideoFilesForCastUnavailable();
                }
                return true;
            case MSG_CAST_NOT_ALLOWED:
                if (takeLoading() && !reportReloadError(msg.what) && mOnErrorListener != null) {
                    mOnErrorListener.onCheckContentForCastFailed();
                }
                return true;
            case MSG_VIDEO_URL_EXPIRED:
                // The files of the content are asked for again, and the video goes on where it was.
                if (!mIsStopped && !mIsLoading && isVideoStage()) {
                    mReloadPosition = Math.max(mMediaAdapterController.getCurrentPosition(), 0);
                    requestContent(mReloadPosition, true);
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Answers belong to this controller only while its request is pending.
     */
    private boolean takeLoading() {
        synchronized (mLock) {
            if (mIsStopped || !mIsLoading) {
                return false;
            }
            mIsLoading = false;
            return true;
        }
    }

    private boolean reportReloadError(final int requestErrorCode) {
        if (mIsReloading) {
            mIsReloading = false;
            final O data = mOutputData;
            if (mOnErrorListener != null) {
                mOnErrorListener.onReloadVideoError(requestErrorCode, data != null ? data.VersionInfo : null, mContentInfo,
                        new PlayerError(PlayerError.TYPE_UNKNOWN));
            }
            return true;
        }
        return false;
    }

    private void onContentLoaded(final O data, final int startPosition) {
        mOutputData = data;
        processVideoFull(data.VersionInfo, data.VideoFull, data.ExcludedMediaTypes);
        if (mIsReloading) {
            if (data.VideoFull == null) {
                reportReloadError(MSG_CONTENT_LOADED);
            } else {
                mIsReloading = false;
                playVideo(mReloadPosition);
            }
            return;
        }
        mContentInfo = data.ContentInfo;
        mStartPosition = startPosition;
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onTitleRefresh(mContentInfo);
        }
        if (mOnPlayListener != null && mOnPlayListener.onInitialize(data)) {
            mOnPlayListener.onPlay(mContentInfo);
        }
    }

    /**
     * Opens a playback session for the loaded content in playerLayout. A preroll block is played
     * first, except for trailers and casting; mraidView shows its MRAID ads and may be null.
     */
    public void startPlayback(final Activity activity, final ViewGroup playerLayout, @Nullable final MraidView mraidView,
                              final boolean startPaused, final PlaybackSessionController.OnPlaybackStartedListener listener) {
        final O data = mOutputData;
        if (data == null || data.VideoFull == null || data.VersionInfo == null) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(true);
            }
            return;
        }
        final PlaybackSessionController sessionController;
        synchronized (mLock) {
            if (mIsStopped) {
                return;
            }
            mStartPaused = startPaused;
            mStartedListener = listener;
            mIsVideoStarted = false;
            mMediaAdapterController.setPlayerLayout(playerLayout);
            mMediaAdapterController.setOnBufferingUpdateListenerForActivity(mOnBufferingUpdateListener);
            mMediaAdapterController.setOnStartSeekingListener(mOnStartSeekingListener);

            final IVideoStatistics statistics = new VideoStatistics(getDatabaseFactory());
            final AdvBlock prerollBlock = !isTrailer() && !mIsForCast
                    ? new AdvBlock(mLock, mContentSettingsController, mMediaAdapterController, mraidView, data.VideoFull,
                    data.ContentInfo.videoForPlayer.id, AdvBlock.Type.PREROLL, data.RpcContext, data.VersionInfo, statistics,
                    getRpcAdvContextFactory(), getDatabaseFactory(), this)
                    : null;
            if (mSessionController != null) {
                mSessionController.stop();
            }
            sessionController = new PlaybackSessionController(mLock, mMediaAdapterController, prerollBlock, data.VersionInfo,
                    data.VideoFull, data.ContentInfo, data.RpcContext, isTrailer(), statistics, mSessionListener);
            mStatistics = statistics;
            mSessionController = sessionController;
            mPlaybackWatcher.setSessionController(sessionController);
            mPlaybackWatcher.start();
        }
        sessionController.start();
    }

    /**
     * Plays the video of the session from startPosition (ms), with the file, localization and
     * subtitles the ContentSettingsController chooses.
     */
    private void playVideo(final int startPosition) {
        final O data = mOutputData;
        final PlaybackSessionController sessionController = mSessionController;
        if (mIsStopped || data == null || data.VideoFull == null || sessionController == null) {
            return;
        }
        final ContentSettingsController.ContentSource source = mContentSettingsController.select(data.VersionInfo, data.VideoFull.files,
                data.VideoFull.localizations, data.VideoFull.subtitles, true, data.ExcludedMediaTypes);
        if (source == null) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onMediaPlayerError(mContentInfo, new PlayerError(PlayerError.TYPE_UNSUPPORTED_CONTENT));
            }
            return;
        }
        sessionController.setContentFormat(source.MediaFile.content_format);
        mMediaAdapterController.setOnStartPreparingListener(null);
        mMediaAdapterController.setOnPreparedListener(mOnPreparedListener);
        mMediaAdapterController.setOnBufferingUpdateListener(mVideoBufferingUpdateListener);
        mMediaAdapterController.setOnCompletionListener(mVideoCompletionListener);
        mMediaAdapterController.setOnErrorListener(mVideoErrorListener);
        mMediaAdapterController.setBufferingListener(null);
        mMediaAdapterController.setPlaybackListener(mVideoPlaybackListener);
        mMediaAdapterController.setSeekListener(null);
        mTimedTextController.start(source.SubtitlesFile);

        final VideoUrl videoUrl = source.MediaFile.makeVideoUrl();
        final int token;
        synchronized (mLock) {
            token = ++mPlayToken;
        }
        mMediaAdapterController.play(token, data.RpcContext.getAppVersion(), data.VersionInfo, data.RpcContext.session,
                data.ContentInfo.videoForPlayer.id, source.MediaFile, videoUrl, data.VideoFull.title, false,
                data.VideoFull.duration, startPosition > 0 ? startPosition : -1, new MediaAdapterController.OnLoadListener() {
                    @Override
                    public void onLoadStarted() {
                    }

                    @Override
                    public void onLoad() {
                        sessionController.onVideoLoad();
                    }
                });
    }

    private void restartVideo() {
        if (!mIsStopped && isVideoStage()) {
            playVideo(Math.max(mMediaAdapterController.getCurrentPosition(), 0));
        }
    }

    private boolean isVideoStage() {
        final PlaybackSessionController sessionController = mSessionController;
        return sessionController != null && sessionController.getStage() == PlaybackSessionController.SessionStage.VIDEO;
    }

    /**
     * Ends the playback for good: the session, the media player and the messages of the model
     * layer.
     */
    public void stopPlayback() {
        synchronized (mLock) {
            if (mIsStopped) {
                return;
            }
            mIsStopped = true;
            mIsLoading = false;
            Presenter.getInst().unsubscribe(this);
            mPlaybackWatcher.stop();
            if (mSessionController != null) {
                mSessionController.stop();
            }
            mMediaAdapterController.setOnCompletionListener(null);
            mMediaAdapterController.setOnErrorListener(null);
            mMediaAdapterController.resetMediaAdapter();
            mTimedTextController.start(null);
        }
        if (mSplashController != null && mIsSplashShowing) {
            mSplashController.hideSplash();
        }
    }

    public void pause() {
        mMediaAdapterController.pause();
    }

    public void resume() {
        mMediaAdapterController.resume();
    }

    /**
     * Seeks the video; ads are not seeked.
     */
    public void seekToMsec(final int msec) {
        if (isVideoStage()) {
            mPlaybackWatcher.handleSeek(msec);
            mMediaAdapterController.seekToMsec(msec, true);
        }
    }

    public boolean isTrailer() {
        return mIsTrailer || mTrailerId > 0;
    }

    /**
     * Duration of the video in ms, 0 while it is not playing.
     */
    public int getDuration() {
        return isVideoStage() ? Math.max(mMediaAdapterController.getDuration(), 0) : 0;
    }

    /**
     * Position in the video in ms, 0 while it is not playing.
     */
    public int getCurrentPosition() {
        return isVideoStage() ? Math.max(mMediaAdapterController.getCurrentPosition(), 0) : 0;
    }

    public void handleActivityStart() {
        if (!mIsStopped) {
            mPlaybackWatcher.start();
        }
    }

    public void handleActivityResume() {
        if (mIsPausedByActivity) {
            mIsPausedByActivity = false;
            resume();
        }
    }

    public void handleActivityPause() {
        if (mMediaAdapterController.isPlaying()) {
            mIsPausedByActivity = true;
            pause();
        }
    }

    public void handleActivityStop() {
        mPlaybackWatcher.stop();
    }

    public void onSplashShowed() {
        mIsSplashShowing = true;
    }

    public void onSplashHid() {
        mIsSplashShowing = false;
    }

    /**
     * A null localization selects the default one. The video, if playing, restarts where it was.
     */
    public void setLocalization(final Localization localization) {
        mContentSettingsController.setCurrentLocalization(localization, true);
        restartVideo();
    }

    public void setQuality(final ContentQuality quality) {
        mContentSettingsController.setCurrentQuality(quality, true);
        restartVideo();
    }

    /**
     * Null turns the subtitles off.
     */
    public void setSubtitlesFile(final SubtitlesFile subtitlesFile) {
        mContentSettingsController.setCurrentSubtitlesFile(subtitlesFile, true);
        if (isVideoStage()) {
            mTimedTextController.start(subtitlesFile);
        }
    }

    public boolean isRemote() {
        return mMediaAdapterController.isRemote();
    }

    public void initFromSavedState(@Nullable final Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_POSITION)) {
            mStartPosition = savedInstanceState.getInt(KEY_POSITION);
        }
    }

    public void saveParams(final Bundle outState) {
        if (isVideoStage()) {
            outState.putInt(KEY_POSITION, getCurrentPosition());
        }
    }

    public boolean isCollection() {
        final ShortContentInfo contentInfo = mContentInfo;
        return contentInfo != null && contentInfo.isCompilation();
    }

    /**
     * Index of the current video in the videos given to the constructor, or -1.
     */
    private int getCurrentVideoIndex() {
        final ShortContentInfo contentInfo = mContentInfo;
        if (mVideos != null && contentInfo != null && contentInfo.videoForPlayer != null) {
            for (int i = 0; i < mVideos.length; i++) {
                if (mVideos[i] != null && mVideos[i].id == contentInfo.videoForPlayer.id) {
                    return i;
                }
            }
        }
        return -1;
    }

    public boolean hasNext() {
        return mVideos != null && getCurrentVideoIndex() + 1 < mVideos.length;
    }

    /**
     * Plays the video after the current one in the constructor's videos. Returns false, after
     * telling the OnPlayListener, when there is none.
     */
    public boolean playNext() {
        if (mIsStopped) {
            return false;
        }
        if (!hasNext()) {
            if (mOnPlayListener != null) {
                mOnPlayListener.onNothingToPlay();
            }
            return false;
        }
        final ShortContentInfo nextContentInfo = new ShortContentInfo(mVideos[getCurrentVideoIndex() + 1]);
        if (mOnPlayListener != null) {
            mOnPlayListener.beforePlayNext(nextContentInfo);
        }
        synchronized (mLock) {
            if (mSessionController != null) {
                mSessionController.stop();
                mSessionController = null;
            }
            mPlaybackWatcher.setSessionController(null);
            mMediaAdapterController.resetMediaAdapter();
            mTimedTextController.start(null);
            mStartPosition = 0;
        }
        playContent(mBaseAppVersion, mCastAppVersion, mCastSubsiteId, nextContentInfo);
        return true;
    }

    /**
     * Counts the click on the current ad and opens the advertiser: the intent when launchIntent
     * is set, else the link.
     */
    public void goToAdvOwner(final Activity activity, final Adv adv, final String advLink, final Intent intent, final boolean launchIntent) {
        final PlaybackSessionController sessionController = mSessionController;
        if (adv != null && sessionController != null && sessionController.getAdvBlock() != null) {
            sessionController.getAdvBlock().click();
        }
        final Intent intentToStart;
        if (launchIntent && intent != null) {
            intentToStart = intent;
        } else if (!TextUtils.isEmpty(advLink)) {
            intentToStart = new Intent(Intent.ACTION_VIEW, Uri.parse(advLink));
        } else {
            intentToStart = null;
        }
        if (intentToStart != null) {
            try {
                activity.startActivity(intentToStart);
            } catch (ActivityNotFoundException e) {
                L.e(e);
            }
        }
    }

    public MediaAdapterController getMediaPlayer() {
        return mMediaAdapterController;
    }

    @Override
    public void onDeviceAdded(final ConnectableDevice device) {
    }

    @Override
    public void onDeviceRemoved(final ConnectableDevice device) {
    }

    /**
     * The video moves to the connected device, or back to this one, where it was.
     */
    @Override
    public void onDeviceConnected(final RemoteDevice previousDevice, final RemoteDevice connectedDevice) {
        if (!mIsStopped && isVideoStage()) {
            restartVideo();
            if (connectedDevice != null && mOnPlayListener != null) {
                mOnPlayListener.onPlayRemote();
            }
        }
    }

    /**
     * Errors of the ad blocks go to the statistics.
     */
    @Override
    public void onAdvError(final AdvProblemContext.AdvErrorType errorType, final String errorMsg, final String advUrl,
                           final int orderId, final int advId, final String creativeId) {
        final O data = mOutputData;
        final RpcContext rpcContext = data != null ? data.RpcContext : null;
        final AdvProblemContext problemContext = new AdvProblemContext(rpcContext != null ? rpcContext.getAppVersion() : mBaseAppVersion,
                advUrl, errorType, errorMsg)
                .setOrderId(orderId)
                .setAdvVideoId(advId)
                .setCreativeId(creativeId);
        if (rpcContext != null) {
            problemContext.setWatchId(rpcContext.watchid)
                    .setContentId(rpcContext.contentid)
                    .setSubsiteId(rpcContext.getSubsiteId());
        }
        final IVideoStatistics statistics = mStatistics;
        if (statistics != null) {
            statistics.sendAdvError(problemContext);
        }
    }

    private void notifyPlaybackStarted(final boolean bPlay) {
        final PlaybackSessionController.OnPlaybackStartedListener startedListener = mStartedListener;
        if (startedListener != null) {
            startedListener.onPlaybackStarted(bPlay);
        }
        if (mOnPlaybackStartedListener != null && mOnPlaybackStartedListener != startedListener) {
            mOnPlaybackStartedListener.onPlaybackStarted(bPlay);
        }
    }

    private final PlaybackSessionController.ControllerListener mSessionListener = new PlaybackSessionController.ControllerListener() {
        @Override
        public void onLoad(final PlaybackSessionController.SessionStage sessionStage) {
            if (mControllerListener != null) {
                mControllerListener.onLoad(sessionStage);
            }
        }

        @Override
        public void onFinish() {
            if (mControllerListener != null) {
                mControllerListener.onFinish();
            }
        }

        @Override
        public void onStartPlayback() {
            playVideo(mStartPosition);
            if (mControllerListener != null) {
                mControllerListener.onStartPlayback();
            }
        }

        @Override
        public void onSessionStageChanged(final int prevSessionStage, final VersionInfo versionInfo,
                                          final PlaybackSessionController.SessionStage sessionStage, final Adv.AdvType advType) {
            if (mControllerListener != null) {
                mControllerListener.onSessionStageChanged(prevSessionStage, versionInfo, sessionStage, advType);
            }
            if (sessionStage == PlaybackSessionController.SessionStage.PREROLL && advType != Adv.AdvType.NONE && mOnRefreshListener != null) {
                mOnRefreshListener.onAdvRefresh(mContentInfo, mSessionController);
            }
        }

        @Override
        public void onTick(final int currentPosition, final PlaybackSessionController.SessionStage sessionStage) {
            if (mControllerListener != null) {
                mControllerListener.onTick(currentPosition, sessionStage);
            }
        }

        @Override
        public void onSeek(final int startPosition, final int endPosition) {
            if (mControllerListener != null) {
                mControllerListener.onSeek(startPosition, endPosition);
            }
        }
    };

    private final Ticker.OnTickListener mRefreshTickListener = new Ticker.OnTickListener() {
        @Override
        public void onTick() {
            if (mOnRefreshListener != null && isVideoStage()) {
                mOnRefreshListener.onVideoRefresh(mContentInfo, mSessionController, mIsVideoStarted,
                        getCurrentPosition(), getDuration(), mBufferingPercent);
            }
        }
    };

    private final MediaAdapterController.OnStartSeekingListener mOnStartSeekingListener = new MediaAdapterController.OnStartSeekingListener() {
        @Override
        public void onStartSeeking(final int currentPosition, final int setPosition) {
            final PlaybackSessionController sessionController = mSessionController;
            if (sessionController != null && isVideoStage()) {
                sessionController.onSeek(currentPosition, setPosition);
            }
        }
    };

    private final MediaPlayerProxy.OnBufferingUpdateListener mVideoBufferingUpdateListener = new MediaPlayerProxy.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(@NonNull final MediaPlayerProxy player, final int token, final int percent) {
            mBufferingPercent = percent;
        }
    };

    private final MediaPlayerProxy.OnCompletionListener mVideoCompletionListener = new MediaPlayerProxy.OnCompletionListener() {
        @Override
        public void onCompletion(@NonNull final MediaPlayerProxy player, final int token) {
            final PlaybackSessionController sessionController = mSessionController;
            mTimedTextController.start(null);
            if (sessionController != null) {
                sessionController.onVideoCompletion(Math.max(player.getDuration(), 0));
            }
        }
    };

    private final MediaPlayerProxy.OnErrorListener mVideoErrorListener = new MediaPlayerProxy.OnErrorListener() {
        @Override
        public boolean onError(@Nullable final MediaPlayerProxy player, final int token, @NonNull final PlayerError error) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onMediaPlayerError(mContentInfo, error);
            }
            return true;
        }
    };

    private final MediaPlayerProxy.PlaybackListener mVideoPlaybackListener = new MediaPlayerProxy.PlaybackListener() {
        @Override
        public void onPlay(@NonNull final MediaPlayerProxy player, final int token, final int msec) {
            final PlaybackSessionController sessionController = mSessionController;
            if (sessionController != null) {
                sessionController.onVideoPlay(msec);
            }
            if (mPlaybackListener != null) {
                mPlaybackListener.onPlay(player, token, msec);
            }
            if (!mIsVideoStarted) {
                mIsVideoStarted = true;
                if (mSplashController != null && mIsSplashShowing) {
                    mSplashController.hideSplash();
                }
                final boolean play = !mStartPaused;
                mStartPaused = false;
                if (!play) {
                    pause();
                }
                notifyPlaybackStarted(play);
            }
        }

        @Override
        public void onPause(@NonNull final MediaPlayerProxy player, final int token, final int msec) {
            final PlaybackSessionController sessionController = mSessionController;
            if (sessionController != null) {
                sessionController.onVideoPause();
            }
            if (mPlaybackListener != null) {
                mPlaybackListener.onPause(player, token, msec);
            }
        }

        @Override
        public void onResume(@NonNull final MediaPlayerProxy player, final int token, final int msec) {
            if (mPlaybackListener != null) {
                mPlaybackListener.onResume(player, token, msec);
            }
        }

        @Override
        public void onStop(@NonNull final MediaPlayerProxy player, final int token, final int msec, final boolean isComplete) {
            if (mPlaybackListener != null) {
                mPlaybackListener.onStop(player, token, msec, isComplete);
            }
        }
    };
}
