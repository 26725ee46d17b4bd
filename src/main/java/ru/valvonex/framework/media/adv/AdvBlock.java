/*
 * Plays one advertising block, a list of video or MRAID ads, and reports its progress to an
 * AdvBlockListener. loadAdv fetches the list on an AsyncTask through AdvLoader and attaches a
 * fresh AdvStatistics to each ad. start registers this object as the player's buffering,
 * completion and error listener, then plays at once or after loading finishes. play picks the ad
 * at mCurrentAdvIndex and sends it either to the media player or to a background MRAID init
 * thread. Completion, user close, player errors and missing files lead to playNext, which advances
 * the index and shrinks the remaining time budget until no ad is left or the budget runs out, and
 * then onFinishBlock fires. Most shared state is read and changed under the caller-supplied mLock.
 */
package ru.valvonex.framework.media.adv;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.b.a.b.d;
import com.b.a.i;
import com.b.a.j;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import junit.framework.Assert;

import ru.valvonex.framework.media.IVideoStatistics;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.base.ContentSettingsController;
import ru.valvonex.framework.media.base.MediaAdapterController;
import ru.valvonex.framework.media.base.MediaPlayerProxy;
import ru.valvonex.framework.media.base.UrlDataSizeGetter;
import ru.valvonex.framework.model.AdvProblemContext;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.AdvTimeoutParams;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.model.value.VideoUrl;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.MraidUtils;
import ru.valvonex.framework.utils.NetworkUtils;
import ru.valvonex.framework.utils.TokenizedEnum;

public class AdvBlock implements MediaPlayerProxy.OnBufferingUpdateListener, MediaPlayerProxy.OnCompletionListener, MediaPlayerProxy.OnErrorListener {

    /**
     * Position of the block relative to the content. getToken returns the constant's own name, for
     * example "MIDROLL", and getDefault returns null, so the enum has no fallback constant.
     */
    public enum Type implements TokenizedEnum<Type>{
        PREROLL,
        PAUSEROLL,
        MIDROLL,
        POSTROLL,
        POSTROLL_PAUSE;

        @Override
        public String getToken() {
            return name();
        }

        @Override
        public Type getDefault() {
            return null;
        }
    }

    /**
     * Слушатель событий рекламного блока.
     */
    public interface AdvBlockListener {

        /**
         * Вызывается при завершении рекламного ролика
         * возможно для одного рекламного блока может быть несколько рекламных роликов
         *
         * @param adv текущий рекламный ролик
         */
        void onEndAdv(Adv adv);

        /**
         * При старте рекламного ролика
         */
        void onStartAdv(Type type, Adv.AdvType advType);

        /**
         * При окончании блока
         */
        void onFinishBlock(Type type);
    }

    /**
     * Message texts for MRAID error reports. The first is a prefix followed by the HTTP response
     * code, giving for example "server return error: 404".
     */
    private static final String ERROR_MESSAGE_SERVER_RETURN_ERROR = "server return error: ";
    private static final String ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL = "failed_to_check_mraid_url";

    /**
     * The last nonzero time passed to tick. While an MRAID ad plays it also grows by one per tick.
     * getCurrentTime returns it.
     */
    private int mCurrentSec = 0;
    /**
     * Index into mAdvList.advs. It is volatile because load listeners and the MRAID thread read
     * it. Once it moves past the last ad, getCurrentAdv returns null, and play treats that as the
     * end of the block.
     */
    private volatile int mCurrentAdvIndex = 0;
    /**
     * Gate checked by play. stop clears it so no further ad starts, and start sets it again.
     */
    private volatile boolean mIsWork = true;
    private volatile boolean mIsStarted = false;
    private volatile boolean mIsLoading = false;
    /**
     * Set when playback is requested while loading is still running. onPostExecute consumes it and
     * then calls play.
     */
    private volatile boolean mPlayAfterLoad = false;
    private final ContentSettingsController mContentSettingsController;
    private final VideoFull mVideoFull;
    private final MediaAdapterController mMediaPlayer;
    private final i mMraidView;
    private final IVideoStatistics mStatistics;
    private final VersionInfo mVersionInfo;
    /**
     * Size reported by UrlDataSizeGetter for the current video. A value of 0 means the size is
     * unknown, and onBufferingUpdate then sends no kbs value.
     */
    private int mCurrentSize = 0;
    /**
     * Offset in seconds given to start. It is kept so that a play delayed until loading finishes
     * uses the same offset.
     */
    private int mTime = 0;
    /**
     * Start of the buffering measurement, set when the first ad finishes loading. It stays 0 until
     * then, which keeps onBufferingUpdate idle.
     */
    private long mBufferingStartTime = 0;
    private long mBufferingEndTime = 0;
    /**
     * Whole seconds spent preparing ads in this block so far. playNext subtracts it from
     * mTotalTimeout.
     */
    private int mTotalPrepareTime = 0;

