package com.talnemex.tele2.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.ivi.AppVersionIvi;
import com.talnemex.tele2.models.ivi.DictionaryVerimatrixIvi;
import com.talnemex.tele2.models.ivi.SessionKeyIvi;
import com.talnemex.tele2.models.ivi.UserRegisterIvi;
import com.talnemex.tele2.network.IviServiceApi;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Obtains a verimatrix id and session token through three calls: register user, fetch task
 * dictionary, and exchange the solved hash for a session key.
 */
public class VerimatrixController {

    private static volatile VerimatrixController instance;
    private final AppVersionIvi appVersion;
    private final IviServiceApi api;
    /**
     * Time stamp of the last executed task, the cached result is returned for 5 minutes after it
     */
    private long lastExecutedTime = 0;
    private VerimatrixSession cachedResult;
    private Future<VerimatrixSession> pendingTask;
    private ExecutorService executor;

    private VerimatrixController(@NonNull IviServiceApi api, int appVersion) {
        this.api = api;
        this.appVersion = new AppVersionIvi(appVersion);
    }

    /**
     * Only the arguments of the first call are used. Later api and appVersion values are ignored.
     */
    public static VerimatrixController getInstance(@NonNull IviServiceApi api, int appVersion) {
        if (instance == null) {
            synchronized (VerimatrixController.class) {
                if (instance == null) instance = new VerimatrixController(api, appVersion);
            }
        }
        return instance;
    }

    /**
     * This blocks the caller until the background task finishes. It returns null when every
     * attempt fails.
     */
    public VerimatrixSession getVerimatrixId2() {
        BradburyLogger.logDebug("VerimatrixController", "getVerimatrixId() called mLastExecutedTask: " + lastExecutedTime);
        // A failed run also stamps the time, so null is returned for five minutes without a retry.
        if (isCacheLive()) {
            return cachedResult;
        }
        try {
            if (cachedResult == null) {
                // A task started by another caller is awaited instead of being submitted again.
                if (isTaskRunning()) {
                    BradburyLogger.logWarning("VerimatrixController", " Already running");
                } else {
                    executor = Executors.newSingleThreadExecutor();
                    pendingTask = executor.submit(new SessionKeyTask());
                }

                // This waits for up to three attempts, each failing one followed by a 3 s pause.
                // Other task exceptions arrive as ExecutionException and leave cachedResult
                // unchanged.
                cachedResult = pendingTask.get();
                // Each run creates its own single-thread executor, and shutdown lets that thread
                // end.
                executor.shutdown();
                lastExecutedTime = System.currentTimeMillis();
            }

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            CrashReporter.logException(e);
        }

        return cachedResult;
    }

    private boolean isTaskRunning() {
        return pendingTask != null && !pendingTask.isDone() && !pendingTask.isCancelled();
    }

    private UserRegisterIvi registerUser() throws IOException, JsonSyntaxException {
        Response<ResponseApp<UserRegisterIvi>> response = api.registerUser(appVersion).execute();
        // Non-success HTTP codes yield null, while network failures throw IOException from
        // execute().
        if (response != null && response.isSuccessful()) {
            return response.body().getResult();
        }
        return null;
    }

    private DictionaryVerimatrixIvi getTaskVerimatrix(final String userToken) throws IOException, JsonSyntaxException {
        Response<ResponseApp<DictionaryVerimatrixIvi>> response = api.getTaskVerimatrix(appVersion.getAppVersion(), userToken).execute();
        if (response != null && response.isSuccessful()) {
            return response.body().getResult();
        }
        return null;
    }

    private SessionKeyIvi getSessionKey(DictionaryVerimatrixIvi dc, String taskHash) throws IOException, JsonSyntaxException {
        Response<ResponseApp<SessionKeyIvi>> response = api.getSessionKey(appVersion.getAppVersion(), dc.getVerimatrixId(), dc.getSeed(), dc.getSing(), dc.getSize(), dc.getCount(),
                dc.getXored(), dc.getValidThru(), taskHash).execute();
        if (response != null && response.isSuccessful()) {
            return response.body().getResult();
        }
        return null;
    }

