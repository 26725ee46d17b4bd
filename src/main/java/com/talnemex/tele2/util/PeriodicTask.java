/*
 * Calls a listener on the main thread at a fixed interval, one second by default. start posts a
 * delayed message to a main-looper handler, handleMessage runs the tick and posts the next one,
 * and stop removes the pending message, which ends the chain.
 */
package com.talnemex.tele2.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

public class PeriodicTask implements Handler.Callback {

    private static final int MSG_CODE = 1;

    private long intervalAmount = 1;
    private TimeUnit intervalUnit = TimeUnit.SECONDS;

    @NonNull
    private final TickListener tickListener;
    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public PeriodicTask(@NonNull TickListener listener) {
        tickListener = listener;
    }

    public void setInterval(long amount, @NonNull TimeUnit unit) {
        this.intervalAmount = amount;
        this.intervalUnit = unit;

        // Only a pending tick is rescheduled with the new interval. If none is pending, the
        // interval simply applies to the next start.
        if (handler.hasMessages(MSG_CODE)) {
            stop();
            start();
        }
    }

    public void start() {
        // The first tick comes one interval after start, not immediately.
        handler.sendEmptyMessageDelayed(MSG_CODE, intervalUnit.toMillis(intervalAmount));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_CODE) {
            try {
                tickListener.onTick();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The next tick is scheduled after onTick returns, so the gap is measured from the end
            // of each tick and uses any interval set in the meantime.
            handler.sendEmptyMessageDelayed(MSG_CODE, intervalUnit.toMillis(intervalAmount));
            return true;
        } else {
            return false;
        }
    }

    public void stop() {
        handler.removeMessages(MSG_CODE);
    }

    public interface TickListener {
        @MainThread
        void onTick();
    }
}