    private final RpcAdvContextFactory mRpcAdvContextFactory;
    private final IAdvDatabase.Factory mDatabaseFactory;
    private final AdvProblemContext.AdvErrorListener mAdvErrorListener;

    /**
     * Both budgets are whole seconds, derived in the constructor.
     */
    private final int mTotalTimeout;
    private final int mAdvTimeout;

    /**
     * Handler bound to the main looper. Every change to the MRAID view's visibility and every
     * MRAID load goes through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Object mMraidInitLock = new Object();
    /**
     * The running MRAID init thread, or null. It is replaced only while mMraidInitLock is held.
     */
    private volatile Thread mMraidInitThread = null;

    private final int mVideoId;
    private final RpcContext mRpcContext;
    /**
     * Lock supplied by the caller, so any other object holding the same lock is serialised with
     * this block.
     */
    private final Object mLock;
    private Type mType;
    private String mCurrentVideoAdvUrl;
    private AdvBlockListener mListener = null;

    /**
     * Volatile because the loader's background thread writes it and the player and UI threads read
     * it.
     */
    private volatile AdvList mAdvList;

    public AdvBlock(final Object lock,
                    final ContentSettingsController contentSettingsController,
                    final MediaAdapterController mediaPlayer,
                    final i mraidView,
                    final VideoFull videoFull,
                    final int videoId,
                    final Type type,
                    final RpcContext rpcContext,
                    final VersionInfo versionInfo,
                    final IVideoStatistics statistics,
                    final RpcAdvContextFactory rpcAdvContextFactory,
                    final IAdvDatabase.Factory databaseFactory,
                    final AdvProblemContext.AdvErrorListener advErrorListener) {
        mLock = lock;
        mContentSettingsController = contentSettingsController;
        mMediaPlayer = mediaPlayer;
        mMraidView = mraidView;
        mVideoFull = videoFull;
        mVideoId = videoId;
        mType = type;
        mRpcContext = rpcContext;
        mVersionInfo = versionInfo;
        mStatistics = statistics;
        mRpcAdvContextFactory = rpcAdvContextFactory;
        mDatabaseFactory = databaseFactory;
        mAdvErrorListener = advErrorListener;

        // Integer division turns the raw values into whole seconds, so an adv_wait_time of 15500
        // becomes 15. This matches mTotalPrepareTime, which also counts whole seconds.
        final AdvTimeoutParams advTimeoutParams = VersionInfo.getAdvTimeoutParams(versionInfo);
        mTotalTimeout = advTimeoutParams.adv_wait_time / 1000;
        mAdvTimeout = advTimeoutParams.adv_show_wait_time / 1000;
    }

    public Type getType() {
        return mType;
    }

    public void setType(final Type type) {
        mType = type;
    }

    public int getCurrentTime() {
        return mCurrentSec;
    }

    public boolean isLoading(){
        return mIsLoading;
    }

    /**
     * Возвращает список рекламных роликов.
     */
    public AdvList getAdvList() {
        return mAdvList;
    }

    /**
     * Текущий индекс рекламного ролика в списке блока
     */
    public int getCurrentAdvIndex() {
        return mCurrentAdvIndex;
    }