    private boolean isCacheLive() {
        // Minutes are truncated. For example, 4 min 59 s gives 4 and is still live, while 5 min 0
        // s gives 5 and is expired.
        long diff = TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastExecutedTime);
        BradburyLogger.logDebug("VerimatrixController", "isCacheLastTaskExecutedLive() called diff(minutes): " + diff);
        return diff < 5;
    }

    public final class VerimatrixSession {
        public final String verimatrixId;
        public final String sessionToken;

        public VerimatrixSession(String verimatrixId, String sessionToken) {
            this.verimatrixId = verimatrixId;
            this.sessionToken = sessionToken;
        }
    }

    private final class SessionKeyTask implements Callable<VerimatrixSession> {

        /**
         * The total number of tries per task, including the first.
         */
        private final int attempts = 3;
        private DictionaryVerimatrixIvi dictionary;
        /**
         * These fields persist across attempts, so steps that succeeded earlier are not repeated.
         * For example, a token obtained in attempt 0 is reused in attempt 1.
         */
        private String taskHash = null;
        private String userToken;

        @Override
        public VerimatrixSession call() throws Exception {
            return runTask();
        }

        public VerimatrixSession runTask() throws Exception {
            VerimatrixSession result = null;
            for (int index = 0; index < attempts; ++index) {
                try {
                    BradburyLogger.logDebug("VerimatrixController", " try get verimatrixId attempt: " + index);
                    result = fetchSession();
                    // A null result with no exception moves straight to the next attempt without
                    // the 3 s pause.
                    if (result != null) {
                        break;
                    }
                } catch (
                        JsonSyntaxException | IOException e)
                {
                    e.printStackTrace();
                    CrashReporter.logException(e);
                    BradburyLogger.logError("VerimatrixController", " Error get verimatrixId attempt: " + index);
                    try {
                        // The pause happens only after I/O or parse errors. An interruption is
                        // reported and the loop continues.
                        Thread.sleep(3000);
                    } catch (InterruptedException e1) {
                        CrashReporter.logException(e1);
                    }
                }
            }
            BradburyLogger.logDebug("VerimatrixController", " Finish task: " + ((result != null) ? "not_null" : "null"));
            return result;
        }

        private VerimatrixSession fetchSession() throws JsonSyntaxException, IOException {
            VerimatrixSession result = null;
            // Registration runs only until a non-empty token has been obtained within this task.
            if (TextUtils.isEmpty(userToken)) {
                UserRegisterIvi user = registerUser();
                userToken = (user == null) ? null : user.getToken();
                if(TextUtils.isEmpty(userToken)) {
                    if (BradburyLogger.isDebugGradleBuildEnable()) {
                        BradburyLogger.logError("VerimatrixController", "User token null or empty, can't get dictionary. Very strange");
                    } else {
                        // report to crashlytics
                        CrashReporter.logMessage("User token null or empty, can't get dictionary. Very strange");
                    }
                    return result;
                }
            }

            // The dictionary is fetched once per task and reused for the hash and the session-key
            // request.
            if (dictionary == null) {
                dictionary = getTaskVerimatrix(userToken);
                if (dictionary == null) {
                    String message = "Can't get verimatrix dictionary for user token";
                    if (BradburyLogger.isDebugGradleBuildEnable()) {
                        BradburyLogger.logError("VerimatrixController", message);
                    } else {
                        CrashReporter.logMessage(message);
                    }
                    return result;
                }
            }

            // The hash is computed once and reused on later attempts.
            if (TextUtils.isEmpty(taskHash)) {
                taskHash = new IviTaskHash(dictionary).getHashString();
                if (TextUtils.isEmpty(taskHash)) {
                    String message = "Can't solve task dictionary: " + ((dictionary != null) ? dictionary : " dictionary null!");

                    if (BradburyLogger.isDebugGradleBuildEnable()) {
                        BradburyLogger.logError("VerimatrixController", message);
                    } else {
                        CrashReporter.logMessage(message);
                    }
                }
            }

            SessionKeyIvi sessionKey = getSessionKey(dictionary, taskHash);
            String sessionToken = (sessionKey == null) ? null : sessionKey.getSessionToken();
            String verimatrixId = dictionary.getVerimatrixId();

            // Only a non-empty session token produces a session, and verimatrixId is passed
            // through as received.
            if (!TextUtils.isEmpty(sessionToken)) {
                BradburyLogger.logDebug("VerimatrixController", " Congratulations! Session token received, verimatrixId: " + verimatrixId);
                result = new VerimatrixSession(verimatrixId, sessionToken);
            }
            return result;
        }
    }
}
