/*
 * Sends errors and messages to Crashlytics and mirrors them into the app's LogManager log. The
 * static calls use the singleton's context for local logging, and each one checks isEnabled before
 * any Crashlytics call, so nothing goes out remotely until Crashlytics is set up. reportException
 * wraps the error and logs it locally at once, then hands a ReportData to ReportTask. ReportTask
 * reads the active network's type and address on a pool thread and sends the report with those
 * keys on the main thread.
 */
package com.talnemex.tele2.util.crashlytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.galbero.logger.LogManager;
import com.crashlytics.android.Crashlytics;
import com.google.common.base.Strings;
import com.talnemex.tele2.util.NetworkUtils2;

public class CrashReporter {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built object;
     * logException also reads it under the same class lock.
     */
    private volatile static CrashReporter instance;
    /**
     * Holds the application context when built by getInstance; the public constructor stores
     * whatever context it is given.
     */
    private Context context;

    public CrashReporter(Context context) {
        this.context = context;
    }

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static CrashReporter getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Local logging needs getInstance to have run first; without it only Crashlytics gets the
     * throwable. A null throwable is never logged locally but leaves a note in the Crashlytics
     * log.
     */
    public static void logException(@Nullable Throwable throwable) {
        synchronized (CrashReporter.class) {
            if (instance != null && instance.context != null && throwable != null)  {
                LogManager.from(instance.context).exception("Non-fatal", throwable);
            }
        }

        if (isEnabled()) {
            if (throwable != null) {
                Crashlytics.logException(throwable);
            } else {
                Crashlytics.log(" Can't send exception because throwable == null ");
            }
        }
    }

    public static void logNoConnection(@NonNull String source) {
        logException(new NoConnectionException(source));
    }

    /**
     * Reports with no cause, so the sent exception is a bare SomethingWrongException carrying only
     * this tag and message.
     */
    public void reportMessage(@Nullable String tag, @Nullable String message) {
        reportException(null, tag, message);
    }

    /**
     * The wrapper is built even when throwable is null, so each enabled call sends one report. The
     * network lookup is asynchronous, so the Crashlytics report arrives after this method returns.
     */
    public void reportException(@Nullable Throwable throwable, @Nullable String tag, @Nullable String message) {
        SomethingWrongException exception;
        if (throwable == null) {
            exception = new SomethingWrongException();
        } else {
            exception = new SomethingWrongException(throwable);
        }

        LogManager.from(context).errorWithException(tag, message == null ? "" : message, exception);

        if (isEnabled()) {
            // Argument order matters: tag lands in ReportData.message and message in
            // messageDetails, which sendReport then passes to Crashlytics as tag and text.
            ReportData data = new ReportData(context, exception, tag, message);
            // The pool executor lets several reports gather network details in parallel instead of
            // queuing behind other AsyncTasks on the serial default.
            new ReportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        }
    }

    /**
     * Unlike logException, this writes nothing to LogManager. Tag and message reach the
     * Crashlytics log only when both are non-empty; for example, tag "Player" with message "" logs
     * just the exception.
     */
    public static void logNonFatal(@Nullable Throwable throwable, @Nullable String tag, @Nullable String message) {
        if (isEnabled()) {
            if (throwable != null) {
                if (!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message)) {
                    Crashlytics.log(Log.DEBUG, tag, message);
                }

                Crashlytics.logException(throwable);
            } else {
                Crashlytics.log(" Can't send exception because throwable == null ");
            }
        }
    }

    public static void logMessage(@Nullable String message) {
        if (!TextUtils.isEmpty(message) && isEnabled()) {
            Crashlytics.log(message);
        }
    }

    /**
     * True once Crashlytics has been set up; every remote call in this class is skipped otherwise.
     */
    private static boolean isEnabled() {
        return Crashlytics.getInstance() != null;
    }

    public static void setInstallId(@Nullable String iid) {
        if (isEnabled()) {
            // A null id is sent as an empty string.
            Crashlytics.setString("IID", Strings.nullToEmpty(iid));
        }
    }

    /**
     * Runs on ReportTask's worker thread. No active network gives "Unknown", and so does any type
     * other than Wi-Fi or mobile, such as Ethernet.
     */
    private String getNetworkType(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkUtils2.getMobileNetworkType(context);
            }
        }
        return "Unknown";
    }

    /**
     * Uses the same type split as getNetworkType: Wi-Fi reads the address through the context,
     * mobile reads it without one, and anything else gives "Unknown".
     */
    private String getNetworkAddress(@NonNull Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return NetworkUtils2.getWifiIpAddress(context);
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkUtils2.getMobileIpAddress();
            }
        }
        return "Unknown";
    }

    // Network details are gathered off the main thread, then the report is sent on it.
    private final class ReportTask extends AsyncTask<ReportData, Void, Pair<ReportData, NetworkInfoHolder>> {

        @Override
        protected Pair<ReportData, NetworkInfoHolder> doInBackground(ReportData... params) {
            return collectNetworkInfo(params);
        }

        @Override
        protected void onPostExecute(Pair<ReportData, NetworkInfoHolder> pair) {
            sendReport(pair);
        }

        /**
         * Only the first ReportData is used; a null or empty array yields null, which sendReport
         * then ignores.
         */
        protected Pair<ReportData, NetworkInfoHolder> collectNetworkInfo(ReportData[] params) {
            Pair<ReportData, NetworkInfoHolder> result = null;

            if (params != null && params.length != 0) {
                ReportData data = params[0];
                String ipAddress = getNetworkAddress(data.context);
                String networkType = getNetworkType(data.context);
                result = new Pair<>(data, new NetworkInfoHolder(ipAddress, networkType));
            }

            return result;
        }

        protected void sendReport(Pair<ReportData, NetworkInfoHolder> result) {
            if (result != null) {
                ReportData data = result.first;
                NetworkInfoHolder network = result.second;

                // Null parts become empty, so the pair is logged only when both a tag and a
                // message were given.
                String message = Strings.nullToEmpty(data.message);
                String messageDetails = Strings.nullToEmpty(data.messageDetails);
                if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(messageDetails)) {
                    Crashlytics.log(Log.DEBUG, message, messageDetails);
                }

                // Keys are set before logException so that this report carries the values just
                // read.
                Crashlytics.setString("NETWORK_TYPE", network.networkType);
                Crashlytics.setString("IP_ADDRESS", network.ipAddress);
                Crashlytics.logException(data.exception);
            }
        }
    }

    /**
     * Carries the caller's context, wrapper and texts from reportException through both phases of
     * ReportTask.
     */
    private final class ReportData {
        final Context context;
        final Exception exception;
        final String message;
        final String messageDetails;

        public ReportData(Context context, Exception exception, String message, String messageDetails) {
            this.context = context;
            this.exception = exception;
            this.message = message;
            this.messageDetails = messageDetails;
        }
    }

    private final class NetworkInfoHolder {
        final String ipAddress;
        final String networkType;

        public NetworkInfoHolder(String ipAddress, String networkType) {
            this.ipAddress = ipAddress;
            this.networkType = networkType;
        }
    }
}