    /**
     * Был ли блок запущен
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    /**
     * Возвращает текущий проигрываемый рекламный ролик.
     */
    public Adv getCurrentAdv() {
        // Returns null when no list is loaded or when the index is past the end, for example with
        // 2 ads and an index of 2. play and finishAdv rely on this null to detect the end of the
        // block.
        return mAdvList != null && mCurrentAdvIndex < mAdvList.advs.length ? mAdvList.advs[mCurrentAdvIndex] : null;
    }

    /**
     * A time of 0 keeps the previous mCurrentSec. The current ad's statistics receive every tick
     * unless the ad has no statistics or its type is NONE. An MRAID ad has no player clock, so it
     * adds one second per tick: three calls of tick(0) starting from 10 leave 13.
     */
    public void tick(final int time) {
        if (time != 0) {
            mCurrentSec = time;
        }
        synchronized (mLock) {
            final Adv adv = getCurrentAdv();
            if (adv != null && adv.advStatistics != null && adv.getType() != Adv.AdvType.NONE) {
                adv.advStatistics.tick(mRpcContext, mVideoFull, mVideoId, mType, adv, time);
                if (adv.getType() == Adv.AdvType.MRAID) {
                    mCurrentSec += 1;
                }
            }
        }
    }

    /**
     * Reports a click for the current ad together with the block type from the loaded list.
     * Nothing happens when there is no current ad.
     */
    public void click() {
        synchronized (mLock) {
            final Adv currentAdv = getCurrentAdv();
            if (currentAdv != null) {
                currentAdv.advStatistics.sendAdvClicked(mVideoId, mAdvList.blockType, currentAdv);
            }
        }
    }

    public void setOnFinishListener(final AdvBlockListener listener) {
        mListener = listener;
    }

    /**
     * Блокирует дальнейшую проигровку рекламного блока
     */
    public void stop() {
        // The flag changes under mLock, so it cannot flip in the middle of a play call that holds
        // the same lock.
        synchronized (mLock) { mIsWork = false; }
    }

    /**
     * Разблокировка после {@link #stop()}
     */
    public void start() {
        synchronized (mLock) { mIsWork = true; }
    }

    /**
     * Возвращает true, если идет загрузка и список рекламных роликов пуст
     */
    public boolean isEmpty() {
        // Returns true only while a load is running and nothing has been loaded yet. Once loading
        // ends it returns false, even for an empty list.
        return mIsLoading && (mAdvList == null || ArrayUtils.isEmpty(mAdvList.advs));
    }

    private void fireOnFinishBlock() {
        if (mListener != null) {
            mListener.onFinishBlock(mType);
        }
    }

    public void loadAdv() {
        loadAdv(false);
    }

