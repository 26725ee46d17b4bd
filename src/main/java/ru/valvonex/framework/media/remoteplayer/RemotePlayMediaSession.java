/*
 * Controls one media item on a remote device through Connect SDK's MediaControl and its launch
 * session. Play, pause, seek, duration and position requests become typed tasks on a single-thread
 * command pool, so remote calls run one after another off the caller's thread. Play state comes
 * either from a native subscription or, when the device has none, is emulated from play/pause
 * results and from how the polled position moves. A poll thread, started on the first Playing
 * state, refreshes the position. Listener callbacks are posted to the callback handler and dropped
 * once release has run.
 */
package ru.valvonex.framework.media.remoteplayer;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.format.DateUtils;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import ru.valvonex.framework.model.groot.GrootHelper;
import ru.valvonex.framework.model.groot.GrootTrackData;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.utils.SingleThreadTaskPool;
import ru.valvonex.framework.utils.TypedRunnable;
import ru.valvonex.framework.utils.UniqueBlockingQueue;

class RemotePlayMediaSession implements MediaControl.PlayStateListener {
    /**
     * Task types reported by getType to the pool's queue; play and pause share one type.
     */
    private static final int TYPE_COMMAND_PLAY_PAUSE = 1;
    private static final int TYPE_COMMAND_SEEK_TO = 2;
    private static final int TYPE_COMMAND_UPDATE_DURATION = 3;
    private static final int TYPE_COMMAND_UPDATE_POSITION = 4;

    /**
     * Used by onMediaLoaded only when the device has no state subscription.
     */
    private static final long NOTIFY_PREPARE_DELAY = 5000;

    /**
     * Milliseconds. The poll thread sleeps half of it (500 ms), and updatePosition compares
     * positions at most once per interval when emulating state.
     */
    private static final long POSITION_CHECK_INTERVAL = 1000;

    /**
     * Shared across all sessions; incrementAndGet makes the first session id 1 and gives each
     * later one the next number, which only appears in thread names.
     */
    private static final AtomicInteger SESSION_ID_GENERATOR = new AtomicInteger(0);
    private static final String POSITION_UPDATE_THREAD_NAME_SUFFIX = " position update thread";
    private final long mSessionId = SESSION_ID_GENERATOR.incrementAndGet();
    private final String mThreadName = "Media session command pool " + mSessionId;
    /**
     * Started in the constructor and stopped in release; queued tasks also check mIsReleased
     * before issuing a remote call.
     */
    private final SingleThreadTaskPool<TypedRunnable> mCommandPool = new SingleThreadTaskPool<>(new UniqueBlockingQueue<TypedRunnable>());
    private final int mAppVersion;
    private final VersionInfo mVersionInfo;
    private final MediaInfo mMediaInfo;
    private final MediaPlayer.MediaLaunchObject mLaunchObject;
    /**
     * When false, play state is emulated in onMediaLoaded, play, pause and updatePosition instead
     * of being pushed by the device.
     */
    private final boolean mHasStateSubscription;
    private final RemoteDevice.OnPreparedListener mOnPreparedListener;
    private final RemoteDevice.OnReleasedListener mOnReleasedListener;
    private final RemoteDevice.PlayStateListener mPlayStateListener;
    private final RemoteDevice.RemoteDeviceErrorListener mErrorListener;
    private final Handler mCallbackHandler;
    /**
     * Set by the first Playing state in onSuccess; gates position polling and makes sure the poll
     * thread is started only once.
     */
    private final AtomicBoolean mIsPrepared = new AtomicBoolean(false);
    /**
     * Set once by release; command tasks and posted callbacks check it and do nothing afterwards.
     */
    private final AtomicBoolean mIsReleased = new AtomicBoolean(false);
    private final Thread mUpdatePositionThread;
    private volatile ServiceSubscription<MediaControl.PlayStateListener> mServiceSubscription;
    /**
     * Last state passed to onSuccess; onSuccess ignores a repeat of it, and release forces
     * Finished.
     */
    private volatile MediaControl.PlayStateStatus mPlayStateStatus = MediaControl.PlayStateStatus.Unknown;
    private volatile int mDuration = 0;
    /**
     * Last polled or seeked position in ms; -1 until known.
     */
    private volatile int mPosition = -1;
    /**
     * Target of the seek in flight, or -1; while set, getPosition returns it and the poll thread
     * skips polling.
     */
    private volatile int mPositionToSeek = -1;
    /**
     * Position and wall-clock time of the last once-per-interval comparison in updatePosition; the
     * time starts at 0, so the first comparison runs on the first eligible poll.
     */
    private volatile int mLastCheckedPosition;
    private volatile double mLastPositionCheckTime;

