/*
 * Abstract base for a media player adapter. It keeps the playback parameters passed to init,
 * tracks the starting, prepared and buffering state under one shared lock, and hands player events
 * to registered listeners on one background callback thread. init stores the parameters and calls
 * startInit. That asks the subclass to initialize, then startPrepare starts a worker thread that
 * optionally runs DRM initialization and URL binding before calling the subclass's prepare.
 * Subclasses report player events through the process* methods. Public controls act at once when
 * prepared; otherwise they record a deferred start and seek position, which afterPrepareInner
 * later applies.
 */
package ru.valvonex.framework.media.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import ru.valvonex.framework.media.ExceptionPlayerError;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.drm.DrmInitializer;
import ru.valvonex.framework.media.drm.DrmInitializerTask;
import ru.valvonex.framework.media.drm.UrlBinder;
import ru.valvonex.framework.media.drm.UrlBinderTask;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.model.exception.ExceptionManager;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.MediaUtils;

public abstract class BaseMediaAdapter implements Handler.Callback, MediaAdapter {

    /**
     * Single-thread executor, so listener callbacks run one at a time, in the order they were
     * queued, and never on the thread that reported the event.
     */
    private final ExecutorService VIDEO_CALLBACK_THREAD_EXECUTOR;

    /**
     * Volatile so each notify* method sees the latest listener set from any thread. Each queued
     * task checks that the captured listener is still the current one, so an event is dropped if
     * the listener was replaced or cleared before the task ran.
     */
    private volatile MediaPlayerProxy.OnStartPreparingListener mOnStartPreparingListener;
    private volatile MediaPlayerProxy.OnPreparedListener mOnPreparedListener;
    private volatile MediaPlayerProxy.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private volatile MediaPlayerProxy.OnCompletionListener mOnCompletionListener;
    private volatile MediaPlayerProxy.OnErrorListener mOnErrorListener;
    private volatile MediaPlayerProxy.BufferingListener mBufferingListener;
    private volatile MediaPlayerProxy.PlaybackListener mPlaybackListener;
    private volatile MediaPlayerProxy.SeekListener mSeekListener;

    // Передается в init
    private volatile int mToken;
    /**
     * -1 means no application version is set; uninit restores this value.
     */
    private volatile int mAppVersion;
    private volatile VersionInfo mVersionInfo;
    private volatile String mSession;
    private volatile int mContentId;
    private volatile MediaFile mMediaFile;
    private volatile VideoUrl mVideoUrl;


    /**
     * mIsStarting is true from startPrepare until processPrepared or a reset by done. mIsPrepared
     * gates every public control and getter, which fall back to deferred or default values while
     * it is false.
     */
    protected volatile boolean mIsStarting = false;
    protected volatile boolean mIsBuffering = false;
    protected volatile boolean mIsPrepared = false;

    /**
     * Starts at -1 so the first buffering update is always reported, even at 0%; done resets it to
     * -1 for the next playback.
     */
    private volatile int mBufferingPercent;

    /**
     * Reset to 0, 0 and -1 by done and read through the overridable *Inner getters; protected so
     * subclasses can fill them in.
     */
    protected volatile int mVideoWidth;
    protected volatile int mVideoHeight;
    protected volatile int mDuration;

    /**
     * Bound to the looper given to the constructor, with this adapter as its callback, so posted
     * messages reach handleMessage on that looper's thread.
     */
    protected final Handler mMessageHandler;

    /**
     * Guards state changes and the subclass *Inner calls. process* methods queue notifications
     * while holding it, so callbacks are queued in the same order as the state changes. Java
     * monitors are reentrant, so the nested synchronized blocks (for example done inside
     * startPrepare) do not deadlock.
     */
    protected final Object mLock = new Object();


