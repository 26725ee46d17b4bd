package com.talnemex.tele2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galbero.logger.Logger;
import com.talnemex.tele2.BuildConfig;
import com.talnemex.tele2.models.app.BaseUrlHolder;
import com.talnemex.tele2.models.app.HttpParam;
import com.talnemex.tele2.network.ConnectionListener;
import com.talnemex.tele2.network.NetworkMonitor;
import com.talnemex.tele2.util.crashlytics.NoConnectionException;
import com.talnemex.tele2.util.network.HttpLogInterceptor;
import com.talnemex.tele2.util.network.UserAgentInterceptor;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Connection state (fed by {@link NetworkMonitor}), user agents, HTTP clients and the Bradbury base
 * URLs.
 */
public final class NetworkUtils2 {

    private static final int DEFAULT_TIMEOUT_SECONDS = 10;

    private static final String FALLBACK_USER_AGENT = "TeleTV/" + BuildConfig.VERSION_NAME + " (Android)";

    private static volatile ConnectionListener.ConnectionType connectionType = ConnectionListener.ConnectionType.DISABLE;

    private static volatile Context appContext;

    private NetworkUtils2() {
    }

    public static void init(@NonNull NetworkMonitor monitor) {
        appContext = monitor.getContext();
        connectionType = monitor.getConnectionType();
    }

    public static void onConnectionChanged(@NonNull ConnectionListener.ConnectionType type) {
        connectionType = type;
    }

    @NonNull
    public static ConnectionListener.ConnectionType getConnectionType() {
        return connectionType;
    }

    /**
     * The last state NetworkMonitor reported, without asking the system.
     */
    public static boolean isNetworkUnavailable() {
        return connectionType == ConnectionListener.ConnectionType.DISABLE;
    }

    public static boolean isNetworkAvailable(@NonNull Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isConnected(@NonNull Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isOnline(@NonNull Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * True for I/O failures of a request (no route, unknown host, timeout, reset...) and for
     * {@link NoConnectionException}. The cause is not inspected.
     */
    public static boolean isNetworkError(@Nullable Throwable throwable) {
        return throwable instanceof IOException || throwable instanceof NoConnectionException;
    }

    public static boolean isConnectionError(@Nullable Throwable throwable) {
        return isNetworkError(throwable);
    }

    /**
     * Only an I/O failure while a connection exists is worth another try.
     */
    public static boolean isUnrecoverableError(@Nullable Exception e) {
        return !(e instanceof IOException) || isNetworkUnavailable();
    }

    /**
     * The app's agent, e.g. "TeleTV/5.12.8 (Linux; Android 9; Pixel 3)". The model name may hold
     * characters a header rejects; {@link #getFallbackUserAgent()} is ASCII only.
     */
    @NonNull
    public static String getUserAgent() {
        return "TeleTV/" + BuildConfig.VERSION_NAME
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The system HTTP agent, or the fallback one when the system has none.
     */
    @NonNull
    public static String getDefaultUserAgent() {
        final String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? getFallbackUserAgent() : agent;
    }

    @NonNull
    public static String getFallbackUserAgent() {
        return FALLBACK_USER_AGENT;
    }

    /**
     * Max-age of the Cache-Control header in seconds; 0 when there is none.
     */
    public static long parseCacheTtl(@Nullable Headers headers) {
        if (headers == null) {
            return 0;
        }
        final int maxAge = CacheControl.parse(headers).maxAgeSeconds();
        return maxAge > 0 ? maxAge : 0;
    }

    @NonNull
    public static String getMobileNetworkType(@NonNull Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || TextUtils.isEmpty(info.getSubtypeName())) {
            return "Unknown";
        }
        return info.getSubtypeName();
    }

    @NonNull
    public static String getWifiIpAddress(@NonNull Context context) {
        final WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo info = wifiManager != null ? wifiManager.getConnectionInfo() : null;
        if (info == null) {
            return "Unknown";
        }
        final int ip = info.getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    /**
     * The first IPv4 address of a non-loopback interface.
     */
    @NonNull
    public static String getMobileIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            BradburyLogger.logError("NetworkUtils2", e);
        }
        return "Unknown";
    }

    /**
     * The five Bradbury base URLs of this build.
     */
    @NonNull
    public static BaseUrlHolder getApiVersion() {
        return new BaseUrlHolder(BuildConfig.BASE_SCREEN_URL, BuildConfig.BASE_TELE2_URL, BuildConfig.BASE_EPG_URL,
                BuildConfig.BASE_LIKE_URL, BuildConfig.BASE_VANGA_URL);
    }

    @NonNull
    public static OkHttpClient createHttpClient(@NonNull Logger logger) {
        return createHttpClient(DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS, logger,
                BradburyLogger.isDebugGradleBuildEnable());
    }

    /**
     * Timeouts are in seconds. Every request carries the app's User-Agent; a debug client also
     * logs the headers of each call through the logger.
     */
    @NonNull
    public static OkHttpClient createHttpClient(int connectTimeout, int readTimeout, @NonNull Logger logger,
                                                boolean debug) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .addInterceptor(new UserAgentInterceptor(getUserAgent()));
        if (debug) {
            builder.addNetworkInterceptor(new HttpLogInterceptor(logger));
        }
        return builder.build();
    }

    /**
     * As above, and each request gets the params appended as query parameters.
     */
    @NonNull
    public static OkHttpClient createHttpClient(int connectTimeout, int readTimeout, @NonNull Logger logger,
                                                boolean debug, @Nullable List<HttpParam> params) {
        return createHttpClient(connectTimeout, readTimeout, logger, debug)
                .newBuilder()
                .addInterceptor(new HttpParamsInterceptor(params))
                .build();
    }

    private static final class HttpParamsInterceptor implements Interceptor {

        @Nullable
        private final List<HttpParam> params;

        HttpParamsInterceptor(@Nullable List<HttpParam> params) {
            this.params = params;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();
            if (params == null || params.isEmpty()) {
                return chain.proceed(request);
            }
            final HttpUrl.Builder url = request.url().newBuilder();
            for (HttpParam param : params) {
                if (param != null && !TextUtils.isEmpty(param.getName())) {
                    url.addQueryParameter(param.getName(), param.getValue());
                }
            }
            return chain.proceed(request.newBuilder().url(url.build()).build());
        }
    }
}
