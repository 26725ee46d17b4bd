/*
 * Starts analytics reporting. initialize obtains an object from c.a for the application context
 * and apiKey, and passes it apiKey and appName. It then sends one event with category
 * "application" and action "start" from AsyncTask.THREAD_POOL_EXECUTOR rather than from the
 * calling thread.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.f;

public class GaHelper {

    private static final String CATEGORY_APPLICATION = "application";
    private static final String ACTION_START = "start";

    public static void initialize(Context context, String apiKey, String appName) {

        final f t = c.a(context.getApplicationContext()).a(apiKey);
        t.a(apiKey);
        t.b(appName);

        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                t.a(new d.a_2().a(CATEGORY_APPLICATION).b(ACTION_START).a());
            }
        });
    }
}
