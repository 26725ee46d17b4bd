/*
 * Turns presenter messages into background statistics and ad-tracking requests. handleMessage
 * unpacks each message's object or Bundle into final locals and wraps the actual send in a
 * SendAction. enqueueSendAction places that action in a SenderRunnable on a one-thread executor
 * whose priority queue orders runnables by priority and then by creation order. Each
 * SenderRunnable retries its actions and, when the device is offline, blocks on a shared condition
 * that the connection-available message signals. URL sends go through loadUrl, which first offers
 * the URL to handleAdriverUrl and otherwise issues a plain HTTP request; sendAdvEvent bypasses the
 * queue on a thread of its own.
 */
package ru.valvonex.framework.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.CookieProcessor;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;
import ru.valvonex.framework.utils.SingleCookieStore;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class StatisticsLayer implements Presenter.ModelLayerInterface {
    private static final String HTTP_PREFIX = "http://";
    private static final String HTTPS_PREFIX = "https://";

    /**
     * Each prefix is passed to loadTns with the matching suffix below and the message object: case
     * 6118 sends both start pairs in one action, and case 6122 sends the finish pair.
     */
    public static final String TNS_START1_VIDEO_PREV = "http://www.tns-counter.ru/V13a****example_site/ru/CP1251/tmsec=";
    public static final String TNS_START2_VIDEO_PREV = "http://www.tns-counter.ru/V13a****example_site/ru/CP1251/tmsec=";
    public static final String TNS_FINISH_VIDEO_PREF = "http://www.tns-counter.ru/V13a****example_site/ru/CP1251/tmsec=";

    public static final String TNS_START1_VIDEO_SUFF = "_player/";
    public static final String TNS_START2_VIDEO_SUFF = "_playstart/";
    public static final String TNS_FINISH_VIDEO_SUFF = "_playend/";

    // Таймаут для адвертайзинговых px-аудитов.
    private static final int PX_AUDIT_SEND_TIMEOUT = 10000;

    // Статистика отправляется в отдельном потоке.
    private static final Executor SENDER_EXECUTOR = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue(),
            new NamedThreadFactory("statistics layer executor"));

    public StatisticsLayer() {

    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }

    /**
     * Every handled case only enqueues work and returns at once, so any value needed later is
     * copied out of the Message first, because the Message may be reused after this method
     * returns.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean handleMessage(Message msg) {
        // Captured as a final local so the anonymous SendAction classes below can read it on the
        // sender thread.
        final Object obj = msg.obj;
        switch (msg.what) {
            // Wakes every SenderRunnable blocked in handleNoConnection. This case breaks and
            // reaches the final return false, so the message is still reported as not handled.
            case 1152:
                SenderRunnable.notifyConnectionAvailable();
                break;
            case 6117: {

                // The cast runs on the caller's thread, so an object of another type fails here
                // and not on the sender thread.
                final ContentStatisticsBlock statisticsBlock = (ContentStatisticsBlock) obj;
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        // Any exception thrown by this call reaches SenderRunnable.run, which
                        // counts it as a failed attempt and may retry the whole action.
                        BaseIviJsonRpc.getInstance(IviJsonRpc.class)
                                .contentWatched(statisticsBlock.RpcContext, statisticsBlock.JsonContext,
                                statisticsBlock.ContentId, statisticsBlock.IsRemote);
                        L.dTag("<statistics>", "sending content.watched");
                    }
                });
                return true;
            }
            case 6118: {
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        // Both start counters share one action, so if the second call throws, a
                        // retry repeats the first one as well.
                        loadTns(TNS_START1_VIDEO_PREV, obj, TNS_START1_VIDEO_SUFF);
                        loadTns(TNS_START2_VIDEO_PREV, obj, TNS_START2_VIDEO_SUFF);
                        L.dTag("<statistics>", "sending video start");
                    }
                });
                return true;
            }
            case 6122: {
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        loadTns(TNS_FINISH_VIDEO_PREF, obj, TNS_FINISH_VIDEO_SUFF);
                        L.dTag("<statistics>", "sending video finish");
                    }
                });
                return true;
            }
            case 6133: {
                // Bundle.getInt returns 0 and getString returns null for a missing key, so absent
                // extras are forwarded as those defaults.
                Bundle extra = msg.getData();
                final int contentid = extra.getInt("contentid");
                final String watchid = extra.getString("watchid");
                final int fromstart = extra.getInt("fromstart");
                final int seconds = extra.getInt("seconds");
                final String site = extra.getString("site");
                final String uid = extra.getString("uid");
                final String iviUid = extra.getString("iviuid");
                final int app_version = extra.getInt("app_version");

                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_CONTENT_TIME:", iviUid);
                        ExtStatisticMethods.loggerContentTime(contentid, watchid, fromstart, seconds, site, uid, iviUid, app_version);
                        L.dTag(1, "<statistics>",
                                "sending logger content time Seconds: ", seconds, " Current time: ", fromstart);
                    }
                });
                return true;
            }
            case 6136: {
                Bundle extra = msg.getData();
                final String contentid = extra.getString("watchid");
                final int start_id = extra.getInt("contentid");
                final String site = extra.getString("site");
                final int app_version = extra.getInt("app_version");
                final String uid = extra.getString("uid");
                final int speed = extra.getInt("speed");
                final String iviUid = extra.getString("iviuid");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_BANDWIDTH_SPEED:", iviUid);
                        ExtStatisticMethods.loggerBandwidthSpeed(contentid, start_id, site, app_version, uid, speed, iviUid);
                        L.dTag("<statistics>", "sending bandwidth speed");
                    }
                });
                return true;
            }
            case 6137: {
                Bundle extra = msg.getData();
                final int app_version = extra.getInt("app_version");
                final int start_id = extra.getInt("contentid");
                final String video_url = extra.getString("content_url");
                final String playerError = extra.getString("error_type");
                final String iviUid = extra.getString("iviuid");
                // Unlike the other int extras, this one names its default of 0 explicitly.
                final int errorId = extra.getInt("errorId", 0);
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_PROBLEM_PLAY:", iviUid);
                        ExtStatisticMethods.loggerProblemPlay(start_id, video_url, playerError, app_version, iviUid, errorId);
                        L.dTag("<statistics>", "sending problem play");
                    }
                });
                return true;
            }
            case 6138: {
                Bundle extra = msg.getData();
                final String watchid = extra.getString("watchid");
                final int fromstart = extra.getInt("fromstart");
                final int seconds = extra.getInt("seconds");
                final int duration = extra.getInt("duration");
                final String format_id = extra.getString("content_format");
                final int start_id = extra.getInt("contentid");
                final String site = extra.getString("site");
                final String screen_orientation = extra.getString("device");
                final String uid = extra.getString("uid");
                final String iviUid = extra.getString("iviuid");
                final int app_version = extra.getInt("app_version");

                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_START_LOADING_TIME:", iviUid);
                        ExtStatisticMethods.loggerStartLoadingTime(watchid, fromstart, duration, seconds, format_id, start_id,
                                site, screen_orientation, uid, app_version);
                        L.dTag("<statistics>", "sending start loading time");
                    }
                });
                return true;
            }
            case 6135: {
                Bundle data = msg.getData();
                final int contentid = data.getInt("contentid");
                final String watchid = data.getString("watchid");
                final int fromstart = data.getInt("fromstart");
                final String site = data.getString("site");
                final int seconds = data.getInt("seconds");
                final String uid = data.getString("uid");
                final String screen_orientation = data.getString("device");
                final String format_id = data.getString("content_format");
                final int duration = data.getInt("duration");
                final String iviUid = data.getString("iviuid");
                final int app_version = data.getInt("app_version");
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_CONTENT_BUFFERING:", iviUid);
                        ExtStatisticMethods.loggerBufferingTime(watchid, fromstart, seconds, duration, format_id,
                                contentid, site, screen_orientation, uid, app_version);
                        L.dTag(1, "<statistics>", "sending content buffering");
                    }
                });
                return true;
            }
            case 6139: {
                Bundle extra = msg.getData();
                final int contentid = extra.getInt("contentid");
                final String watchid = extra.getString("watchid");
                final int fromstart = extra.getInt("fromstart");
                final String site = extra.getString("site");
                final int seconds = extra.getInt("seconds");
                final int duration = extra.getInt("duration");
                final String uid = extra.getString("uid");
                final String screen_orientation = extra.getString("device");
                final String format_id = extra.getString("content_format");
                final String iviUid = extra.getString("iviuid");
                final int app_version = extra.getInt("app_version");

                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_SEEK_BUFFERING_TIME:", iviUid);
                        ExtStatisticMethods.loggerSeekWaitTime(watchid, fromstart, seconds, duration, format_id,
                                contentid, site, screen_orientation, uid, app_version);
                        L.dTag(1, "<statistics>", "sending after seek content buffering time");
                    }
                });
                return true;
            }
            case 6140: {
                Bundle extra = msg.getData();
                final int contentid = extra.getInt("contentid");
                final String watchid = extra.getString("watchid");
                final int fromstart = extra.getInt("fromstart");
                final int seconds = extra.getInt("seconds");
                final int duration = extra.getInt("duration");
                final String format_id = extra.getString("content_format");
                final String site = extra.getString("site");
                final String screen_orientation = extra.getString("device");
                final String uid = extra.getString("uid");
                final String iviUid = extra.getString("iviuid");
                final int app_version = extra.getInt("app_version");

                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        L.d("iviuid, SEND_LOGGER_SEEK_BUFFERING_TIME:", iviUid);
                        ExtStatisticMethods.loggerBufferingStart(watchid, fromstart, seconds, duration, format_id,
                                contentid, site, screen_orientation, uid, app_version);
                        L.dTag(1, "<statistics>", "sending after seek content buffering start");
                    }
                });
                return true;
            }
            case 6141: {
                // The message object must be an AdvProblemContext; it is passed to the logger
                // unchanged.
                final AdvProblemContext problemContext = (AdvProblemContext) obj;
                enqueueSendAction(new SenderRunnable.SendAction() {
                    @Override
                    public void send() throws Exception {
                        ExtStatisticMethods.loggerProblemAdv(problemContext);
                        L.dTag("<statistics>", "sending problem adv");
                    }
                });
                return true;
            }
            case 6129: {
                final String[] urls = (String[]) ((String[]) obj);
                // arg1 only appears in the debug log line and is not part of the request.
                final int auditValue = msg.arg1;

                // An empty array is consumed without enqueueing anything.
                if (ArrayUtils.isEmpty(urls)) {
                    return true;
                }
                final List<SenderRunnable.SendAction> sendActions = new ArrayList<>();
                for (String url : urls) {
                    // Blank entries are skipped, so the number of actions can be smaller than the
                    // array length.
                    if (!TextUtils.isEmpty(url)) {
                        String trimmedUrl = url.trim();
                        if (!trimmedUrl.startsWith("http://") && !trimmedUrl.startsWith("https://")) {
                            trimmedUrl = "http://" + trimmedUrl;
                        }
                        // A fresh final copy is taken on each pass, so each action captures its
                        // own URL and not the loop variable.
                        final String auditUrl = trimmedUrl;
                        final SenderRunnable.SendAction sendAction = new SenderRunnable.SendAction() {
                            @Override
                            public void send() throws Exception {
                                // Uses a 10-second connect timeout and a 10-second read timeout. A
                                // non-200 status is only logged and does not throw, so only
                                // connection or I/O errors lead to a retry.
                                loadUrl(auditUrl, PX_AUDIT_SEND_TIMEOUT);
                                L.dTag("<statistics>", "sending px audit ", auditValue, " ", auditUrl);
                            }
                        };

                        sendActions.add(sendAction);
                    }
                }

                // If every entry was blank, nothing is enqueued.
                if (!sendActions.isEmpty()) {
                    final SenderRunnable.SendAction[] arr =
                            sendActions.toArray(new SenderRunnable.SendAction[sendActions.size()]);
                    // All audit URLs share one runnable with HIGH priority, so they run one after
                    // another ahead of queued LOW statistics, and each URL gets up to three
                    // attempts.
                    enqueueSendAction(SenderRunnable.Priority.HIGH,
                            SenderRunnable.PX_AUDIT_SEND_ATTEMPTS,
                            arr);
                }
                return true;
            }
            // These two codes are acknowledged as handled without sending anything.
            case 6123:
            case 6124:
                return true;
        }
        // Any other code is reported as not handled.
        return false;
    }

    /**
     * Uses LOW priority and DEFAULT_STATISTICS_SEND_ATTEMPTS (2). The executor has one worker, so
     * a runnable submitted while the worker is idle starts right away. Otherwise it waits in the
     * PriorityBlockingQueue, which needs SenderRunnable to be Comparable.
     */
    private static void enqueueSendAction(SenderRunnable.SendAction sendAction) {
        SENDER_EXECUTOR.execute(new SenderRunnable(sendAction));
    }

    private static void enqueueSendAction(
            SenderRunnable.Priority priority,
            int attempts,
            SenderRunnable.SendAction... sendActions) {

        SENDER_EXECUTOR.execute(new SenderRunnable(priority, attempts, sendActions));
    }

    /**
     * An immutable holder for the JSON context and content id that a message carries in msg.obj to
     * the sender thread.
     */
    protected static class BaseStatisticsBlock {
        public final JSONObject JsonContext;
        public final long ContentId;

        protected BaseStatisticsBlock(JSONObject context, long contentId) {
            JsonContext = context;
            ContentId = contentId;
        }
    }

    /**
     * The payload that case 6117 expects; every field is forwarded to the contentWatched RPC call.
     */
    public static class ContentStatisticsBlock extends BaseStatisticsBlock {
        public final RpcContext RpcContext;
        public final boolean IsRemote;

        public ContentStatisticsBlock(RpcContext rpcContext, JSONObject context, long contentId, boolean isRemote) {
            super(context, contentId);
            RpcContext = rpcContext;
            IsRemote = isRemote;
        }
    }

    /**
     * Adds an advertising video id to the base fields.
     */
    public static final class AdvStatisticsBlock extends BaseStatisticsBlock {
        public final int AdvVideoId;

        public AdvStatisticsBlock(JSONObject context, long contentId, int advVideoId) {
            super(context, contentId);
            AdvVideoId = advVideoId;
        }
    }

    /**
     * Runs its actions in order on the sender thread. It retries each action up to mSendAttempts
     * times and drops whatever is left once the runnable is older than SENDER_LIFETIME.
     */
    public static class SenderRunnable implements Comparable<SenderRunnable>, Runnable {
        private static final long CHECK_CONNECTION_INTERVAL = 60 * 60 * 1000;   // 1 HOUR
        /**
         * Measured from construction, so time spent waiting in the queue or blocked offline counts
         * toward the hour.
         */
        private static final long SENDER_LIFETIME = 60 * 60 * 1000;

        public static final int DEFAULT_STATISTICS_SEND_ATTEMPTS = 2;
        public static final int PX_AUDIT_SEND_ATTEMPTS = 3;

        /**
         * Shared by every instance, so one notifyConnectionAvailable call releases all runnables
         * waiting for the network.
         */
        private static final ReentrantLock WAIT_LOCK = new ReentrantLock();
        private static final Condition NETWORK_AVAILABLE_CONDITION = WAIT_LOCK.newCondition();

        /**
         * The lock must be held to signal the condition; the finally block releases it even if
         * signalAll throws.
         */
        public static void notifyConnectionAvailable() {
            try {
                WAIT_LOCK.lock();
                NETWORK_AVAILABLE_CONDITION.signalAll();
            } finally {
                WAIT_LOCK.unlock();
            }
        }

        /**
         * Gives each runnable a rising sequence number, so runnables of the same priority leave
         * the queue in creation order.
         */
        private static final AtomicInteger ID_GENERATOR = new AtomicInteger(0);

        /**
         * A lower numeric value runs first. Each level owns a band of 100000000 values, and the
         * sequence id is added on top, which keeps levels apart while the id stays below the band
         * size.
         */
        public enum Priority {
            LOW(2),
            NORMAL(1),
            HIGH(0);

            private static final int PRIORITY_WINDOW_SIZE = 100000000;

            public final int Base;

            /**
             * For example, NORMAL gets Base 1 * 100000000 = 100000000.
             */
            private Priority(int base) {
                Base = base * PRIORITY_WINDOW_SIZE;
            }
        }

        public interface SendAction {
            void send() throws Exception;
        }

        private final SendAction[] mSendActions;
        private final long mCreationTime;
        private final int mPriorityValue;
        private final int mSendAttempts;

        /**
         * Defaults to LOW priority and two attempts per action.
         */
        public SenderRunnable(SendAction... sendActions) {
            this(Priority.LOW, DEFAULT_STATISTICS_SEND_ATTEMPTS, sendActions);
        }

        public SenderRunnable(Priority priority, SendAction... sendActions) {
            this(priority, DEFAULT_STATISTICS_SEND_ATTEMPTS, sendActions);
        }

        public SenderRunnable(Priority priority, int sendAttempts, SendAction... sendActions) {
            // For example, a HIGH runnable created seventh gets 0 + 7 = 7, and a LOW one created
            // third gets 200000000 + 3 = 200000003, so compareTo returns a negative value and the
            // HIGH runnable is taken first.
            mPriorityValue = priority.Base + ID_GENERATOR.incrementAndGet();
            mSendAttempts = sendAttempts;
            mCreationTime = System.currentTimeMillis();
            mSendActions = sendActions;
        }

        boolean lifeTimeExpired() {
            return System.currentTimeMillis() - mCreationTime > SENDER_LIFETIME;
        }

        /**
         * Returns true when the failed attempt should not be counted, that is when the network
         * came back or the lifetime ran out while waiting. It returns false when the device was
         * already online, so the failure counts, or when an hour passed with no signal.
         */
        boolean handleNoConnection() {
            final Context ctx = Presenter.getInst().getApplicationContext();
            if (!NetworkUtils.isNetworkConnected(ctx)) {
                while (true) {
                    try {
                        WAIT_LOCK.lock();
                        // await returns false only when the full interval passes without a signal.
                        // The lock is released while waiting and reacquired before await returns.
                        final boolean signaled = NETWORK_AVAILABLE_CONDITION.await(CHECK_CONNECTION_INTERVAL, TimeUnit.MILLISECONDS);
                        if (!signaled) {
                            return false;
                        }
                    } catch (InterruptedException ex) {
                        // after an interrupt the connection is checked again below
                    } finally {
                        WAIT_LOCK.unlock();
                    }

                    // A signal or an interrupt leads here. If the network is still down and the
                    // lifetime has not run out, the loop waits again.
                    if (NetworkUtils.isNetworkConnected(ctx) || lifeTimeExpired()) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void run() {
            // The executor reuses one thread, so this renames it for each runnable, and the name
            // stays until the next runnable starts.
            Thread.currentThread().setName(SenderRunnable.class.getSimpleName() + mPriorityValue);

            for (SenderRunnable.SendAction sendAction : mSendActions) {
                for (int sendRetries = 0; sendRetries < mSendAttempts; sendRetries++) {
                    // Checked before every attempt, so an expired runnable drops its current
                    // action and all later actions.
                    if (lifeTimeExpired()) {
                        return;
                    }
                    try {
                        sendAction.send();
                    } catch (Exception ex) {
                        L.e(ex);
                        // The decrement cancels the loop's increment, so a failure caused by lost
                        // connectivity does not use up an attempt. For example, with two attempts,
                        // one offline failure and then one online failure still leave one more
                        // try.
                        if (handleNoConnection()) {
                            sendRetries--;
                        }
                        continue;
                    }
                    // Success ends the retries for this action and moves on to the next action.
                    break;
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }

        /**
         * Subtraction gives ascending order by priority value, and the PriorityBlockingQueue hands
         * out the smallest value first.
         */
        @Override
        public int compareTo(@NonNull SenderRunnable another) {
            return mPriorityValue - another.mPriorityValue;
        }

    }

    public static void loadTns(String url, Object obj, String suff) {
    }

    /**
     * Sends nothing when auth is empty. Otherwise it requests url + auth + suff with timeout 0,
     * which leaves the connection's default timeouts in place.
     */
    private static void loadUrl(String url, String auth, String suff) throws IOException {
        if (!TextUtils.isEmpty(auth)) {
            loadUrl(url + auth + suff, 0);
        }
    }

    private static void loadUrl(String url, final int timeout) throws IOException {
        // An empty URL is ignored. A URL that handleAdriverUrl sends successfully is not requested
        // a second time here.
        if (!TextUtils.isEmpty(url) && !handleAdriverUrl(url)) {
            L.d("url: ", url);
            URL urlConnection = new URL(url);
            final HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            // Timeouts are set only for positive values, so 0 keeps HttpURLConnection's defaults.
            if (timeout > 0) {
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
            }
            // The optional logger hooks are called in pairs: preConnection before the request and
            // postConnection in the finally block.
            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.preConnection(connection, url);
            }
            try {
                // getResponseCode sends the request. A connect or read failure throws IOException,
                // which the caller's retry logic sees.
                int response = connection.getResponseCode();
                if (response == HttpURLConnection.HTTP_OK) {
                    // The body is read only for a 200 response; other codes are logged and return
                    // normally.
                    IoUtils.readFake(connection.getInputStream(), true);
                } else {
                    L.d("loadUrl failed: responseCode=", response);
                }
            } finally {
                if (BaseRequester.sStethoLogger != null) {
                    BaseRequester.sStethoLogger.postConnection(connection);
                }
                // The connection is always disconnected, even after an exception.
                connection.disconnect();
            }
        }
    }

    /**
     * Returns true only when CookieProcessor classifies the URL and the request completes without
     * an exception. Any failure is logged and gives false, so loadUrl then falls back to a plain
     * HttpURLConnection request for the same URL.
     */
    public static boolean handleAdriverUrl(String fullUrl) {
        boolean result = false;
        try {
            if (CookieProcessor.AdriverCookieProcessor.isAdriver(fullUrl)) {
                @SuppressWarnings("deprecation")
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet request = new HttpGet(fullUrl);
                request.setHeader("Referer", "http://video-site.example/");
                request.setHeader("User-Agent", BaseConstants.USER_AGENT_FOR_ADV);

                SingleCookieStore cookieStore = SingleCookieStore.getInstance();
                // Stored cookies are attached before the request, and cookies from the response
                // are stored again afterwards through the same singleton store.
                cookieStore.applyCookies(request);

                try {
                    client.execute(request);
                    final URL url = request.getURI().toURL();
                    cookieStore.processCookies(url, client);
                } finally {
                    // Shuts down the client's connection manager whether or not execute threw.
                    client.getConnectionManager().shutdown();
                }
                result = true;
            }

        } catch (Exception e) {
            L.e(e);
        }
        return result;
    }

    /**
     * An empty URL is ignored.
     */
    public static void sendAdvEvent(String url) {
        if (!TextUtils.isEmpty(url)) {
            loadUrlInThread(url);
        }
    }

    /**
     * Starts a separate thread on every call, outside the priority queue and without retries or a
     * lifetime limit; any exception is only logged.
     */
    public static void loadUrlInThread(final String url) {
        new Thread("statisticsLayer_loadUrl") {
            @Override
            public void run() {
                try {
                    L.d("Click");
                    loadUrl(url, 0);
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
        }.start();
    }

}
