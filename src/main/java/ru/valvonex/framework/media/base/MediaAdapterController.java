/*
 * Coordinates one media adapter for a video view: a play call stores the request, and a
 * single-thread executor then runs initialization. Initialization tears down any previous adapter
 * and builds a new one on the main thread while the executor thread waits. About a second later,
 * on a separate thread, it hands the url to the async controller. The adapter reports every event
 * back to this object, which keeps the playback state, runs a wait timer that can raise a timeout
 * error, and forwards each event to the listeners registered through the setters. State-change
 * notifications are queued on the same executor, so they keep their order with queued
 * initialization. The constructor starts a looper thread whose looper is given to each new
 * adapter. A player layout must be set before play, or initialization only records the parameters.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.VideoPlayerContainer;
import ru.valvonex.framework.media.drm.DrmInitializerFactory;
import ru.valvonex.framework.media.drm.UrlBinderFactory;
import ru.valvonex.framework.media.remoteplayer.RemoteDeviceController;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

/**
 * One instance registers itself for every callback of each adapter it creates, so state tracking
 * happens in the methods below before events reach outside listeners.
 */
public class MediaAdapterController implements MediaPlayerProxy.BufferingListener,
        MediaPlayerProxy.OnBufferingUpdateListener,
        MediaPlayerProxy.OnCompletionListener,
        MediaPlayerProxy.OnErrorListener,
        MediaPlayerProxy.OnPreparedListener,
        MediaPlayerProxy.OnStartPreparingListener,
        MediaPlayerProxy.PlaybackListener,
        MediaPlayerProxy.SeekListener,
        PlaybackInfoProvider,
        VideoWaitTimer.OnVideoWaitListener {

    /**
     * Written into videoUrl.offset for local urls only, just before the async controller's init is
     * called.
     */
    private static final int SECRET_FILE_OFFSET = 61;

    public static int countOfDecreases = 0;
    /**
     * Both timeouts are in seconds and are matched against the seconds count that VideoWaitTimer
     * passes to onVideoWait.
     */
    private static final int TIMEOUT_WIDEBAND = 180;// 3 min
    private static final int TIMEOUT_MOBILE = 180;// 3 min

    /**
     * Chooses the timeout through NetworkUtils using the Presenter's application context; with
     * both constants at 180, the result is 180 on either kind of connection.
     */
    private static int getDefaultTimeout() {
        final Context context = Presenter.getInst().getApplicationContext();
        if (NetworkUtils.isWidebandConnected(context)) {
            return TIMEOUT_WIDEBAND;
        } else return TIMEOUT_MOBILE;

    }

    /**
     * One thread with an unbounded queue, so initialize tasks and state notifications run one at a
     * time in submission order; because allowCoreThreadTimeOut is set in the constructor, the
     * thread ends after 60 idle seconds and a new one is made for the next task.
     */
    private final ThreadPoolExecutor mMediaAdapterExecutor = new ThreadPoolExecutor(1, 1, 60, TimeUnit.SECONDS,
            new LinkedBlockingDeque<Runnable>(), new NamedThreadFactory("MediaAdapterController"));

    /**
     * Bound to the main looper; runOnUiThread and the layout adjustment in onPrepared post through
     * it.
     */
    private final Handler mHandler;
    /**
     * Volatile because createMediaAdapter writes it on the main thread, while the executor, the
     * delayed init thread and adapter callbacks read it.
     */
    private volatile MediaAdapter mMediaAdapter;
    /**
     * The VideoPlayerContainer made by setPlayerLayout; while null, initialize stores the
     * parameters and creates nothing.
     */
    private ViewGroup mPlayerContainer;

    /**
     * Starts as IDLE; play, pause, resume, stop and seek check it to decide whether to act.
     */
    private PlaybackInfoProvider.PlaybackState mPlaybackState;
    /**
     * Start position in ms applied after prepare; -1 means start without seeking.
     * getCurrentPosition also falls back to it.
     */
    private int mPositionToSeekAfterPrepare;
    private VideoWaitTimer mVideoWaitTimer;
    /**
     * Last known position in ms, updated by pause, seek, play and onPrepared; resume restarts from
     * it.
     */
    private int mTimePaused;

    /**
     * This field and those through mDuration hold the current item so resume from IDLE or
     * PREPARING can run initialization again; onCompletion clears all of them except mToken.
     */
    private int mToken;
    private int mAppVersion;
    @NonNull
    private VersionInfo mVersionInfo;
    private String mSession;
    private int mContentId;
    @Nullable
    private MediaFile mMediaFile;
    @Nullable
    private VideoUrl mVideoUrl;
    @Nullable
    private String mTitle;
    private boolean mIsAdv;
    private int mDuration;

    /**
     * Atomic so onPrepared and onError can take it with getAndSet(null), which delivers onLoad at
     * most once per play call, whichever event comes first.
     */
    private final AtomicReference<OnLoadListener> mOnLoadListenerRef = new AtomicReference<>(null);

    private volatile PlaybackInfoProvider.OnPlaybackStateChangedListener mOnPlaybackStateChangedListener;
    private volatile VideoWaitTimer.OnVideoWaitListener mOnVideoWaitListener;
    private volatile OnPauseCommandListener mOnPauseCommandListener;
    private volatile OnResumeCommandListener mOnResumeCommandListener;
    private volatile OnStartSeekingListener mOnStartSeekingListener;

    private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener;
    private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListenerForActivity;
    private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener;
    private volatile MediaPlayerProxy.OnErrorListener mOnErrorListener;
    private volatile MediaPlayerProxy.BufferingListener mBufferingListener;
    private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private volatile MediaPlayerProxy.SeekListener mSeekListener;
    /**
     * The last queued initialize task; callInitialize takes it out of the queue if it has not
     * started, so when requests pile up only the newest one runs.
     */
    private Runnable mCallinitializeTask;
    private Thread mHandlerThread;
    /**
     * Assigned on mHandlerThread after Looper.prepare; quit() ends its loop and sets it back to
     * null.
     */
    private Looper mLooper;
    /**
     * Seconds to wait for video before raising TIMEOUT; 0 means the default, which onVideoWait
     * fills in on first use.
     */
    private int mTimeout = 0;

    /**
     * Ends the looper thread's loop; createMediaAdapter then passes the null mLooper to any
     * adapter created afterwards.
     */
    public void quit() {
        if (mLooper != null) {
            mLooper.quit();
            mLooper = null;
        }
    }

    /**
     * onLoadStarted fires when the adapter begins preparing; onLoad fires once, on prepare or on
     * error.
     */
    public interface OnLoadListener {
        void onLoadStarted();

        void onLoad();
    }

    private final MediaAdapterProvider mMediaAdapterProvider;

    /**
     * Sets every item field to its empty value, so resume does nothing until a first initialize
     * has stored a url.
     */
    public MediaAdapterController(MediaAdapterProvider mediaFactory) {

        mHandler = new Handler(Looper.getMainLooper());
        mPlaybackState = PlaybackInfoProvider.PlaybackState.IDLE;
        mPositionToSeekAfterPrepare = -1;
        mTimePaused = 0;
        mToken = 0;
        mAppVersion = -1;
        mVersionInfo = null;
        mSession = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        mIsAdv = false;
        mDuration = 0;
        mMediaAdapterProvider = mediaFactory;
        mMediaAdapterExecutor.allowCoreThreadTimeOut(true);
        // Prepares a Looper, publishes it in mLooper and loops until quit(); any Throwable is
        // logged and ends the thread.
        mHandlerThread = new Thread() {
            @Override
            public void run() {
                try {
                    Looper.prepare();
                    mLooper = Looper.myLooper();
                    Looper.loop();

                } catch (Throwable e) {
                    L.e(e);
                }
            }
        };
        mHandlerThread.start();
    }

    /**
     * Compares the current thread's id with the main looper thread's id: it runs the task inline
     * on the main thread and posts it otherwise; a null task is ignored.
     */
    private void runOnUiThread(Runnable singleRunFinish) {
        if (singleRunFinish != null) {
            if (Thread.currentThread().getId() == mHandler.getLooper().getThread().getId()) {
                singleRunFinish.run();
            } else {
                mHandler.post(singleRunFinish);
            }
        }
    }

    /**
     * Position in ms recorded by the last pause, seek, play or prepare.
     */
    public int getTimePaused() {
        return mTimePaused;
    }

    /**
     * The field changes at once on the calling thread, but the listener is called later on the
     * executor thread. The listener is read again inside the task, so clearing it before the task
     * runs suppresses that notification.
     */
    private void setState(final PlaybackInfoProvider.PlaybackState state) {
        mPlaybackState = state;
        if (mOnPlaybackStateChangedListener != null) {
            mMediaAdapterExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    final PlaybackInfoProvider.OnPlaybackStateChangedListener listener = mOnPlaybackStateChangedListener;
                    if (listener != null) {
                        listener.onPlaybackStateChanged(state);
                    }
                }
            });
        }
    }

    /**
     * Each setter replaces the one stored listener; passing null stops forwarding, because every
     * forwarding method checks for null first.
     */
    public void setOnVideoWaitListener(VideoWaitTimer.OnVideoWaitListener onVideoWaitListener) {
        mOnVideoWaitListener = onVideoWaitListener;
    }

    public void setOnPauseCommandListener(OnPauseCommandListener onPauseCommandListener) {
        mOnPauseCommandListener = onPauseCommandListener;
    }

    public void setOnResumeCommandListener(OnResumeCommandListener onResumeCommandListener) {
        mOnResumeCommandListener = onResumeCommandListener;
    }

    public void setOnStartSeekingListener(OnStartSeekingListener onStartSeekingListener) {
        mOnStartSeekingListener = onStartSeekingListener;
    }

    public void setOnStateChangedListener(PlaybackInfoProvider.OnPlaybackStateChangedListener listener) {
        mOnPlaybackStateChangedListener = listener;
    }

    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener listener) {
        mOnStartPreparingListener = listener;
    }

    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    /**
     * A second buffering receiver, called after the first one on every buffering update.
     */
    public void setOnBufferingUpdateListenerForActivity(MediaPlayerProxy.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListenerForActivity = listener;
    }

    public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayerProxy.OnErrorListener listener) {
        mOnErrorListener = listener;
    }


    public void setBufferingListener(MediaPlayerProxy.BufferingListener listener) {
        mBufferingListener = listener;
    }

    public void setPlaybackListener(MediaPlayerProxy.PlaybackListener listener) {
        mPlaybackListener = listener;
    }

    public void setSeekListener(MediaPlayerProxy.SeekListener listener) {
        mSeekListener = listener;
    }

    /**
     * Same as the full overload, with the timeout taken from getDefaultTimeout at call time.
     */
    public void play(int token, int appVersion, @NonNull VersionInfo versionInfo,
                     String session, int contentId, @Nullable MediaFile mediaFile,
                     @NonNull VideoUrl videoUrl, @Nullable String title,
                     boolean isAdv, int duration, int seekTo, @Nullable OnLoadListener onLoadListener) {
        play(token, appVersion, versionInfo, session, contentId, mediaFile,
                videoUrl, title,
                isAdv, duration, seekTo, getDefaultTimeout(), onLoadListener);

    }

    /**
     * Records the load listener, start position and timeout, converts duration from seconds to ms
     * and queues initialization, so it returns before any adapter exists. For example, duration 90
     * becomes 90000 ms, and seekTo -1 starts from the beginning.
     */
    public void play(int token, int appVersion, @NonNull VersionInfo versionInfo,
                     String session, int contentId, @Nullable MediaFile mediaFile,
                     @NonNull VideoUrl videoUrl, @Nullable String title,
                     boolean isAdv, int duration, int seekTo, int timeOutInSecond /*сколько ждем видео в сек.*/, @Nullable OnLoadListener onLoadListener) {
        L.d("Url: ", videoUrl.url);
        // Replaces the listener of an earlier play that never reached onLoad; that one will not be
        // called.
        mOnLoadListenerRef.set(onLoadListener);
        L.dTag("Back", "seekTo: ", seekTo);
        mPositionToSeekAfterPrepare = seekTo;
        mTimeout = timeOutInSecond;
        final int finalDuration = duration * 1000;
        callInitialize(token, appVersion, versionInfo, session, contentId,
                mediaFile, videoUrl, title, isAdv, finalDuration);
    }

    /**
     * Acts only in PREPARED, PAUSED or COMPLETED and ignores every other state. With a start
     * position of 15000, it starts at 15000 and sets mTimePaused to 15000; with -1, it starts
     * without a position and sets mTimePaused to 0.
     */
    private void play() {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                if (mPositionToSeekAfterPrepare >= 0) {
                    mTimePaused = mPositionToSeekAfterPrepare;
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mPositionToSeekAfterPrepare);
                } else {
                    mTimePaused = 0;
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter);
                }
                // STARTED is set right away, before the adapter's onPlay reports it again.
                setState(PlaybackInfoProvider.PlaybackState.STARTED);
                break;
        }
    }


    /**
     * Acts only in STARTED. It reads the position right after requesting the pause and keeps it
     * for resume, then calls the pause command listener on the caller's thread.
     */
    public void pause() {
        if (mPlaybackState == PlaybackInfoProvider.PlaybackState.STARTED) {
            MediaPlayerLayer.getAsyncController().pause(mMediaAdapter);
            mTimePaused = mMediaAdapter.getCurrentPosition();
            L.dTag("Back", "Time paused: ", mTimePaused);
            setState(PlaybackInfoProvider.PlaybackState.PAUSED);
            if (mOnPauseCommandListener != null) {
                mOnPauseCommandListener.onPauseCommand();
            }
        }
    }


    /**
     * In PAUSED, restarts at mTimePaused and also copies it into mPositionToSeekAfterPrepare, so a
     * later prepare starts from there too. In IDLE or PREPARING, it rebuilds the player from the
     * stored item. Other states are ignored.
     */
    public void resume() {
        L.dTag("Back", "State: ", mPlaybackState, " Time paused: ", mTimePaused, " Video view: ", mMediaAdapter);
        switch (mPlaybackState) {
            case PAUSED:
                mPositionToSeekAfterPrepare = mTimePaused;
                MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mTimePaused);
                setState(PlaybackInfoProvider.PlaybackState.STARTED);
                if (mOnResumeCommandListener != null) {
                    mOnResumeCommandListener.onResumeCommand();
                }
                break;
            case IDLE:
            case PREPARING:
                // mVideoUrl is null before the first initialize and after onCompletion, so there
                // is nothing to rebuild then.
                if (mVideoUrl != null) {
                    callInitialize(mToken, mAppVersion, mVersionInfo, mSession, mContentId,
                            mMediaFile, mVideoUrl, mTitle, mIsAdv, mDuration);
                }
                break;
        }
    }

    /**
     * Stops the wait timer in every state. It stops the adapter, moves to STOPPED and clears the
     * views only from PAUSED, COMPLETED or STARTED.
     */
    public void stop() {
        stopVideoWaitTimer();
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
                MediaPlayerLayer.getAsyncController().stop(mMediaAdapter);
                setState(PlaybackInfoProvider.PlaybackState.STOPPED);
                // Removing views changes the view hierarchy, so it runs on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearPlayer();
                    }
                });
                break;
        }
    }

    /**
     * Accepted in PREPARED, PAUSED, COMPLETED and STARTED. Only a user seek tells the seeking
     * listener, with the old and new positions in ms, before the seek is issued. mTimePaused takes
     * the target, so a later resume uses it.
     */
    public void seekToMsec(int msec, boolean fromUser) {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
            case STARTED:
                if (mOnStartSeekingListener != null && fromUser) {
                    mOnStartSeekingListener.onStartSeeking(getCurrentPosition(), msec);
                }
                mTimePaused = msec;
                MediaPlayerLayer.getAsyncController().seekTo(mMediaAdapter, msec);
                break;
        }
    }

    /**
     * progress is a percentage. For example, with a duration of 200000 ms and progress 25, the
     * target is 200000 / 100 * 25 = 50000 ms. If the adapter reports a duration of 0 or less, the
     * ms value stored from play is used.
     */
    public void seekTo(float progress, boolean fromUser) {
        switch (mPlaybackState) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
            case STARTED:
                int duration = mMediaAdapter.getDuration();
                seekToMsec((int) ((duration > 0 ? duration : mDuration) / 100.0F * progress), fromUser);
                break;
        }
    }

    /**
     * Based only on the controller's own state; the adapter is not queried.
     */
    public boolean isPlaying() {
        return mPlaybackState == PlaybackInfoProvider.PlaybackState.STARTED;
    }

    /**
     * In PAUSED, COMPLETED, STARTED and STOPPED it asks the adapter. A reported 0 is replaced by
     * the start position, so before playback has moved it returns 15000 for a request at 15000.
     * After an exception, or in any other state, it returns the start position, which may be -1.
     */
    public int getCurrentPosition() {
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
            case STOPPED:

                try {
                    int currentPlayerPosition = mMediaAdapter.getCurrentPosition();
                    if (currentPlayerPosition == 0) {
                        currentPlayerPosition = mPositionToSeekAfterPrepare;
                    }
                    return currentPlayerPosition;

                } catch (Exception e) {
                    L.e(e);
                }
                break;
        }

        return mPositionToSeekAfterPrepare;
    }

    /**
     * Taken from the adapter only in PAUSED, COMPLETED, STARTED and STOPPED; in other states it is
     * 0, and the duration passed to play is not used here.
     */
    public int getDuration() {
        switch (mPlaybackState) {
            case PAUSED:
            case COMPLETED:
            case STARTED:
            case STOPPED:
                return mMediaAdapter.getDuration();
        }

        return 0;
    }

    /**
     * Remove only affects a task still waiting in the queue; a task already running finishes. The
     * work always runs on the executor thread, never on the caller's thread.
     */
    private void callInitialize(final int token, final int appVersion, @NonNull final VersionInfo versionInfo,
                                final String session, final int contentId, @Nullable final MediaFile mediaFile,
                                @NonNull final VideoUrl videoUrl, @Nullable final String title,
                                final boolean isAdv, final int duration) {
        if (mCallinitializeTask != null) {
            mMediaAdapterExecutor.remove(mCallinitializeTask);
        }
        mCallinitializeTask = new Runnable() {
            @Override
            public void run() {
                initialize(token, appVersion, versionInfo, session, contentId,
                        mediaFile, videoUrl, title, isAdv, duration
                );
            }
        };
        mMediaAdapterExecutor.execute(mCallinitializeTask);
    }

    /**
     * Runs on the executor thread. The parameters share their names with the fields, hence the
     * explicit this. They are stored first, so resume can rebuild even when no container was set.
     */
    private void initialize(final int mToken, final int mAppVersion,
                            @NonNull final VersionInfo mVersionInfo, final String mSession, final int mContentId,
                            @Nullable final MediaFile mMediaFile, @NonNull final VideoUrl videoUrl,
                            @Nullable final String title, final boolean isAdv, final int duration) {
        try {
            this.mToken = mToken;
            this.mAppVersion = mAppVersion;
            this.mVersionInfo = mVersionInfo;
            this.mSession = mSession;
            this.mContentId = mContentId;
            this.mMediaFile = mMediaFile;
            this.mVideoUrl = videoUrl;
            this.mTitle = title;
            this.mIsAdv = isAdv;
            this.mDuration = duration;
            if (mPlayerContainer != null) {
                L.dTag("Back", "creating player");
                // Stops and clears any earlier adapter and sets IDLE before the new adapter
                // replaces it.
                resetMediaAdapter();
                final Handler handler = new Handler(Looper.getMainLooper());
                // Adapter creation changes views, so it runs inline on the main thread and is
                // otherwise posted there.
                if (handler.getLooper().getThread() == Thread.currentThread()) {
                    createMediaAdapter(mToken, mAppVersion, mVersionInfo, mContentId, videoUrl, isAdv);
                } else {
                    // The executor thread blocks until creation ends, so the init code below sees
                    // the new mMediaAdapter. countDown runs after the try, so a failed creation
                    // still releases the wait; an interrupt ends the wait early and the code
                    // continues.
                    final CountDownLatch runnableFinishedLatch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                createMediaAdapter(mToken, mAppVersion, mVersionInfo, mContentId, videoUrl, isAdv);
                            } catch (Exception e1) {
                                L.e("FAIL");
                            }
                            runnableFinishedLatch.countDown();
                        }
                    });
                    // wait until the adapter has been created on the main thread
                    try {
                        runnableFinishedLatch.await();
                    } catch (InterruptedException ignored) {
                    }
                }
                // With an empty url no init is issued, yet the state below still becomes
                // PREPARING.
                if (!TextUtils.isEmpty(videoUrl.url)) {
                    // A separate thread keeps the one-second sleep and the url check off the
                    // executor, so queued state notifications are not held up.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ignored) {
                            }
                            final MediaPlayerController asyncController = MediaPlayerLayer.getAsyncController();
                            // Local urls get the offset and go straight to init. Remote urls are
                            // checked first: an HTTP error code becomes a PlayerError passed to
                            // onError with token 0, an expired url sends view message 3006 through
                            // Presenter, and a valid url goes to init.
                            if (videoUrl.isLocal()) {
                                L.dTag("Back", "Setting video path");
                                videoUrl.offset = SECRET_FILE_OFFSET;
                                asyncController.init(mMediaAdapter, mToken, mAppVersion, mVersionInfo, mSession, mContentId,
                                        mMediaFile, videoUrl, title);
                            } else {
                                videoUrl.checkIsUrlExpired(new VideoUrl.VideoUrlExpiredCheckListener() {
                                    @Override
                                    public void onHttpErrorCode(int httpErrorCode) {
                                        final PlayerError playerError = PlayerError.getHttpResponsePlayerError(httpErrorCode);
                                        MediaAdapterController.this.onError(mMediaAdapter, 0, playerError);
                                    }

                                    @Override
                                    public void onVideoUrlExpired() {
                                        Presenter.getInst().sendViewMessage(3006, 0, 0, null);
                                    }

                                    @Override
                                    public void onVideoUrlValid(String correctUrl) {
                                        L.dTag("Back", "Setting video url");
                                        asyncController.init(mMediaAdapter, mToken, mAppVersion, mVersionInfo, mSession, mContentId,
                                                mMediaFile, videoUrl, title);
                                    }
                                });
                            }
                        }
                    }, "MediaAdapterController_initialize");
                    thread.start();
                }

                // onPrepared starts playback itself only when it finds PREPARING; this is set
                // about a second before the delayed thread calls init.
                setState(PlaybackInfoProvider.PlaybackState.PREPARING);
            }
        } catch (Exception ex) {
            L.e(ex);
        }

    }

    @Override
    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }

    /**
     * Stops the timer, asks the async controller to stop the current adapter and clears the
     * container on the main thread; errors are logged. It ends in IDLE whether or not an adapter
     * existed, and the mMediaAdapter reference is kept until createMediaAdapter replaces it.
     */
    public void resetMediaAdapter() {
        stopVideoWaitTimer();
        if (mMediaAdapter != null) {
            try {
                MediaPlayerLayer.getAsyncController().stop(mMediaAdapter);
                if (mPlayerContainer != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            clearPlayer();
                        }
                    });
                }
            } catch (Exception e) {
                L.e("Error while player reseting", e);
            }
        }
        setState(PlaybackInfoProvider.PlaybackState.IDLE);
    }

    /**
     * Main thread only. Clears the container, sets IDLE and asks the provider's factory, selected
     * by versionInfo, for an adapter that uses mLooper and gets a url binder and DRM initializer
     * chosen from the content id and url. On success, it registers this object for every adapter
     * callback and adds the adapter's view to the container.
     */
    private void createMediaAdapter(final int token, final int appVersion, @NonNull final VersionInfo versionInfo, final int contentId, @NonNull final VideoUrl videoUrl, final boolean isAdv) {
        if (mPlayerContainer != null) {
            mPlayerContainer.removeAllViews();
            final Context context = mPlayerContainer.getContext();
            try {
                setState(PlaybackInfoProvider.PlaybackState.IDLE);
                mMediaAdapter = mMediaAdapterProvider.getFactory(versionInfo).
                        getAdapter(
                                context, mLooper, versionInfo,
                                videoUrl,
                                true,
                                !isAdv,
                                UrlBinderFactory.getBinderByType(context, contentId, videoUrl),
                                DrmInitializerFactory.getInitializerByType(context, appVersion, contentId, videoUrl)
                        );

                L.d("Created player ", mMediaAdapter, " for url ", videoUrl.url);
            } catch (Exception e) {
                mMediaAdapter = null;
                L.e(e);
            }

            // Both a thrown exception and a null result from the factory end here and are reported
            // as TYPE_UNSUPPORTED_CONTENT with the caller's token.
            if (mMediaAdapter == null) {
                onError(null, token, new PlayerError(PlayerError.TYPE_UNSUPPORTED_CONTENT));
            } else {
                mMediaAdapter.setOnBufferingUpdateListener(this);
                mMediaAdapter.setOnStartPreparingListener(this);
                mMediaAdapter.setOnPreparedListener(this);
                mMediaAdapter.setOnCompletionListener(this);
                mMediaAdapter.setOnErrorListener(this);
                mMediaAdapter.setBufferingListener(this);
                mMediaAdapter.setPlaybackListener(this);
                mMediaAdapter.setSeekListener(this);
                mPlayerContainer.addView(mMediaAdapter.getView());
            }
        }
    }

    /**
     * Stops any running timer and starts a new one on the current adapter that reports to
     * onVideoWait; with no adapter, no timer runs.
     */
    private void startVideoWaitTimer() {
        stopVideoWaitTimer();
        mVideoWaitTimer = null;
        if (mMediaAdapter != null) {
            mVideoWaitTimer = new VideoWaitTimer(mMediaAdapter, this);
            mVideoWaitTimer.startVideoWaitTimer();
        }
    }

    /**
     * Stops the timer but keeps the reference; startVideoWaitTimer drops it.
     */
    private void stopVideoWaitTimer() {
        if (mVideoWaitTimer != null) {
            mVideoWaitTimer.stopVideoWaitTimer();
        }
    }

    /**
     * Must run on the main thread, which is why every caller goes through runOnUiThread.
     */
    private void clearPlayer() {
        if (mPlayerContainer != null) {
            mPlayerContainer.removeAllViews();
        }
    }

    /**
     * If the current container already sits in playerLayout, nothing changes. Otherwise it is
     * detached from its parent, and a new VideoPlayerContainer is made and added to playerLayout;
     * the old container keeps any adapter view it held. A null layout drops the container, so
     * later initialize calls create nothing.
     */
    protected void setPlayerLayout(ViewGroup playerLayout) {
        if (mPlayerContainer != null) {
            final ViewGroup mPlayerParentView;
            mPlayerParentView = (ViewGroup) mPlayerContainer.getParent();
            if (mPlayerParentView != null) {
                if (mPlayerParentView == playerLayout) {
                    return;
                }
                mPlayerParentView.removeView(mPlayerContainer);
            }
        }
        if (playerLayout != null) {
            this.mPlayerContainer = new VideoPlayerContainer(playerLayout.getContext());
            // Index 0 makes the container the first child, so later siblings draw over the video.
            playerLayout.addView(this.mPlayerContainer, 0);
        } else {
            this.mPlayerContainer = null;
        }

    }

    /**
     * Called with the seconds waited so far. A timeout of 0 is first replaced by the default, for
     * example 180. The TIMEOUT error is raised only on the tick where seconds equals that value,
     * and the outside listener still gets every tick, including that one after the error.
     */
    @Override
    public void onVideoWait(int seconds, MediaPlayerProxy player) {
        mTimeout = mTimeout == 0 ? getDefaultTimeout() : mTimeout;

        if (seconds == mTimeout) {
            L.d("Waiting for video ", seconds, " seconds");
            onError(mMediaAdapter, 0, PlayerError.TIMEOUT);
        }
        final VideoWaitTimer.OnVideoWaitListener onVideoWaitListener = mOnVideoWaitListener;
        if (onVideoWaitListener != null) {
            onVideoWaitListener.onVideoWait(seconds, player);
        }
    }

    /**
     * The adapter has begun preparing: the wait timer starts, the listener is forwarded, then
     * onLoadStarted runs. The load listener stays stored so onLoad can follow.
     */
    @Override
    public void onStartPreparing(@NonNull MediaPlayerProxy player, int token) {
        startVideoWaitTimer();
        if (mOnStartPreparingListener != null) {
            mOnStartPreparingListener.onStartPreparing(player, token);
        }
        final OnLoadListener onLoadListener = mOnLoadListenerRef.get();
        if (onLoadListener != null) {
            onLoadListener.onLoadStarted();
        }
    }

    /**
     * Stops the timer, copies the start position into mTimePaused and delivers onLoad, if it is
     * still pending.
     */
    @Override
    public void onPrepared(@NonNull final MediaPlayerProxy player, final int token) {
        stopVideoWaitTimer();
        mTimePaused = mPositionToSeekAfterPrepare;

        final OnLoadListener listener = mOnLoadListenerRef.getAndSet(null);
        if (listener != null) {
            listener.onLoad();
        }

        final int playerWidth = player.getVideoWidth();
        final int playerHeight = player.getVideoHeight();
        // The size adjustment is posted to the main thread only when the video reports both a
        // width and a height.
        if (playerWidth > 0 && playerHeight > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerContainer != null && mPlayerContainer.getChildCount() > 0) {
                        View videoView = mPlayerContainer.getChildAt(0);
                        if (videoView != null) {
                            int containerWidth = mPlayerContainer.getMeasuredWidth();
                            int containerHeight = mPlayerContainer.getMeasuredHeight();
                            // For example, a width of 1080 becomes 1080 & ~31 = 1056, so the view
                            // is resized to 1056 by the container height; a width of 1280 is
                            // already a multiple of 32 and is left alone.
                            int sizeAlignedWidth = containerWidth & ~0x1F; // rounded down to a multiple of 32
                            if (containerWidth != sizeAlignedWidth) {
                                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                                layoutParams.width = sizeAlignedWidth;
                                layoutParams.height = containerHeight;
                                videoView.setLayoutParams(layoutParams);
                                // A SurfaceView also gets a fixed buffer size matching the new
                                // layout size.
                                if (videoView instanceof SurfaceView) {
                                    SurfaceHolder surfaceHolder = ((SurfaceView) videoView).getHolder();
                                    surfaceHolder.setFixedSize(sizeAlignedWidth, containerHeight);
                                }
                            }
                        }
                    }
                }
            });
        }
        // PAUSED stays paused. PREPARING moves to PREPARED and play() starts at the stored
        // position. Any other state, such as IDLE after a reset, starts the adapter directly
        // without changing state.
        switch (mPlaybackState) {

            case PAUSED:
                break;
            case PREPARING:
                setState(PlaybackInfoProvider.PlaybackState.PREPARED);
                play();
                break;
            default:
                L.dTag("Back", "Start in IviMediaPlayer onPrepared seekTo: ", mPositionToSeekAfterPrepare);
                if (mPositionToSeekAfterPrepare >= 0) {
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter, mPositionToSeekAfterPrepare);
                } else {
                    MediaPlayerLayer.getAsyncController().start(mMediaAdapter);
                }
                break;
        }

        // The outside listener runs last, after playback has been requested.
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(player, token);
        }
    }

    /**
     * Forwards each update to the general listener first, then to the activity listener.
     */
    @Override
    public void onBufferingUpdate(@NonNull MediaPlayerProxy player, int percent, int type) {
        if (mOnBufferingUpdateListener != null) {
            mOnBufferingUpdateListener.onBufferingUpdate(player, percent, type);
        }
        if (mOnBufferingUpdateListenerForActivity != null) {
            mOnBufferingUpdateListenerForActivity.onBufferingUpdate(player, percent, type);
        }
    }

    /**
     * Sets the field directly instead of using setState, so the state listener is not told about
     * this STOPPED. After the views are cleared and the listener is forwarded, the stored item is
     * wiped, so resume cannot rebuild it; mToken is kept.
     */
    @Override
    public void onCompletion(@NonNull MediaPlayerProxy player, int token) {
        final PlaybackState state = PlaybackState.STOPPED;
        mPlaybackState = state;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearPlayer();
            }
        });

        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(player, token);
        }
        mAppVersion = -1;
        mVersionInfo = null;
        mSession = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        mTitle = null;
        mIsAdv = false;
        mDuration = 0;
    }


    /**
     * player is null when creation failed. The pending onLoad is delivered so callers stop
     * waiting. ERROR is queued, and resetMediaAdapter queues IDLE right after it, so the state
     * listener sees ERROR then IDLE. The result is the outside listener's answer, or false if none
     * is set.
     */
    @Override
    public boolean onError(@Nullable MediaPlayerProxy player, int token, @NonNull PlayerError error) {
        stopVideoWaitTimer();
        final OnLoadListener listener = mOnLoadListenerRef.getAndSet(null);
        if (listener != null) {
            listener.onLoad();
        }

        L.e("error ", error);

        final PlaybackState state = PlaybackState.ERROR;
        setState(state);

        // Because the reset leaves IDLE, a later resume rebuilds the player from the stored item.
        resetMediaAdapter();
        return mOnErrorListener != null && mOnErrorListener.onError(player, token, error);
    }

    /**
     * Buffering start and end are forwarded without changing state.
     */
    @Override
    public void onBufferingStart(@NonNull MediaPlayerProxy player, int token) {
        if (mBufferingListener != null) {
            mBufferingListener.onBufferingStart(player, token);
        }
    }

    @Override
    public void onBufferingEnd(@NonNull MediaPlayerProxy player, int token) {
        if (mBufferingListener != null) {
            mBufferingListener.onBufferingEnd(player, token);
        }
    }


    /**
     * The adapter's play, pause, resume and stop reports update mPlaybackState before forwarding,
     * so the state follows what the adapter actually did.
     */
    @Override
    public void onPlay(@NonNull MediaPlayerProxy player, int token, int msec) {
        setState(PlaybackInfoProvider.PlaybackState.STARTED);
        if (mPlaybackListener != null) {
            mPlaybackListener.onPlay(player, token, msec);
        }
    }

    @Override
    public void onPause(@NonNull MediaPlayerProxy player, int token, int msec) {
        setState(PlaybackInfoProvider.PlaybackState.PAUSED);
        if (mPlaybackListener != null) {
            mPlaybackListener.onPause(player, token, msec);
        }
    }

    @Override
    public void onResume(@NonNull MediaPlayerProxy player, int token, int msec) {
        setState(PlaybackInfoProvider.PlaybackState.STARTED);
        if (mPlaybackListener != null) {
            mPlaybackListener.onResume(player, token, msec);
        }
    }

    @Override
    public void onStop(@NonNull MediaPlayerProxy player, int token, int msec, boolean applyStopOnMedia) {
        setState(PlaybackInfoProvider.PlaybackState.STOPPED);
        if (mPlaybackListener != null) {
            mPlaybackListener.onStop(player, token, msec, applyStopOnMedia);
        }
    }

    /**
     * Seek events are forwarded without any state change.
     */
    @Override
    public void onSeekStart(@NonNull MediaPlayerProxy player, int token, int msecOld) {
        if (mSeekListener != null) {
            mSeekListener.onSeekStart(player, token, msecOld);
        }
    }

    @Override
    public void onSeekComplete(@NonNull MediaPlayerProxy player, int token, int msecNew) {
        if (mSeekListener != null) {
            mSeekListener.onSeekComplete(player, token, msecNew);
        }
    }

    /**
     * Both positions are in ms: where playback is now, and the seek target.
     */
    public interface OnStartSeekingListener {
        void onStartSeeking(int currentPosition, int setPosition);
    }

    public interface OnResumeCommandListener {
        void onResumeCommand();
    }

    public interface OnPauseCommandListener {
        void onPauseCommand();
    }

    /**
     * Uses the adapter's answer when one exists; without one, it reports whether
     * RemoteDeviceController has a connected device.
     */
    @Override
    public boolean isRemote() {
        return mMediaAdapter != null ? mMediaAdapter.isRemote() :
                RemoteDeviceController.INSTANCE.hasConnectedDevice();
    }

}
