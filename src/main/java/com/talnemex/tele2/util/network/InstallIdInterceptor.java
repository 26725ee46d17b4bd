/*
 * Adds the stored install id as an "iid" header to each outgoing request, or sends the request
 * unchanged when no id is stored.
 */
package com.talnemex.tele2.util.network;

import android.content.Context;
import android.text.TextUtils;

import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class InstallIdInterceptor implements Interceptor {

    private static final String logTag = BradburyLogger.makeLogTag(InstallIdInterceptor.class);

    private Context context;

    public InstallIdInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;

        // Read on every request, so an id saved later is picked up without rebuilding the client.
        String mInstallId = AppPreferences.getInstallId(context);
        if (!TextUtils.isEmpty(mInstallId)){
            BradburyLogger.logDebug(logTag, "intercept called mInstallId: " + mInstallId);
            // header replaces any iid value already on the request rather than adding a second
            // one.
            Request newRequest = request.newBuilder()
                    .header("iid", mInstallId)
                    .build();

            response = chain.proceed(newRequest);
        } else {
            BradburyLogger.logDebug(logTag, "intercept missing because install id empty");
            response = chain.proceed(request);
        }

        return response;
    }
}
