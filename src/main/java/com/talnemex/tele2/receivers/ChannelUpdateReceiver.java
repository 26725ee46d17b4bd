/*
 * Broadcast receiver that passes one channel-updated action to the listener given at construction
 * and ignores any other action; the owner registers it for the broadcasts it wants.
 */
package com.talnemex.tele2.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Channel update receiver.
 */
public class ChannelUpdateReceiver extends BroadcastReceiver {

    private ChannelUpdateListener listener;

    public ChannelUpdateReceiver(ChannelUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must match this string exactly; only then is the listener called.
        if (intent.getAction().equals("com.talnemex.tele2.services.ACTION_CHANNEL_WAS_UPDATED")) {
            listener.onChannelUpdated();
        }
    }

    /**
     * Listener channel update.
     */
    public interface ChannelUpdateListener {
        void onChannelUpdated();
    }

}