    public RemotePlayMediaSession(int appVersion, @NonNull VersionInfo versionInfo,
                                  @NonNull MediaInfo mediaInfo,
                                  @NonNull MediaPlayer.MediaLaunchObject launchObject,
                                  boolean hasStateSubscription,
                                  @NonNull Handler callbackHandler,
                                  @NonNull RemoteDevice.OnPreparedListener preparedListener,
                                  @NonNull RemoteDevice.OnReleasedListener releasedListener,
                                  @NonNull RemoteDevice.PlayStateListener playStateListener,
                                  @NonNull RemoteDevice.RemoteDeviceErrorListener errorListener) {
        mAppVersion = appVersion;
        mVersionInfo = versionInfo;
        mMediaInfo = mediaInfo;
        mLaunchObject = launchObject;
        mHasStateSubscription = hasStateSubscription;
        mOnPreparedListener = preparedListener;
        mOnReleasedListener = releasedListener;
        mPlayStateListener = playStateListener;
        mErrorListener = errorListener;
        mCallbackHandler = callbackHandler;
        // Created here but started only from onSuccess on the first Playing state; it queues a
        // position fetch every half interval while prepared with no seek pending, and ends when
        // release sets mIsReleased or interrupts its sleep.
        mUpdatePositionThread = new Thread(
            new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!mIsReleased.get()) {
                            if ((mPositionToSeek == -1) && mIsPrepared.get()) {
                                updatePosition();
                            }
                            Thread.sleep(POSITION_CHECK_INTERVAL / 2);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            },
            mThreadName + POSITION_UPDATE_THREAD_NAME_SUFFIX
        );
        // The pool runs from construction, so the duration fetch queued by onMediaLoaded can run
        // before the session is prepared.
        mCommandPool.start();
    }

    /**
     * Either subscribes this session for state pushes, or schedules a Playing report after
     * NOTIFY_PREPARE_DELAY whose first Playing marks the session prepared; in both cases a
     * duration fetch is queued.
     */
    public void onMediaLoaded() {
        if (mHasStateSubscription) {
            mServiceSubscription = mLaunchObject.mediaControl.subscribePlayState(this);
        } else {
            //Если сообщения о покадровом воспроизведении приходят не так часто, сообщаем об состоянии вручную чуть позже
            mCallbackHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        onSuccess(MediaControl.PlayStateStatus.Playing);
                    }
                },
                NOTIFY_PREPARE_DELAY
            );
        }
        updateDuration();
    }

    /**
     * Only the first call gets past compareAndSet. Polling and the pool are stopped before
     * anything else so no further commands go out, the subscription is dropped, then the launch
     * session and the media are closed in that order.
     */
    public void release(@NonNull final MediaPlayer mediaPlayer) {
        if (mIsReleased.compareAndSet(false, true)) {
            mUpdatePositionThread.interrupt();
            mCommandPool.stop();
            mPlayStateStatus = MediaControl.PlayStateStatus.Finished;
            if (mServiceSubscription != null) {
                mServiceSubscription.removeListener(this);
                mServiceSubscription = null;
            }
            // Both outcomes of closing the launch session are ignored; the asyncAwait argument is
            // 10 seconds in milliseconds.
            new RemoteCommand<Object, ResponseListener<Object>>() {
                @Override
                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                }

                @Override
                protected void command(ResponseListener<Object> responseListener) {
                    mLaunchObject.launchSession.close(responseListener);
                }

                @Override
                public void handleValue(Object value) {
                    //nothing to do
                }

                @Override
                public void handleError(ServiceCommandError error) {
                    //nothing to do
                }
            }.asyncAwait(10 * DateUtils.SECOND_IN_MILLIS);
            // onReleased is posted whether closeMedia reports success or error, so the released
            // listener is told about this media in both cases.
            new RemoteCommand<Object, ResponseListener<Object>>() {
                @Override
                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                }

                @Override
                protected void command(ResponseListener<Object> responseListener) {
                    mediaPlayer.closeMedia(mLaunchObject.launchSession, responseListener);
                }

                @Override
                public void handleValue(Object value) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnReleasedListener.onReleased(mMediaInfo);
                        }
                    });
                }

                @Override
                public void handleError(ServiceCommandError error) {
                    mCallbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnReleasedListener.onReleased(mMediaInfo);
                        }
                    });
                }
            }.asyncAwait(10 * DateUtils.SECOND_IN_MILLIS);
        }
    }

    /**
     * Shared sink for subscription pushes and emulated states. Repeated states are ignored. The
     * posted callback re-checks mIsReleased, then, on the call that prepared the session, starts
     * the poll thread before onPrepared, and finally reports the state.
     */
    @Override
    public void onSuccess(final MediaControl.PlayStateStatus playState) {
        if (mPlayStateStatus != playState) {
            mPlayStateStatus = playState;
            // compareAndSet lets wasPrepared be true for exactly one call, so Thread.start, which
            // may run only once per thread, is reached only once.
            final boolean wasPrepared = playState == MediaControl.PlayStateStatus.Playing && mIsPrepared.compareAndSet(false, true);
            mCallbackHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsReleased.get()) {
                            if (wasPrepared) {
                                mUpdatePositionThread.start();
                                mOnPreparedListener.onPrepared();
                            }
                            mPlayStateListener.onPlayStateChange(playState);
                        }
                    }
                }
            );
        }
    }

    /**
     * Subscription errors take the same path as command errors.
     */
    @Override
    public void onError(ServiceCommandError error) {
        notifyError(error);
    }

    /**
     * Posted to the callback handler; once released, the error is neither tracked nor passed to
     * the listener.
     */
    public void notifyError(@NonNull final ServiceCommandError error) {
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mIsReleased.get()) {
                    GrootHelper.trackGroot(new GrootTrackData(
                                    "cast_error",
                                    mAppVersion,
                                    mVersionInfo.subsite_id
                            )
                    );
                    mErrorListener.onError(error);
                }
            }
        });
    }

    public String getUrl() {
        return mMediaInfo.getUrl();
    }

    /**
     * Queues a play command. On success it emulates Playing when there is no subscription and then
     * queues a seek to msec, so playback continues at the given position; errors go to
     * notifyError.
     */
    public void play(final int msec) {
        mCommandPool.submit(
                new TypedRunnable() {
                    @Override
                    public int getType() {
                        return TYPE_COMMAND_PLAY_PAUSE;
                    }

                    @Override
                    public void run() {
                        if (!mIsReleased.get()) {
                            new RemoteCommand<Object, ResponseListener<Object>>() {
                                @Override
                                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                                }

                                @Override
                                protected void command(ResponseListener<Object> responseListener) {
                                    mLaunchObject.mediaControl.play(responseListener);
                                }

                                @Override
                                public void handleValue(Object value) {
                                    if (!mHasStateSubscription) {
                                        onSuccess(MediaControl.PlayStateStatus.Playing);
                                    }
                                    // The seek is submitted as a separate task on the same pool
                                    // rather than run inline in this callback.
                                    seekTo(msec);
                                }

                                @Override
                                public void handleError(ServiceCommandError error) {
                                    notifyError(error);
                                }
                            }.asyncAwait(10 * DateUtils.SECOND_IN_MILLIS);
                        }
                    }
                }
        );
    }

    /**
     * Queues a pause command; without a subscription, success is turned into a Paused state by
     * hand.
     */
    public void pause() {
        mCommandPool.submit(
                new TypedRunnable() {
                    @Override
                    public int getType() {
                        return TYPE_COMMAND_PLAY_PAUSE;
                    }

                    @Override
                    public void run() {
                        if (!mIsReleased.get()) {
                            new RemoteCommand<Object, ResponseListener<Object>>() {
                                @Override
                                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                                }

                                @Override
                                protected void command(ResponseListener<Object> responseListener) {
                                    mLaunchObject.mediaControl.pause(responseListener);
                                }

                                @Override
                                public void handleValue(Object value) {
                                    if (!mHasStateSubscription) {
                                        onSuccess(MediaControl.PlayStateStatus.Paused);
                                    }
                                }

                                @Override
                                public void handleError(ServiceCommandError error) {
                                    notifyError(error);
                                }
                            }.asyncAwait(10 * DateUtils.SECOND_IN_MILLIS);
                        }
                    }
                }
        );
    }

    /**
     * Skips the request when msec is already the seek in flight. mPositionToSeek is set before the
     * command is sent, so getPosition reports the target at once and polling pauses; success or
     * error clears it, and success also stores msec as the position. The wait argument is one
     * minute.
     */
    public void seekTo(final int msec) {
        mCommandPool.submit(
                new TypedRunnable() {
                    @Override
                    public int getType() {
                        return TYPE_COMMAND_SEEK_TO;
                    }

                    @Override
                    public void run() {
                        if (!mIsReleased.get() && (mPositionToSeek != msec)) {
                            mPositionToSeek = msec;
                            new RemoteCommand<Object, ResponseListener<Object>>() {
                                @Override
                                protected ResponseListenerFactory<Object, ResponseListener<Object>> getListenerFactory() {
                                    return ResponseListenerFactory.OBJECT_LISTENER_FACTORY;
                                }

                                @Override
                                protected void command(ResponseListener<Object> responseListener) {
                                    mLaunchObject.mediaControl.seek(msec, responseListener);
                                }

                                @Override
                                public void handleValue(Object value) {
                                    mPositionToSeek = -1;
                                    mPosition = msec;
                                }

                                @Override
                                public void handleError(ServiceCommandError error) {
                                    mPositionToSeek = -1;
                                    notifyError(error);
                                }
                            }.asyncAwait(TimeUnit.MINUTES.toMillis(1));
                        }
                    }
                }
        );
    }

    /**
     * Returns the cached value; when it is 0 or below it also queues a fetch, so this call still
     * returns the old value. Example: the first call returns 0 and queues updateDuration; once the
     * device answers 120000, later calls return 120000.
     */
    public int getDuration() {
        final int duration = mDuration;
        if (duration <= 0) {
            updateDuration();
        }
        return duration;
    }

    public void updateDuration() {
        mCommandPool.submit(
                new TypedRunnable() {
                    @Override
                    public int getType() {
                        return TYPE_COMMAND_UPDATE_DURATION;
                    }

                    @Override
                    public void run() {
                        // Names the pool's worker thread, which is the thread running this task.
                        Thread.currentThread().setName(mThreadName);
                        if (!mIsReleased.get()) {
                            new RemoteCommand<Long, MediaControl.DurationListener>() {
                                @Override
                                protected ResponseListenerFactory<Long, MediaControl.DurationListener> getListenerFactory() {
                                    return ResponseListenerFactory.DURATION_LISTENER_FACTORY;
                                }

                                @Override
                                protected void command(MediaControl.DurationListener durationListener) {
                                    mLaunchObject.mediaControl.getDuration(durationListener);
                                }

                                @Override
                                public void handleValue(Long value) {
                                    // A null or non-positive answer leaves the previous duration
                                    // in place.
                                    final int duration = (value != null) ? value.intValue() : -1;
                                    if (duration > 0) {
                                        mDuration = duration;
                                    }
                                }

                                @Override
                                public void handleError(ServiceCommandError error) {
                                    notifyError(error);
                                }
                            }.async();
                        }
                    }
                }
        );
    }

    /**
     * A pending seek target wins over the last polled position. Example: mPosition 10000 with
     * mPositionToSeek 45000 returns 45000; after the seek succeeds both fields give 45000.
     */
    public int getPosition() {
        final int position = mPosition;
        final int positionToSeek = mPositionToSeek;
        return (positionToSeek == -1) ? position : positionToSeek;
    }

    /**
     * Called by the poll thread every half interval.
     */
    public void updatePosition() {
        mCommandPool.submit(
                new TypedRunnable() {
                    @Override
                    public int getType() {
                        return TYPE_COMMAND_UPDATE_POSITION;
                    }

                    @Override
                    public void run() {
                        if (!mIsReleased.get()) {
                            new RemoteCommand<Long, MediaControl.PositionListener>() {
                                @Override
                                protected ResponseListenerFactory<Long, MediaControl.PositionListener> getListenerFactory() {
                                    return ResponseListenerFactory.POSITION_LISTENER_FACTORY;
                                }

                                @Override
                                protected void command(MediaControl.PositionListener positionListener) {
                                    mLaunchObject.mediaControl.getPosition(positionListener);
                                }

                                @Override
                                public void handleValue(Long value) {
                                    final int position = (value != null) ? value.intValue() : -1;
                                    //Если нет нативной поддержки обратных вызовов об изменении состояния, эмулируем их на основе изменения позиции воспроизведения
                                    if (!mHasStateSubscription && (mPosition > 0)) {
                                        // mPosition here still holds the previous poll's value;
                                        // reaching the duration exactly is treated as the end of
                                        // playback.
                                        if (mPosition == mDuration) {
                                            onSuccess(MediaControl.PlayStateStatus.Finished);
                                        } else {
                                            final double time = System.currentTimeMillis();
                                            // Comparisons run at most once per
                                            // POSITION_CHECK_INTERVAL. Example: last check at
                                            // t=10000 with position 5000; a poll at t=11200 still
                                            // reading 5000 while Playing reports Paused, and a
                                            // later reading of 6000 while Paused reports Playing.
                                            if ((time - mLastPositionCheckTime) > POSITION_CHECK_INTERVAL) {
                                                mLastPositionCheckTime = time;
                                                if ((mLastCheckedPosition == position) && (mPlayStateStatus == MediaControl.PlayStateStatus.Playing)) {
                                                    onSuccess(MediaControl.PlayStateStatus.Paused);
                                                } else if ((mLastCheckedPosition != position) && (mPlayStateStatus == MediaControl.PlayStateStatus.Paused)) {
                                                    onSuccess(MediaControl.PlayStateStatus.Playing);
                                                }
                                                mLastCheckedPosition = position;
                                            }
                                        }
                                    }
                                    // Stored after the emulation above has used the old value,
                                    // even when it is -1 from a null answer.
                                    mPosition = position;
                                }

                                @Override
                                public void handleError(ServiceCommandError error) {
                                    notifyError(error);
                                }
                            }.async();
                        }
                    }
                }
        );
    }

    /**
     * Reads only the cached state, without a remote call.
     */
    public boolean isPlaying() {
        return ((mPlayStateStatus == MediaControl.PlayStateStatus.Playing));
    }

    public boolean isPausedOrBuffering() {
        return ((mPlayStateStatus == MediaControl.PlayStateStatus.Paused)
                || (mPlayStateStatus == MediaControl.PlayStateStatus.Buffering));
    }
}