    private void loadAdv(final boolean playAfter) {
        // OR-ing keeps an earlier play request alive when loadAdv() is later called with false.
        mPlayAfterLoad |= playAfter;
        // Allows only one load at a time. A second call made during loading only records its
        // playAfter flag.
        if (!mIsLoading) {
            mIsLoading = true;
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(final Void... params) {
                    // loadAdvSync blocks, which is why the loader runs inside doInBackground.
                    final AdvLoader loader = new AdvLoader(mVersionInfo, mRpcContext, mVideoId, mType, mVideoFull.pixelAudits,
                            mRpcAdvContextFactory, mDatabaseFactory, mAdvErrorListener);
                    try {
                        mAdvList = loader.loadAdvSync();
                        synchronized (mLock) {
                            // Every loaded ad gets its own AdvStatistics under mLock. tick, click,
                            // finishAdv and onCompletionUser read these statistics later.
                            for (int i = 0; i < mAdvList.advs.length; i++) {
                                mAdvList.advs[i].advStatistics = new AdvStatistics(mDatabaseFactory);
                            }
                        }
                    } catch (Exception e) {
                        // A failure is reported as VAST_BLOCK_RECEIVE_ERROR. Timeouts are reported
                        // but not written to the log.
                        mIsLoading = false;
                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.VAST_BLOCK_RECEIVE_ERROR, e.getMessage(), null, 0, 0, null);
                        if (!(e instanceof TimeoutException)) {
                            L.e(e);
                            L.eTag("ADV", e);
                        }
                    }
                    return 0;
                }

                @Override
                protected void onPostExecute(final Integer result) {
                    // Runs on the main thread whether or not loading succeeded. A pending play
                    // then uses the full mAdvTimeout and the saved mTime. If mAdvList is still
                    // null, play finds no ad and finishes the block immediately.
                    mIsLoading = false;
                    if (mPlayAfterLoad) {
                        mPlayAfterLoad = false;
                        play(mAdvTimeout, mTime, true);
                    }
                }
            }.execute();
        }
    }

    /**
     * Запустить проигрывание рекламного блока
     */
    public void start(final AdvBlockListener listener, final int time) {
        synchronized (mLock) {
            mListener = listener;
            mTime = time;
            mIsStarted = true;
            mIsWork = true;

            // This block becomes the player's buffering, completion and error listener, so player
            // events drive moving from ad to ad. The other five listeners are set to null for the
            // duration of the block.
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);

            mMediaPlayer.setOnStartPreparingListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setBufferingListener(null);
            mMediaPlayer.setPlaybackListener(null);
            mMediaPlayer.setSeekListener(null);

            // With no list yet, loading runs with playAfter true and play is deferred to
            // onPostExecute. Otherwise the block plays at once with the full per-ad timeout.
            if (mAdvList == null) {
                L.dTag("ADV", "Will be loading adv");
                loadAdv(true);
            } else {
                L.dTag("ADV", "Adv already loaded. Will be playing");
                play(mAdvTimeout, time, true);
            }
        }
    }

    /**
     * Chooses the same content source as playVideoAdv. mCurrentSize is reset to 0 first so a
     * previous ad's size cannot carry over, and the callback later stores the reported size.
     */
    private void calculateSize(final Adv adv) {
        final ContentSettingsController.ContentSource content = mContentSettingsController.select(mVersionInfo, adv.files, null, null, false);
        mCurrentSize = 0;
        if (content != null) {
            Assert.assertNotNull(content.MediaFile);
            UrlDataSizeGetter.getSize(content.MediaFile.url, new UrlDataSizeGetter.OnSizeListener() {
                @Override
                public void onSize(final int size) {
                    mCurrentSize = size;
                }
            });
        }
    }

    /**
     * Does nothing after stop. A timeout of zero or less, a missing ad, or a start time at or
     * after the ad's duration all finish the whole block. Otherwise the listener learns the ad
     * type before dispatch.
     */
    private void play(final int timeout, final int time, final boolean firstPlay) {
        synchronized (mLock) {
            if (mIsWork) {
                if (timeout <= 0) {
                    fireOnFinishBlock();
                    return;
                }

                final Adv adv = getCurrentAdv();
                if (adv == null || time >= adv.getDuration()) {
                    fireOnFinishBlock();
                    return;
                }

                final Adv.AdvType advType = adv.getType();
                mListener.onStartAdv(mType, advType);

                switch (advType) {
                    case VIDEO:
                        // firstPlay is true only for calls from start and onPostExecute. The
                        // budget therefore counts from the start of the block, while playNext
                        // passes false and keeps the prepare time accumulated so far.
                        if (firstPlay) {
                            calculateSize(adv);
                            mBufferingStartTime = 0;
                            mTotalPrepareTime = 0;
                        }
                        // The offset is converted from seconds to milliseconds, so 5 becomes 5000.
                        playVideoAdv(adv, time * 1000, timeout);
                        break;
                    case MRAID:
                        // Without an MRAID view the block ends here. With one, the media adapter
                        // is reset before the MRAID view opens.
                        if (mMraidView != null) {
                            mMediaPlayer.resetMediaAdapter();
                            playMraidAdv(adv);
                        } else {
                            fireOnFinishBlock();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Each following ad starts at offset 0 with whichever budget is smaller. For example, a total
     * of 30, 22 seconds already spent preparing and a per-ad budget of 10 give 8 seconds. Once 30
     * seconds have been spent, the timeout is 0 and play ends the block.
     */
    private void playNext() {
        mCurrentAdvIndex += 1;
        final int timeout = Math.min(mTotalTimeout - mTotalPrepareTime, mAdvTimeout);
        final int time = 0;
        play(timeout, time, false);
    }

    /**
     * Воспроизвести рекламный ролик.
     */
    private void playVideoAdv(final Adv adv, final int timeOffset, final int timeout) {
        // With no playable file, the error is reported and finishAdv moves on as if the ad had
        // completed.
        final ContentSettingsController.ContentSource content = mContentSettingsController.select(mVersionInfo, adv.files, null, null, false);
        if (content == null) {
            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, "no files loaded", adv.third_party_adv_xml_link, adv.order_id, adv.id, adv.adId);
            finishAdv();
            return;
        }

        Assert.assertNotNull(content.MediaFile);
        final VideoUrl videoUrl = content.MediaFile.makeVideoUrl(true);
        mMediaPlayer.play(0, mRpcContext.getAppVersion(), mVersionInfo, mRpcContext.session, 0, null, videoUrl, "", true, adv.duration, timeOffset, timeout, new MediaAdapterController.OnLoadListener() {

            // Initialised when the listener is created, so onLoad measures from the play call even
            // if onLoadStarted never fires.
            private long mPrepareStartTime = System.currentTimeMillis();

            @Override
            public void onLoadStarted() {
                mPrepareStartTime = System.currentTimeMillis();
            }

            @Override
            public void onLoad() {
                final long now = System.currentTimeMillis();
                // Only the first ad starts the buffering measurement that onBufferingUpdate
                // finishes.
                if (mCurrentAdvIndex == 0) {
                    mBufferingStartTime = System.currentTimeMillis();
                }
                // Adds whole seconds only, so a load that takes 2700 ms adds 2.
                mTotalPrepareTime += (now - mPrepareStartTime) / 1000;
            }
        });
        // Kept so that onError can report which URL failed.
        mCurrentVideoAdvUrl = videoUrl.url;
    }

    /**
     * Returns true only when NetworkUtils.handleConnection yields true. A null result counts as
     * failure. The response-code and exception handlers each report MRAID_PLAY_ERROR with the URL.
     */
    private boolean checkMraidUrl(final String mraidUrl) {
        final Boolean res = NetworkUtils.handleConnection(mraidUrl, null, new NetworkUtils.ConnectionHandler<Boolean>() {
            @Override
            public Boolean handleConnection(final HttpURLConnection connection) {
                return true;
            }
        }, new NetworkUtils.ResponseHandler() {

            @Override
            public void handleResponseCode(final int responseCode) {
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ERROR_MESSAGE_SERVER_RETURN_ERROR + responseCode, mraidUrl, 0, 0, null);
            }

            @Override
            public void handleException(final Exception e) {
                L.e(e);
                mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, e.getMessage(), mraidUrl, 0, 0, null);
            }
        });
        return res != null && res;
    }

    private void startMraidInitThread(final Adv adv) {
        final String mraidUrl = adv.mraidUrl;
        // Captured before the thread starts, so the prepare time includes the URL check as well as
        // page loading.
        final long prepareStartTime = System.currentTimeMillis();
        synchronized (mMraidInitLock) {
            mMraidInitThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The network check runs on this thread rather than the caller's. If the
                        // check fails, the error is reported and finishAdv moves on to the next
                        // ad.
                        if (checkMraidUrl(mraidUrl)) {
                           final j.e requestListener = new j.e() {

                                @Override
                                public void onReceivedAd(final i mraidView) {
                                }

                                @Override
                                public void onReceivedThirdPartyRequest(final i mraidView, final Map<String, String> params, final Map<String, String> data) {
                                }

                                @Override
                                public void onFailedToReceiveAd(final i mraidView, final Exception e) {
                                    // A null exception is reported with the message "unknown".
                                    final String message = e != null ? e.getMessage() : "unknown";
                                    mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, message, mraidUrl, 0, 0, null);
                                }
                            };
                            final j.d logListener = new j.d() {

                                @Override
                                public boolean onLogEvent(final i mraidView, final String log, final i.d level) {
                                    // Only Error-level log events are reported. Every event
                                    // returns false.
                                    if (level == i.d.Error) {
                                        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, log, mraidUrl, 0, 0, null);
                                    }
                                    return false;
                                }
                            };
                            final j.f richMediaListener = new j.f() {

                                @Override
                                public boolean onPlayVideo(final i mraidView, final String url) {
                                    return false;
                                }

                                @Override
                                public void onClose(final i mraidView) {
                                    // Passes itself so that closeMraid ignores a close coming from
                                    // a listener that is no longer installed.
                                    closeMraid(this);
                                }

                                @Override
                                public void onEventProcessed(final i mraidView, final String event) {
                                }

                                @Override
                                public void onLoaded(final i view, final d controller) {
                                    // Passes the script built by MraidUtils.createScript(adv) to
                                    // the controller. For the first ad it starts the buffering
                                    // measurement. It then adds the prepare seconds, sends start
                                    // statistics and marks the ad as loaded.
                                    controller.a(MraidUtils.createScript(adv));
                                    if (mCurrentAdvIndex == 0) {
                                        mBufferingStartTime = System.currentTimeMillis();
                                    }
                                    final long now = System.currentTimeMillis();
                                    mTotalPrepareTime += (now - prepareStartTime) / 1000;
                                    if (adv.advStatistics != null) {
                                        adv.advStatistics.sendAdvStart(mType, adv);
                                    }
                                    adv.mraidLoaded = true;
                                }

                                @Override
                                public void onResized(final i mraidView, final Rect rect) {
                                }

                                @Override
                                public void onExpanded(final i mraidView) {
                                }

                                @Override
                                public void onCollapsed(final i mraidView) {
                                }
                            };
                            openMraid(mraidUrl, requestListener, logListener, richMediaListener);
                        } else {
                            mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.MRAID_PLAY_ERROR, ERROR_MESSAGE_FAILED_TO_CHECK_MRAID_URL, mraidUrl, 0, 0, null);
                            finishAdv();
                        }
                    } finally {
                        // Clears the thread reference whether opening succeeded or failed.
                        synchronized (mMraidInitLock) {
                            mMraidInitThread = null;
                        }
                    }
                }
            }, "mraid_init_thread");
            mMraidInitThread.start();
        }
    }

    /**
     * Requests interruption of the running init thread and drops the reference to it.
     */
    private void stopMraidInitThread() {
        synchronized (mMraidInitLock) {
            if (mMraidInitThread != null) {
                mMraidInitThread.interrupt();
                mMraidInitThread = null;
            }
        }
    }

    private void showMraidView() {
        // Changes visibility directly when already on the main thread, and otherwise posts the
        // change to it. hideMraidView follows the same pattern.
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            mMraidView.setVisibility(View.VISIBLE);
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mMraidView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void hideMraidView() {
        if (Thread.currentThread() == mHandler.getLooper().getThread()) {
            L.dTag("MRAID", "Closing mraid adv");
            mMraidView.setVisibility(View.GONE);
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    L.dTag("MRAID", "Closing mraid adv");
                    mMraidView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * The listeners are installed under the mMraidView monitor, the same monitor closeMraid uses
     * for its check. Showing the view and loading the URL are posted to the main thread.
     */
    private void openMraid(final String mraidUrl, final j.e requestListener, final j.d logListener, final j.f richMediaListener) {
        synchronized (mMraidView) {
            mMraidView.setRequestListener(requestListener);
            mMraidView.setLogListener(logListener);
            mMraidView.setRichMediaListener(richMediaListener);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    showMraidView();
                    mMraidView.a(mraidUrl);
                }
            });
        }
    }

    private void closeMraid(final j.f richMediaListener) {
        synchronized (mMraidView) {
            // Acts only if this listener is still the installed one, so a late close from a
            // previous ad does nothing. The listeners are cleared before the hide and finishAdv
            // are posted.
            if (mMraidView.getRichMediaListener() == richMediaListener) {
                mMraidView.setRequestListener(null);
                mMraidView.setLogListener(null);
                mMraidView.setRichMediaListener(null);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        hideMraidView();
                        finishAdv();
                    }
                });
            }
        }
    }

    private void playMraidAdv(final Adv adv) {
        Assert.assertNotNull(mMraidView);
        L.dTag("MRAID", "Opening mraid adv");
        // Stopping the old thread and starting the new one happen under one hold of the lock. Java
        // monitors are reentrant, so the nested synchronized blocks inside those two methods do
        // not deadlock.
        synchronized (mMraidInitLock) {
            stopMraidInitThread();
            startMraidInitThread(adv);
        }
    }

    @Override
    public void onBufferingUpdate(@NonNull final MediaPlayerProxy mp, final int index, final int percent) {
        // Measured only once per block. For example, a size of 500000 over 2000 ms gives 250,
        // which is sent. A quotient below 1 is not sent.
        if (percent == 100 && mBufferingStartTime > 0 && mBufferingEndTime == 0) {
            mBufferingEndTime = System.currentTimeMillis();
            if (mCurrentSize > 0) {
                final int duration2 = (int) (mBufferingEndTime - mBufferingStartTime);
                if (duration2 > 0) {
                    final int kbs = mCurrentSize / duration2;
                    if (kbs > 0) {
                        mStatistics.sendKbs(mRpcContext, kbs);
                    }
                }
            }
        }
    }

    @Override
    public void onCompletion(@NonNull final MediaPlayerProxy mp, final int index) {
        // A finished video ad goes through the same path as a closed MRAID ad.
        finishAdv();
    }

    @Override
    public boolean onError(@Nullable final MediaPlayerProxy mp, final int action, @NonNull final PlayerError error) {
        L.ee("Error ocured while playing adv, play next add or finish block");
        L.ee("Error: ", error);
        String adId = null;
        // The IDs default to 0 and null when there is no current ad.
        int orderId = 0, advId = 0;
        final Adv adv = getCurrentAdv();
        if (adv != null) {
            orderId = adv.order_id;
            advId = adv.id;
            adId = adv.adId;
        }
        mAdvErrorListener.onAdvError(AdvProblemContext.AdvErrorType.PLAYER_ERROR, error.toString(), mCurrentVideoAdvUrl, orderId, advId, adId);
        // Moves straight to the next ad without onEndAdv or completion statistics. Returning true
        // reports the error as handled.
        playNext();
        return true;
    }

    /**
     * Common end of an ad. It notifies the listener, and only when mRpcContext is non-null does it
     * record completion statistics and store the current time for the ad in the database. It then
     * advances under mLock.
     */
    private void finishAdv() {
        synchronized (mLock) {
            final Adv currentAdvItem = getCurrentAdv();
            if (currentAdvItem != null) {
                if (mListener != null) {
                    mListener.onEndAdv(currentAdvItem);
                }
                if (mRpcContext != null) {
                    currentAdvItem.advStatistics.onVideoCompletion(mType, currentAdvItem);
                    final IAdvDatabase advDatabase = mDatabaseFactory.create();
                    advDatabase.updateAdvTime(currentAdvItem, System.currentTimeMillis());
                }
            }
            playNext();
        }
    }

    /**
     * The user closed the ad. For an MRAID ad the init thread is stopped and the view hidden.
     * Close statistics are recorded instead of completion statistics, onEndAdv is not called, and
     * the block then advances to the next ad.
     */
    public void onCompletionUser() {
        synchronized (mLock) {
            if (mRpcContext != null) {
                final Adv currentAdvItem = getCurrentAdv();
                if (currentAdvItem != null) {
                    if (currentAdvItem.getType() == Adv.AdvType.MRAID) {
                        stopMraidInitThread();
                        hideMraidView();
                    }
                    currentAdvItem.advStatistics.onVideoClose(currentAdvItem);
                }
            }
            playNext();
        }
    }
}
