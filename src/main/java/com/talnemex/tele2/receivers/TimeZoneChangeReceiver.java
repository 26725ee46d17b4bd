/*
 * Broadcast receiver that logs every action it receives and calls its listener when the
 * time-zone-changed action arrives.
 */
package com.talnemex.tele2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talnemex.tele2.util.BradburyLogger;

public class TimeZoneChangeReceiver extends BroadcastReceiver {


    private TimeZoneListener listener;

    public TimeZoneChangeReceiver(TimeZoneListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Every action is logged at error level, including actions that are then ignored.
        BradburyLogger.logError(TimeZoneChangeReceiver.class.getSimpleName(), intent.getAction());
        // Only an exact match of this action string reaches the listener.
        if (intent.getAction().equals("com.talnemex.tele2.util.ACTION_TIME_ZONE_CHANGED")) {
            listener.onTimeZoneChanged();
        }
    }

    /**
     * Listener time zone update listener.
     */
    public interface TimeZoneListener {
        void onTimeZoneChanged();
    }

}
