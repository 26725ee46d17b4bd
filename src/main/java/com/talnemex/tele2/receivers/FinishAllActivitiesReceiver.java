/*
 * Closes activities across the app with an in-process broadcast. Each activity creates a receiver
 * bound to itself, calls register, and finishes itself when the finish-all action arrives.
 * sendFinishAllActivities sends that action. An activity that has called unregister no longer
 * receives it and stays open.
 */
package com.talnemex.tele2.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

public class FinishAllActivitiesReceiver extends BroadcastReceiver {

    @NonNull
    private final Activity activity;

    /**
     * The intent goes through LocalBroadcastManager, so it stays inside the app and reaches only
     * receivers added with register.
     */
    public static void sendFinishAllActivities(@NonNull Context context) {
        Intent intent = new Intent("com.talnemex.tele2.action.ACTION_FINISH_ALL_ACTIVITIES");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public FinishAllActivitiesReceiver(@NonNull Activity activity) {
        this.activity = activity;
    }

    public void register(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(this, new IntentFilter("com.talnemex.tele2.action.ACTION_FINISH_ALL_ACTIVITIES"));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action gives equals a null argument, which yields false, so nothing
        // happens.
        if ("com.talnemex.tele2.action.ACTION_FINISH_ALL_ACTIVITIES".equals(intent != null ? intent.getAction() : null)) {
            activity.finish();
        }
    }

    public void unregister(@NonNull Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

}
