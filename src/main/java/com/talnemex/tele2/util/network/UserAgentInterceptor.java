/*
 * Sets the User-Agent header on every request. It uses the configured agent, or NetworkUtils2's
 * default when none was given, and switches to a fallback agent when OkHttp rejects the value.
 */
package com.talnemex.tele2.util.network;

import android.text.TextUtils;

import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.NetworkUtils2;
import com.talnemex.tele2.util.crashlytics.CrashReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class UserAgentInterceptor implements Interceptor {

    private static final String logTag = BradburyLogger.makeLogTag(UserAgentInterceptor.class);

    private String userAgent;

    /**
     * Null and empty agents both take the default.
     */
    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
        if (TextUtils.isEmpty(this.userAgent)) {
            this.userAgent = NetworkUtils2.getDefaultUserAgent();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request newRequest;
        try {
            newRequest = request.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();

            BradburyLogger.logDebug(logTag, "intercept called mUserAgent: " + userAgent);
        } catch (IllegalArgumentException e) {
            // The agent was rejected as a header value, so a fallback one is sent instead.
            e.printStackTrace();
            // Reported as a non-fatal. The rejected agent stays in the field, so each later
            // request takes this path again.
            CrashReporter.logException(e);
            newRequest = request.newBuilder()
                    .header("User-Agent", NetworkUtils2.getFallbackUserAgent())
                    .build();
        }

        // Only header building is guarded; an IOException from proceed still reaches the caller.
        return chain.proceed(newRequest);
    }
}
