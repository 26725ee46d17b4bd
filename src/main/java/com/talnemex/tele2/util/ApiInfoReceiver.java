/*
 * Turns a broadcast into a callback: register creates a receiver for the REST API service info
 * action, and each matching broadcast's boolean extra goes to the listener as the result of adding
 * a favourite video. unregister removes the receiver made by the latest register call, so it must
 * come after register.
 */
package com.talnemex.tele2.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ApiInfoReceiver {

    private final FavoriteVideoListener listener;
    private BroadcastReceiver receiver;

    public interface FavoriteVideoListener {

        void onAddFavVideo(final boolean isSuccess);

    }

    public ApiInfoReceiver(FavoriteVideoListener listener) {
        this.listener = listener;
    }

    public void register(final Context context) {
        receiver = new ApiInfoBroadcastReceiver();
        final IntentFilter intentFilter = new IntentFilter("com.talnemex.tele2.services.ACTION_REST_API_SERVICE_INFO");
        context.registerReceiver(receiver, intentFilter);
    }

    public void unregister(final Context context) {
        context.unregisterReceiver(receiver);
    }

    private class ApiInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra is reported as a failure, because the default is
            // false.
            final boolean isSuccess = intent.getBooleanExtra("extraAddFavVideo", false);
            listener.onAddFavVideo(isSuccess);
        }
    }
}
