package com.talnemex.tele2.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.talnemex.tele2.db.MediaContract;

public final class CacheUtils {

    private CacheUtils() {
    }

    /**
     * Drops the cached content (channels, EPG, catalogue) through RestApiService, so it is loaded
     * again, e.g. after the day or the time zone changed.
     */
    public static void clearCache(@NonNull Context context) {
        ServiceLauncher.clearCacheData(context);
    }

    /**
     * Asks the SMS key screen to repeat a request: 1 submits the typed code again, 2 repeats the
     * device registration with it.
     */
    public static void retryRequest(@NonNull Context context, int request) {
        final Intent intent = new Intent("com.talnemex.tele2.fragments.ACTION_AUTH_SMS_KEY");
        intent.putExtra("extraMessage", request);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Removes the stored EPG, whose times belong to the channel list being replaced.
     */
    public static void resetChannelCache(@NonNull Context context) {
        context.getContentResolver().delete(MediaContract.Epg.contentUri, null, null);
    }
}
