/*
 * Connects a host Activity to a playback flow controller behind a small player API. Callers drive
 * start, pause, resume, seek and stop, and the flow controller and media player call back through
 * the listener interfaces this class implements. A state (STOPPED, PREPARING, PLAYING, PAUSED) and
 * a restarting flag decide which callbacks reach the player listener. Both change under mLock, and
 * the listener is called outside that lock. start() tears down any earlier controller, builds a
 * new one, brings it to the host's current lifecycle stage, then fetches content info and passes
 * it to playContent only if that same controller is still current.
 */
package ru.valvonex.sdk;

import static ru.valvonex.sdk.IviPlayer.State.PAUSED;
import static ru.valvonex.sdk.IviPlayer.State.PLAYING;
import static ru.valvonex.sdk.IviPlayer.State.PREPARING;
import static ru.valvonex.sdk.IviPlayer.State.STOPPED;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import junit.framework.Assert;

import org.json.JSONObject;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.BasePlaybackFlowController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.PlaybackSessionController;
import ru.valvonex.framework.media.base.PlaybackWatcher;
import ru.valvonex.framework.media.base.VideoOutputData;
import ru.valvonex.framework.media.timedtext.TimedTextController;
import ru.valvonex.framework.model.RequestRetrier;
import ru.valvonex.framework.model.RequestSignatureKeysHolder;
import ru.valvonex.framework.model.Retrier;
import ru.valvonex.framework.model.api.IpValidator;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.view.SplashController;

/**
 * This one object serves as every callback the flow controller needs; start() passes it into each
 * listener slot of the new controller.
 */