    public BaseMediaAdapter(Looper looper) {
        VIDEO_CALLBACK_THREAD_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("VIDEO_CALLBACK_THREAD_EXECUTOR"));
        mOnStartPreparingListener = null;
        mOnPreparedListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnErrorListener = null;
        mBufferingListener = null;
        mPlaybackListener = null;
        mSeekListener = null;
        mToken = 0;
        mAppVersion = -1;
        mVersionInfo = null;
        mSession = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        mNeedToStartAfterPrepare = false;
        mPositionToSeekAfterPrepare = -1;
        mIsStarting = false;
        mIsBuffering = false;
        mIsPrepared = false;
        mBufferingPercent = -1;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mDuration = -1;
        mMessageHandler = new Handler(looper, this);
    }

    /**
     * Takes a pooled Message, fills it in and posts it to mMessageHandler; the shorter overloads
     * pass 0 or null for the fields they omit.
     */
    protected void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mMessageHandler.sendMessage(msg);
    }

    protected void sendMessage(int what, int arg1) {
        sendMessage(what, arg1, 0, null);
    }

    protected void sendMessage(int what, int arg1, int arg2) {
        sendMessage(what, arg1, arg2, null);
    }

    protected void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    protected void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

    /**
     * Reports every message as unhandled; subclasses override this to handle the codes they post
     * with sendMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * All notify* methods follow one pattern: read the volatile listener once, capture the current
     * token, and queue a task. The listener therefore receives the token of the playback during
     * which the event happened, even if init changes mToken before the task runs.
     */
    private void notifyStartPreparing() {
        final MediaPlayerProxy.OnStartPreparingListener listener = mOnStartPreparingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnStartPreparingListener) {
                        listener.onStartPreparing(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }

    private void notifyPrepared() {
        final MediaPlayerProxy.OnPreparedListener listener = mOnPreparedListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnPreparedListener) {
                        listener.onPrepared(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }

    private void notifyBufferingUpdate(final int percent) {
        final MediaPlayerProxy.OnBufferingUpdateListener listener = mOnBufferingUpdateListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnBufferingUpdateListener) {
                        listener.onBufferingUpdate(BaseMediaAdapter.this, token, percent);
                    }
                }
            });
        }
    }

    private void notifyCompletion() {
        final MediaPlayerProxy.OnCompletionListener listener = mOnCompletionListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mOnCompletionListener) {
                        listener.onCompletion(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }

    /**
     * Unlike the other notify methods it returns whether a callback was queued: true when an error
     * listener was registered, false when the error went nowhere.
     */
    protected boolean notifyError(final PlayerError error) {
        final MediaPlayerProxy.OnErrorListener onErrorListener = mOnErrorListener;
        if (onErrorListener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener == mOnErrorListener) {
                        onErrorListener.onError(BaseMediaAdapter.this, token, error);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    private void notifyBufferingStart() {
        final MediaPlayerProxy.BufferingListener listener = mBufferingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mBufferingListener) {
                        listener.onBufferingStart(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }

    private void notifyBufferingEnd() {
        final MediaPlayerProxy.BufferingListener listener = mBufferingListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mBufferingListener) {
                        listener.onBufferingEnd(BaseMediaAdapter.this, token);
                    }
                }
            });
        }
    }

    /**
     * A negative startPosition means no explicit start point. The current position is then read
     * instead, so afterPrepareInner's processPlay(-1) after a plain start() reports where playback
     * actually begins.
     */
    private void notifyPlay(int startPosition) {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = (startPosition >= 0) ? startPosition : getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onPlay(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }

    /**
     * The position is read when the event is queued, not when the listener runs, so it reflects
     * the moment of the pause.
     */
    private void notifyPause() {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onPause(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }

    private void notifyResume() {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onResume(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }

    /**
     * isComplete separates a natural end of playback (processCompletion) from an explicit stop
     * (processStop from done).
     */
    private void notifyStop(final int position, final boolean isComplete) {
        final MediaPlayerProxy.PlaybackListener listener = mPlaybackListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mPlaybackListener) {
                        listener.onStop(BaseMediaAdapter.this, token, position, isComplete);
                    }
                }
            });
        }
    }

    private void notifySeekStart(final int seekPosition) {
        final MediaPlayerProxy.SeekListener listener = mSeekListener;
        if (listener != null) {
            final int token = mToken;
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mSeekListener) {
                        listener.onSeekStart(BaseMediaAdapter.this, token, seekPosition);
                    }
                }
            });
        }
    }

    private void notifySeekComplete() {
        final MediaPlayerProxy.SeekListener listener = mSeekListener;
        if (listener != null) {
            final int token = mToken;
            final int position = getCurrentPosition();
            VIDEO_CALLBACK_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (listener == mSeekListener) {
                        listener.onSeekComplete(BaseMediaAdapter.this, token, position);
                    }
                }
            });
        }
    }

    /**
     * Passing null unregisters the listener. The change also cancels callbacks already queued for
     * the old listener, because of the identity check in each task.
     */
    @Override
    public void setOnStartPreparingListener(MediaPlayerProxy.OnStartPreparingListener onStartPreparingListener) {
        mOnStartPreparingListener = onStartPreparingListener;
    }

    @Override
    public void setOnPreparedListener(MediaPlayerProxy.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayerProxy.OnBufferingUpdateListener onBufferingUpdateListener) {
        mOnBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayerProxy.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(MediaPlayerProxy.OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    @Override
    public void setBufferingListener(MediaPlayerProxy.BufferingListener bufferingListener) {
        mBufferingListener = bufferingListener;
    }

    @Override
    public void setPlaybackListener(MediaPlayerProxy.PlaybackListener playbackListener) {
        mPlaybackListener = playbackListener;
    }

    @Override
    public void setSeekListener(MediaPlayerProxy.SeekListener seekListener) {
        mSeekListener = seekListener;
    }

    /**
     * Stores the parameters before startInit reads them. A false result from startInit clears them
     * again through uninit. A true result only means preparation has started; the worker thread
     * may still fail and report it through the error listener.
     */
    @Override
    public void init(int token, int appVersion, @NonNull VersionInfo versionInfo, String session, int contentId, @NonNull MediaFile mediaFile,
                     @NonNull VideoUrl videoUrl, @Nullable String initData) {
        mToken = token;
        mAppVersion = appVersion;
        mVersionInfo = versionInfo;
        mSession = session;
        mContentId = contentId;
        mMediaFile = mediaFile;
        mVideoUrl = videoUrl;
        if (!startInit(initData)) {
            uninit();
        }
    }

    /**
     * done(false) makes a playing player report onStop at its current position and stop before the
     * subclass cleanup in doneInner.
     */
    @Override
    public void stop() {
        done(false);
    }

    protected final int getToken() {
        return mToken;
    }

    protected final int getAppVersion() {
        return mAppVersion;
    }

    protected final VersionInfo getVersionInfo() {
        return mVersionInfo;
    }

    protected final String getSession() {
        return mSession;
    }

    protected final int getContentId() {
        return mContentId;
    }

    protected final MediaFile getMediaFile() {
        return mMediaFile;
    }

    protected final VideoUrl getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * Resets all per-playback state under mLock. When skipStop is false and the player is not
     * released and is playing, it reports a non-complete stop at the current position and then
     * calls stopInner. doneInner is called in every case. Failure paths pass true, so they never
     * emit a stop event.
     */
    private void done(boolean skipStop) {
        synchronized(mLock) {
            mIsStarting = false;
            mIsPrepared = false;
            mIsBuffering = false;
            mBufferingPercent = -1;
            mVideoWidth = 0;
            mVideoHeight = 0;
            mDuration = -1;
            if (!skipStop && !isReleased() && isPlayingInner()) {
                processStop(getCurrentPositionInner());
                stopInner();
            }
            doneInner();
        }
    }

    /**
     * Clears the values set by init, lets the subclass undo its initInner work, and then resets
     * state through done(true) without a stop event.
     */
    private void uninit() {
        mToken = 0;
        mAppVersion = -1;
        mVersionInfo = null;
        mContentId = 0;
        mMediaFile = null;
        mVideoUrl = null;
        uninitInner();
        done(true);
    }

    /**
     * Needs a non-empty URL. Otherwise it returns false and init falls back to uninit. The view
     * from getView must exist, because its Context is used for initialization; Assert throws if it
     * is null. It returns true only when both initInner and startPrepare succeed.
     */
    private boolean startInit(String initData) {
        boolean result = false;
        final VideoUrl videoUrl = mVideoUrl;
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.url)) {
            final View view = getView();
            Assert.assertNotNull("view == null : 4028818A54528A4B0154528EBD6B0011", view);
            final Context context = view.getContext();
            if (initInner(context, initData)) {
                result = startPrepare(context);
            }
        }
        return result;
    }

    /**
     * Runs the preparation sequence for the current URL. Under mLock it resets the previous state
     * and asks the subclass to create its player. Then a worker thread runs the slow steps: DRM
     * initialization, URL binding and the subclass's prepare. Each stage checks isReleased, so a
     * release during the work ends it through done(true).
     */
    protected boolean startPrepare(final Context context) {
        boolean result = false;
        final VideoUrl videoUrl = mVideoUrl;
        if (videoUrl != null && !TextUtils.isEmpty(videoUrl.url)) {
            // Deferred start and seek requests from an earlier playback are cleared so they do not
            // carry over. Calls to start or seekTo made after this point, before preparation ends,
            // are recorded again.
            resetNeedToStartAfterPrepare();
            resetPositionToSeekAfterPrepare();
            MediaUtils.pauseExternalMusic(context);
            // Captured before the thread starts, so the worker uses the values current at this
            // call even if init runs again meanwhile.
            final int appVersion = mAppVersion;
            final String session = mSession;
            synchronized(mLock) {
                // Clears the state of any earlier playback without a stop event, before
                // mIsStarting marks this one as in progress.
                done(true);
                mIsStarting = true;
                if (!initPlayer(context)) {
                    mIsStarting = false;
                    result = true;
                } else {
                    // initPlayer succeeded, so the player must not be released here;
                    // afterInitPlayer is a subclass hook that runs still under mLock.
                    Assert.assertTrue(!isReleased());
                    afterInitPlayer(context);
                    // Runs on its own thread so the DRM and URL binding tasks do not block the
                    // caller.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isReleased()) {
                                done(true);
                            } else {
                                final String imei = getDeviceId(context, BaseConstants.sBaseAppVersion);
                                final DrmInitializer drmInitializer = getDrmInitializer(context);
                                // A null DrmInitializer skips DRM entirely. A non-null error from
                                // the task ends preparation: it is reported and the state is
                                // reset.
                                final PlayerError drmInitializerError = (drmInitializer != null) ? DrmInitializerTask.initDrm(appVersion, session, videoUrl.url, imei, drmInitializer) : null;
                                if (drmInitializerError != null) {
                                    processPlayerError(drmInitializerError);
                                    done(true);
                                } else if (isReleased()) {
                                    done(true);
                                } else {
                                    // Local files skip URL binding; for remote URLs, a null binder
                                    // also skips it.
                                    final UrlBinder urlBinder = !videoUrl.isLocal() ? getUrlBinder(context) : null;
                                    final PlayerError urlBinderError = (urlBinder != null) ? UrlBinderTask.bindUrl(appVersion, session, videoUrl.url, imei, urlBinder) : null;
                                    if (urlBinderError != null) {
                                        processPlayerError(urlBinderError);
                                        done(true);
                                    } else {
                                        // The last release check and prepare run together under
                                        // mLock, so no other holder of the lock can change the
                                        // state between them.
                                        synchronized(mLock) {
                                            if (isReleased()) {
                                                done(true);
                                            } else {
                                                processStartPreparing();
                                                PlayerError error = null;
                                                try {
                                                    // prepare returns null on success and an error
                                                    // otherwise. A thrown exception is reported through
                                                    // processPlayerException, and the method returns at
                                                    // once because nothing is left to do.
                                                    error = prepare(context);
                                                } catch (Exception e) {
                                                    processPlayerException(e);
                                                    done(true);
                                                    return;
                                                }
                                                if (error != null) {
                                                    processPlayerError(error);
                                                    done(true);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }, "BaseMediaAdapter_startPrepare").start();
                    result = true;
                }
            }
        }
        return result;
    }

    protected void processStartPreparing() {
        Log.v(getTag(), "onStartPreparing");
        synchronized(mLock) {
            notifyStartPreparing();
        }
    }

    /**
     * Queues the prepared callback, then sets the flags and calls the afterPrepare hook, all under
     * mLock. Public controls therefore see mIsPrepared only once afterPrepare has run.
     */
    protected void processPrepared() {
        synchronized(mLock) {
            notifyPrepared();
            mIsStarting = false;
            mIsPrepared = true;
            afterPrepare();
        }
        Log.v(getTag(), "onPrepared");
    }

    /**
     * Repeated percentages are dropped. For example, updates of 40, 40 and 55 give two callbacks,
     * 40 and 55, and only those two are logged.
     */
    protected void processBufferingUpdate(int percent) {
        boolean processed = false;
        synchronized(mLock) {
            if (mBufferingPercent != percent) {
                mBufferingPercent = percent;
                notifyBufferingUpdate(percent);
                processed = true;
            }
        }
        if (processed) {
            Log.v(getTag(), "onBufferingUpdate - buffer %: " + percent);
        }
    }

    protected void processBufferingStart() {
        synchronized(mLock) {
            notifyBufferingStart();
        }
        Log.v(getTag(), "onBufferingStart");
    }

    protected void processBufferingEnd() {
        synchronized(mLock) {
            notifyBufferingEnd();
        }
        Log.v(getTag(), "onBufferingEnd");
    }

    protected void processPlay(int startPosition) {
        synchronized(mLock) {
            notifyPlay(startPosition);
        }
        Log.v(getTag(), "onPlay - startPosition msec: " + startPosition);
    }

    protected void processResume() {
        synchronized(mLock) {
            notifyResume();
        }
        Log.v(getTag(), "onResume");
    }

    protected void processPause() {
        synchronized(mLock) {
            notifyPause();
        }
        Log.v(getTag(), "onPause");
    }

    protected void processSeekStart(int seekPosition) {
        synchronized(mLock) {
            notifySeekStart(seekPosition);
        }
        Log.v(getTag(), "onSeekStart - seekPosition msec: " + seekPosition);
    }

    protected void processSeekComplete() {
        synchronized(mLock) {
            notifySeekComplete();
        }
        Log.v(getTag(), "onSeekComplete");
    }

    protected void processStop(int position) {
        synchronized(mLock) {
            notifyStop(position, false);
        }
        Log.v(getTag(), "onStop - position msec: " + position);
    }

    /**
     * A negative position means unknown, and the duration is reported instead. With -1 and a
     * duration of 120000, listeners get onStop(120000, complete = true) and then onCompletion.
     */
    protected void processCompletion(int position) {
        synchronized(mLock) {
            notifyStop((position >= 0) ? position : getDurationInner(), true);
            notifyCompletion();
        }
        Log.v(getTag(), "onCompletion - position msec: " + position);
    }

    /**
     * Uses the player's current position. Since it is non-negative, the stop event reports that
     * position rather than the duration.
     */
    protected void processCompletion() {
        synchronized(mLock) {
            processCompletion(getCurrentPositionInner());
        }
    }


    protected abstract void afterPrepare();

    protected abstract void doneInner();

    /**
     * Returning false tells startPrepare not to start the worker thread.
     */
    protected abstract boolean initPlayer(Context context);

    protected abstract String getTag();

    protected abstract String getDeviceId(Context context, int baseAppVersion);

    protected abstract DrmInitializer getDrmInitializer(Context context);

    protected abstract UrlBinder getUrlBinder(Context context);

    /**
     * Called on the worker thread under mLock; returns null on success or an error to report.
     * Thrown exceptions are handled by the caller.
     */
    protected abstract PlayerError prepare(Context context) throws Exception;

    protected abstract boolean isPlayingInner();

    protected abstract int getCurrentPositionInner();

    protected abstract void startInner();

    protected abstract void startInner(int startPosition);

    protected abstract boolean seekToInner(int seekPosition);

    protected abstract void pauseInner();

    protected abstract void stopInner();

    /**
     * Called by startInit before startPrepare. Returning false aborts init and leads to uninit.
     */
    protected abstract boolean initInner(Context context, String initData);

    protected void uninitInner() {}


    /**
     * Set when start is requested before preparation ends; afterPrepareInner reads and clears it.
     */
    private volatile boolean mNeedToStartAfterPrepare = false;

    protected boolean getNeedToStartAfterPrepare() {
        return mNeedToStartAfterPrepare;
    }

    protected void setNeedToStartAfterPrepare(boolean value) {
        mNeedToStartAfterPrepare = value;
    }

    protected final void resetNeedToStartAfterPrepare() {
        setNeedToStartAfterPrepare(false);
    }


    /**
     * -1 means no pending seek. getCurrentPosition also returns this value while not prepared.
     */
    private volatile int mPositionToSeekAfterPrepare = -1;

    protected int getPositionToSeekAfterPrepare() {
        return mPositionToSeekAfterPrepare;
    }

    protected void setPositionToSeekAfterPrepare(int value) {
        mPositionToSeekAfterPrepare = value;
    }

    protected final void resetPositionToSeekAfterPrepare() {
        setPositionToSeekAfterPrepare(-1);
    }

    protected void afterInitPlayer(Context context) {}

    /**
     * Intended to be called by subclasses once the player is ready. It reads and clears both
     * deferred values, seeks first and then starts. A seek start is reported only when no start
     * follows, because the play event carries the seek position instead. For example, start(5000)
     * before preparation leads to seekToInner(5000), startInner if the player is not already
     * playing, and processPlay(5000). A plain start() leads to processPlay(-1), which reports the
     * current position.
     */
    protected void afterPrepareInner(boolean playing) {
        final int seekPosition = getPositionToSeekAfterPrepare();
        final boolean needToStart = getNeedToStartAfterPrepare();
        resetNeedToStartAfterPrepare();
        resetPositionToSeekAfterPrepare();
        if (seekPosition >= 0) {
            if (seekToInner(seekPosition)) {
                if (!needToStart) {
                    processSeekStart(seekPosition);
                }
            }
        }
        if (needToStart) {
            if (!playing) {
                startInner();
            }
            processPlay(seekPosition);
        }
    }

    /**
     * The three *Inner getters return the stored fields; subclasses can override them to ask the
     * player directly.
     */
    protected int getVideoWidthInner() {
        return mVideoWidth;
    }

    protected int getVideoHeightInner() {
        return mVideoHeight;

    }

    protected int getDurationInner() {
        return mDuration;
    }

    /**
     * Logs the URL and the error, then hands the error to the error listener if one is registered.
     */
    protected void processPlayerError(PlayerError error) {
        final String errorMessage = "Unable to play content \"" + getVideoUrl() + "\" with error \"" + error + "\"";
        Log.e(getTag(), errorMessage);
        notifyError(error);
    }

    /**
     * Every exception is logged and turned into a PlayerError for the listener. IOExceptions are
     * treated as ordinary playback failures; other exceptions are also sent to ExceptionManager
     * with the app version and subsite id, or -1 when no VersionInfo is set.
     */
    protected void processPlayerException(Throwable e) {
        final String executorMessage = "Unable to play content \"" + getVideoUrl() + "\"";
        Log.e(getTag(), executorMessage, e);
        final PlayerError error = ExceptionPlayerError.get(e);
        notifyError(error);
        if (!(e instanceof IOException)) {
            final VersionInfo versionInfo = getVersionInfo();
            ExceptionManager.getInstance().handleException(e, getAppVersion(), versionInfo != null ? versionInfo.subsite_id : -1, executorMessage);
        }
    }


    /**
     * Returns 0 while released or not yet prepared, so callers never query an unprepared player.
     */
    @Override
    public int getVideoWidth() {
        synchronized(mLock) {
            return (!isReleased() && mIsPrepared) ? getVideoWidthInner() : 0;
        }
    }

    @Override
    public int getVideoHeight() {
        synchronized(mLock) {
            return (!isReleased() && mIsPrepared) ? getVideoHeightInner() : 0;
        }
    }

    /**
     * Returns -1 while released or not yet prepared, the same value done leaves in mDuration.
     */
    @Override
    public int getDuration() {
        return (!isReleased() && mIsPrepared) ? getDurationInner() : -1;
    }

    @Override
    public boolean isPlaying() {
        synchronized(mLock) {
            return !isReleased() && mIsPrepared && isPlayingInner();
        }
    }

    /**
     * Before preparation it returns the pending seek position, or -1 if none is set, so a
     * requested seek shows up as the position at once.
     */
    @Override
    public int getCurrentPosition() {
        synchronized(mLock) {
            return (!isReleased() && mIsPrepared) ? getCurrentPositionInner() : getPositionToSeekAfterPrepare();
        }
    }

    /**
     * When prepared, it clears any deferred start and starts only if the player is not already
     * playing. Otherwise it records the request, so afterPrepareInner starts playback once
     * preparation ends.
     */
    @Override
    public void start() {
        synchronized(mLock) {
            if (!isReleased() && mIsPrepared) {
                resetNeedToStartAfterPrepare();
                if (!isPlayingInner()) {
                    startInner();
                }
            } else {
                setNeedToStartAfterPrepare(true);
            }
        }
    }

    /**
     * When prepared and already playing, a start position turns into a seek. Before preparation
     * both the start and the position are deferred, and the position replaces any earlier pending
     * seek.
     */
    @Override
    public final void start(int startPosition) {
        synchronized(mLock) {
            if (!isReleased() && mIsPrepared) {
                resetNeedToStartAfterPrepare();
                resetPositionToSeekAfterPrepare();
                if (!isPlayingInner()) {
                    startInner(startPosition);
                } else {
                    seekToInner(startPosition);
                }
            } else {
                setNeedToStartAfterPrepare(true);
                setPositionToSeekAfterPrepare(startPosition);
            }
        }
    }

    /**
     * Always cancels a pending deferred start, so pausing before preparation ends stops autoplay;
     * a pending seek is kept. The pause event is reported only if the player was actually playing.
     */
    @Override
    public final void pause() {
        synchronized(mLock) {
            resetNeedToStartAfterPrepare();
            if (!isReleased() && mIsPrepared) {
                if (isPlayingInner()) {
                    pauseInner();
                    processPause();
                }
            }
        }
    }

    /**
     * Negative positions are ignored. The seek start is reported only when seekToInner accepts the
     * seek. Before preparation the position is stored, and a later call overwrites an earlier one.
     */
    @Override
    public final void seekTo(int seekPosition) {
        if (seekPosition >= 0) {
            synchronized(mLock) {
                if (!isReleased() && mIsPrepared) {
                    if (seekToInner(seekPosition)) {
                        processSeekStart(seekPosition);
                    }
                } else {
                    setPositionToSeekAfterPrepare(seekPosition);
                }
            }
        }
    }

    /**
     * Reports local playback; a subclass that plays on a remote device would override this.
     */
    @Override
    public boolean isRemote() {
        return false;
    }

}