@SuppressWarnings("unused")
class IviPlayerImpl implements BasePlaybackFlowController.OnErrorListener, BasePlaybackFlowController.OnPlayListener<VideoOutputData>,
        BasePlaybackFlowController.OnRefreshListener, MediaPlayerProxy.OnBufferingUpdateListener,
        MediaPlayerProxy.PlaybackListener, PlaybackSessionController.ControllerListener,
        PlaybackSessionController.OnPlaybackStartedListener, PlaybackWatcher.LoaderHandler, TimedTextController.OnTimedTextListener,
        SplashController.OnSplashListener, IviPlayer {

    /**
     * The order matters: start() tests mActivityState >= ACTIVITY_STATE_STARTED, so STOPPED must
     * stay lowest and RESUMED highest.
     */
    private static final int ACTIVITY_STATE_STOPPED = 0;
    private static final int ACTIVITY_STATE_STARTED = 1;
    private static final int ACTIVITY_STATE_RESUMED = 2;
    /**
     * Given to each SplashController that start() creates.
     */
    private static final long SPLASH_SHOWING_TIME = 5000L;
    private final Activity mActivity;
    private final ViewGroup mPlayerLayout;
    private final IviPlayerListener mPlayerListener;
    private final Integer mSplashBackgroundColor;
    /**
     * Guards every change of mState, mIsRestarting and mPlaybackFlowController that must be seen
     * together, such as a state change plus controller teardown.
     */
    private final Object mLock = new Object();
    /**
     * Volatile because callbacks such as onTick, onSeek and showLoader read it without taking
     * mLock.
     */
    private volatile State mState = STOPPED;
    /**
     * Set from the result of a localization, quality or timed-text change. While it is true, a
     * STOPPED state still counts as active for loader, buffering and error handling, and onPlay
     * may move STOPPED back to PLAYING.
     */
    private volatile boolean mIsRestarting = false;
    /**
     * Kept even when no controller exists, so a controller built later by start() can be brought
     * up to the same lifecycle stage.
     */
    private int mActivityState = ACTIVITY_STATE_STOPPED;
    /**
     * Null before the first start() and after a stop. The async result in start() compares it by
     * identity with its captured controller to detect that a newer start() or a stop has replaced
     * it.
     */
    private volatile IviPlayerPlaybackFlowController mPlaybackFlowController = null;

    @Override
    public State getState() {
        return mState;
    }

    /**
     * splashBackgroundColor may be null to keep the splash layout's own background. playerListener
     * may be null; every notification checks it first.
     */
    IviPlayerImpl(Activity activity, ViewGroup playerLayout, Integer splashBackgroundColor, IviPlayerListener playerListener) {
        mActivity = activity;
        mPlayerLayout = playerLayout;
        mSplashBackgroundColor = splashBackgroundColor;
        mPlayerListener = playerListener;
    }

    @Override
    public void onActivityStart() {
        mActivityState = ACTIVITY_STATE_STARTED;
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.handleActivityStart();
        }
    }

    @Override
    public void onActivityResume() {
        mActivityState = ACTIVITY_STATE_RESUMED;
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.handleActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        // Pausing drops back to STARTED, not STOPPED, because a paused Activity is still started;
        // onActivityStop lowers it further.
        mActivityState = ACTIVITY_STATE_STARTED;
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.handleActivityPause();
        }
    }

    @Override
    public void onActivityStop() {
        mActivityState = ACTIVITY_STATE_STOPPED;
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.handleActivityStop();
        }
    }

    @Override
    public void start(final int appVersion, final String ip, final String mode, final String api4, final String session, final int contentId) {
        // Starts from position 0.
        start(appVersion, ip, mode, api4, session, contentId, 0);
    }

    @Override
    public void start(final int appVersion, final String ip, final String mode, final String api4, final String session, final int contentId, final int fromPos) {

        // Registered on every call, before the lock is taken and before the content request below
        // is started.
        RequestSignatureKeysHolder.registerKeys(appVersion, ip, mode, api4);

        final IviPlayerPlaybackFlowController flowController;
        synchronized (mLock) {
            // The earlier controller is unwound in the same order as stopInner: stop playback,
            // then pause and stop its lifecycle. No onStop is sent to the listener for it.
            if (mPlaybackFlowController != null) {
                mPlaybackFlowController.stopPlayback();
                mPlaybackFlowController.handleActivityPause();
                mPlaybackFlowController.handleActivityStop();
                mPlaybackFlowController = null;
            }
            // Clears any pending restart from the earlier session, so callbacks of the new session
            // are not treated as part of a restart.
            mState = PREPARING;
            mIsRestarting = false;
            // A new splash view is inflated and added hidden on each start. The SplashController
            // built below gets it together with SPLASH_SHOWING_TIME.
            View splashView = View.inflate(mActivity, R.layout.splash, null);
            if (mSplashBackgroundColor != null) {
                splashView.setBackgroundColor(mSplashBackgroundColor);
            }
            splashView.setVisibility(View.GONE);
            mPlayerLayout.addView(splashView);
            mPlaybackFlowController = new IviPlayerPlaybackFlowController(session,
                    fromPos,
                    false,
                    null,
                    null,
                    new SplashController(splashView, SPLASH_SHOWING_TIME, IviPlayerImpl.this),
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    IviPlayerImpl.this,
                    false);
            // Replays the host lifecycle into the new controller. For example, if the Activity is
            // resumed (2), the controller gets handleActivityStart and then handleActivityResume.
            // If it is only started (1), it gets start only. If it is stopped (0), it gets nothing
            // until the host calls onActivityStart.
            if (mActivityState >= ACTIVITY_STATE_STARTED) {
                mPlaybackFlowController.handleActivityStart();
                if (mActivityState == ACTIVITY_STATE_RESUMED) {
                    mPlaybackFlowController.handleActivityResume();
                }
            }
            // Captured so the async callback can tell whether this attempt is still the current
            // one.
            flowController = mPlaybackFlowController;
        }

        new RequestRetrier<ShortContentInfo>() {

            @Override
            protected ShortContentInfo doTrying(@NonNull final MapiErrorContainer errorContainer) throws Exception {
                // The first element of the Pair is cast to WhoAmI. If it is null, no content
                // request is made and null is returned, which takes the error branch below.
                final Pair whoAmIResult = IpValidator.validateSync(appVersion);

                ShortContentInfo result = null;
                final WhoAmI whoAmI;
                if ((whoAmI = (WhoAmI) whoAmIResult.first) != null) {
                    // The content is requested with the app version from the validation answer,
                    // not with the appVersion argument.
                    result = IviPlayerRequester.getVideoInfo(whoAmI.actual_app_version, session, contentId);
                    // When compilation is not -1, the compilation info is fetched with that value,
                    // and its additional_data and compilationInfo are copied onto the content
                    // result. A null compilation answer leaves the content result unchanged.
                    if (result != null && result.compilation != -1) {
                        final ShortContentInfo compilationResult = IviPlayerRequester.getCompilationInfo(whoAmI.actual_app_version,
                                session, result.compilation);
                        if (compilationResult != null) {
                            result.additional_data = compilationResult.additional_data;
                            result.compilationInfo = compilationResult.compilationInfo;
                        }
                    }
                }
                return result;
            }

        }.startAsync(new Retrier.OnPostExecuteResultListener<ShortContentInfo, RequestRetrier.MapiErrorContainer>() {
            @Override
            public void onPostExecute(final ShortContentInfo result, final RequestRetrier.MapiErrorContainer container) {
                if (result != null) {
                    synchronized (mLock) {
                        // Plays only if the state is still PREPARING and this attempt's controller
                        // is still current. A stop() or newer start() in the meantime makes a
                        // successful result be dropped without any notification.
                        if (mState == PREPARING && mPlaybackFlowController == flowController) {
                            Assert.assertNotNull(mPlaybackFlowController);
                            mPlaybackFlowController.playContent(appVersion, 2182, 923, result);
                        }
                    }
                } else {
                    // A null result ends the attempt: back to STOPPED, and the listener is told
                    // outside the lock. A failure of an earlier start() leaves a newer one alone.
                    synchronized (mLock) {
                        if (mPlaybackFlowController != flowController) {
                            return;
                        }
                        mState = STOPPED;
                        mIsRestarting = false;
                    }
                    if (mPlayerListener != null) {
                        // The error passed to the listener is built from the retrier's error
                        // container.
                        mPlayerListener.onError(IviPlayerImpl.this, IviPlayerErrorProvider.from(container));
                    }
                }
            }
        });

    }

    @Override
    public void pause() {
        synchronized (mLock) {
            // Only asks the controller to pause. mState becomes PAUSED later, when the media
            // player reports onPause.
            if (mState == PLAYING) {
                Assert.assertNotNull(mPlaybackFlowController);
                mPlaybackFlowController.pause();
            }
        }
    }

    @Override
    public void resume() {
        synchronized (mLock) {
            // Only asks the controller to resume. mState returns to PLAYING when onResume arrives.
            if (mState == PAUSED) {
                Assert.assertNotNull(mPlaybackFlowController);
                mPlaybackFlowController.resume();
            }
        }
    }

    @Override
    public void seekTo(final int msec) {
        synchronized (mLock) {
            // Seeks are ignored while PREPARING or STOPPED.
            if (mState == PLAYING || mState == PAUSED) {
                Assert.assertNotNull(mPlaybackFlowController);
                mPlaybackFlowController.seekToMsec(msec);
            }
        }
    }

    @Override
    public void stop() {
        // onStop(this, false) is sent only when stopInner actually stopped something, so a second
        // stop() notifies nothing.
        if (stopInner()) {
            if (mPlayerListener != null) {
                mPlayerListener.onStop(this, false);
            }
        }
    }

    @Override
    public boolean isTrailer() {
        return mPlaybackFlowController != null && mPlaybackFlowController.isTrailer();
    }

    @Override
    public int getDuration() {
        // Returns 0 when there is no controller, as getCurrentPosition does.
        return mPlaybackFlowController != null ? mPlaybackFlowController.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mPlaybackFlowController != null ? mPlaybackFlowController.getCurrentPosition() : 0;
    }



    @NonNull
    @Override
    public IviPlayerLocalization getCurrentLocalization() {
        return mPlaybackFlowController.getCurrentSdkLocalization();
    }

    @Override
    public boolean setCurrentLocalization(final IviPlayerLocalization audioLanguage) {
        synchronized (mLock) {
            // The controller's answer says whether the change restarts playback. If it does, a
            // later media onStop can set STOPPED while this flag keeps loader callbacks flowing,
            // and the next onPlay returns to PLAYING with a fresh onStart.
            mIsRestarting = mPlaybackFlowController.setCurrentSdkLocalization(audioLanguage);
            return mIsRestarting;
        }
    }

    @NonNull
    @Override
    public IviPlayerQuality getCurrentQuality() {
        return mPlaybackFlowController.getCurrentSdkQuality();
    }

    @Override
    public boolean setCurrentQuality(final IviPlayerQuality quality) {
        synchronized (mLock) {
            mIsRestarting = mPlaybackFlowController.setCurrentSdkQuality(quality);
            return mIsRestarting;
        }
    }

    @Override
    public IviPlayerTimedText getCurrentTimedText() {
        return mPlaybackFlowController.getCurrentSdkTimedText();
    }

    @Override
    public boolean setCurrentTimedText(final IviPlayerTimedText timedText) {
        synchronized (mLock) {
            mIsRestarting = mPlaybackFlowController.setCurrentSdkTimedText(timedText);
            return mIsRestarting;
        }
    }

    @Nullable
    @Override
    public IviPlayerLocalization[] getLocalizations() {
        return mPlaybackFlowController.getSdkLocalizations();
    }

    @Nullable
    @Override
    public IviPlayerTimedText[] getTimedTexts() {
        return mPlaybackFlowController.getSdkTimedTexts();
    }

    /**
     * Returns true only if it changed something. It also acts when the state is already STOPPED
     * but a restart is pending, so that controller is torn down too.
     */
    private boolean stopInner() {
        boolean isStopped = false;
        synchronized (mLock) {
            if (mState != STOPPED || mIsRestarting) {
                // The state is set to STOPPED before stopPlayback, so any media onStop that this
                // teardown triggers finds STOPPED and is not forwarded a second time.
                mState = STOPPED;
                mIsRestarting = false;
                if (mPlaybackFlowController != null) {
                    mPlaybackFlowController.stopPlayback();
                    mPlaybackFlowController.handleActivityPause();
                    mPlaybackFlowController.handleActivityStop();
                    mPlaybackFlowController = null;
                }
                isStopped = true;
            }
        }
        return isStopped;
    }

    /**
     * This callback and the empty ones that follow do not affect the player state.
     */
    @Override
    public void onLoad(PlaybackSessionController.SessionStage vh) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onStartPlayback() {

    }

    @Override
    public void onSessionStageChanged(int prevSessionStage, VersionInfo versionInfo, PlaybackSessionController.SessionStage sessionStage, Adv.AdvType advType) {

    }

    @Override
    public void onTick(int currentPosition, PlaybackSessionController.SessionStage sessionStage) {
        // Ticks are forwarded only while PLAYING, so they are dropped while paused or preparing.
        if (mState == PLAYING) {
            if (mPlayerListener != null) {
                mPlayerListener.onTick(this, currentPosition);
            }
        }
    }

    @Override
    public void onSeek(int startPosition, int endPosition) {
        if (mState != STOPPED) {
            if (mPlayerListener != null) {
                // Only the end position of the seek reaches the listener.
                mPlayerListener.onSeek(this, endPosition);
            }
        }
    }

    @Override
    public void showLoader() {
        // Uses the same "active" test as stopInner, so buffering events still reach the listener
        // while a restart is in progress.
        if (mState != STOPPED || mIsRestarting) {
            if (mPlayerListener != null) {
                mPlayerListener.onStartBuffering(this);
            }
        }
    }

    @Override
    public void hideLoader() {
        if (mState != STOPPED || mIsRestarting) {
            if (mPlayerListener != null) {
                mPlayerListener.onEndBuffering(this);
            }
        }
    }

    @Override
    public void onBufferingUpdate(@NonNull final MediaPlayerProxy nativePlayer, final int msec, final int percent) {
        if (mState != STOPPED || mIsRestarting) {
            if (mPlayerListener != null) {
                mPlayerListener.onBuffering(this, percent);
            }
        }
    }

    /**
     * Every error reaches the listener, even when the player is already stopped. The stop done
     * here sends no onStop. stopInner takes mLock again, which works because Java monitors are
     * reentrant.
     */
    private void processError(final IviPlayerError error) {
        synchronized (mLock) {
            if (mState != STOPPED || mIsRestarting) {
                stopInner();
            }
        }
        if (mPlayerListener != null) {
            mPlayerListener.onError(IviPlayerImpl.this, error);
        }
    }

    @Override
    public void onError(final boolean state) {
        processError(IviPlayerError.UNKNOWN_ERROR);
    }

    @Override
    public void onVideoInitializingFailed(final JSONObject video_info, final String reason) {
        processError(IviPlayerErrorProvider.from(video_info, reason));
    }

    @Override
    public void onVideoTrailersUnavailable() {
        processError(IviPlayerError.TRAILERS_FOR_CONTENT_IS_UNAVAILABLE);
    }

    @Override
    public void onVideoFilesForCastUnavailable() {
        processError(IviPlayerError.CONTENT_FOR_CAST_IS_UNAVAILABLE);
    }

    @Override
    public void onCheckContentForCastFailed() {
        processError(IviPlayerError.CONTENT_FOR_CAST_CHECKING_FAILED);
    }

    @Override
    public void onShowErrorLocation() {
        processError(IviPlayerError.INVALID_LOCATION);
    }

    @Override
    public void onReloadVideoError(int requestErrorCode, VersionInfo currentVersionInfo, ShortContentInfo contentInfo, @NonNull final PlayerError error) {
        processError(IviPlayerError.VIDEO_RELOADING_FAILED);
    }

    @Override
    public void onMediaPlayerError(ShortContentInfo contentInfo, @NonNull final PlayerError error) {
        processError(IviPlayerErrorProvider.from(error));
    }

    @Override
    public void onPurchaseComigoFail() {

    }

    @Override
    public boolean onInitialize(final VideoOutputData videoOutputData) {
        boolean isReadyForPlayNext = false;
        if (mPlaybackFlowController != null) {
            // Playback starts only for a trailer, purchased content, or content with a free video.
            // Otherwise the player stops with PURCHASE_NEEDED. The method returns true only when
            // playback was started, and false when there is no controller.
            if (mPlaybackFlowController.isTrailer() || videoOutputData.ContentInfo.isPurchased() || videoOutputData.ContentInfo.videoForPlayer.hasFree()) {
                mPlaybackFlowController.startPlayback(mActivity, mPlayerLayout, null, false,
                        IviPlayerImpl.this);
                isReadyForPlayNext = true;
            } else {
                processError(IviPlayerError.PURCHASE_NEEDED);
            }
        }
        return isReadyForPlayNext;
    }

    @Override
    public void beforePlayNext(final ShortContentInfo contentInfo) {

    }

    @Override
    public void onNothingToPlay() {

    }

    @Override
    public void onPlay(final ShortContentInfo contentInfo) {

    }

    @Override
    public void onPlayRemote() {

    }

    @Override
    public void onPlaybackStarted(boolean bPlay) {

    }

    @Override
    public void onTitleRefresh(ShortContentInfo contentInfo) {

    }

    @Override
    public void onAdvRefresh(final ShortContentInfo contentInfo, final PlaybackSessionController playbackSessionController) {

    }

    @Override
    public void onVideoRefresh(final ShortContentInfo contentInfo, final PlaybackSessionController playbackController,
                               boolean isTrailer, int currentPosition, int pausePosition, int totalDuration) {

    }

    @Override
    public void onTimedText(long msec, CharSequence text) {
        if (mState != STOPPED) {
            if (mPlayerListener != null) {
                // msec is narrowed to int, so positions past Integer.MAX_VALUE ms (about 24.8
                // days) would wrap.
                mPlayerListener.onTimedText(this, (int) msec, text);
            }
        }
    }

    @Override
    public void onPlay(@NonNull final MediaPlayerProxy nativePlayer, final int currentPosition, final int duration) {
        boolean needHandling = false;
        synchronized (mLock) {
            // Sends onStart for the first play after start(), or for the play after a restart. For
            // example, PREPARING becomes PLAYING and the listener hears onStart once; later onPlay
            // calls while PLAYING do nothing.
            if (mState == PREPARING || (mState == STOPPED && mIsRestarting)) {
                mState = PLAYING;
                mIsRestarting = false;
                needHandling = true;
            }
        }
        if (needHandling) {
            if (mPlayerListener != null) {
                mPlayerListener.onStart(this);
            }
        }
    }

    @Override
    public void onPause(@NonNull final MediaPlayerProxy nativePlayer, final int currentPosition, final int duration) {
        boolean needHandling = false;
        synchronized (mLock) {
            // Only PLAYING becomes PAUSED. Repeated or out-of-state pause reports are dropped.
            if (mState == PLAYING) {
                mState = PAUSED;
                needHandling = true;
            }
        }
        if (needHandling) {
            if (mPlayerListener != null) {
                mPlayerListener.onPause(this);
            }
        }
    }

    @Override
    public void onResume(@NonNull final MediaPlayerProxy nativePlayer, final int currentPosition, final int duration) {
        boolean needHandling = false;
        synchronized (mLock) {
            // Only PAUSED becomes PLAYING, so a resume report in any other state is dropped.
            if (mState == PAUSED) {
                mState = PLAYING;
                needHandling = true;
            }
        }
        if (needHandling) {
            if (mPlayerListener != null) {
                mPlayerListener.onResume(this);
            }
        }
    }

    @Override
    public void onStop(@NonNull final MediaPlayerProxy nativePlayer, final int currentPosition, final int duration, final boolean isFinishReason) {
        boolean needHandling = false;
        synchronized (mLock) {
            // This leaves mIsRestarting as it is, so a stop caused by a restart can be followed by
            // onPlay moving STOPPED back to PLAYING.
            if (mState != STOPPED) {
                mState = STOPPED;
                needHandling = true;
            }
        }
        if (needHandling) {
            if (mPlayerListener != null) {
                mPlayerListener.onStop(this, isFinishReason);
            }
        }
    }

    @Override
    public void onSplashShowed() {
        // The splash event is forwarded only while a controller exists, first to the controller
        // and then to the listener.
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onSplashShowed();
            if (mPlayerListener != null) {
                mPlayerListener.onSplashShowed(this);
            }
        }
    }

    @Override
    public void onSplashHid() {
        if (mPlaybackFlowController != null) {
            mPlaybackFlowController.onSplashHid();
            if (mPlayerListener != null) {
                mPlayerListener.onSplashHid(this);
            }
        }
    }

}
