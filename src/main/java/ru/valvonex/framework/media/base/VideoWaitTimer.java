/*
 * Counts the seconds spent waiting for video and reports each second to a listener, together with
 * the player, on the main thread. startVideoWaitTimer restarts the count, and stopVideoWaitTimer
 * ends it for good, so a stopped timer cannot be started again.
 */
package ru.valvonex.framework.media.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class VideoWaitTimer {

    private final AtomicInteger videoWaitTime = new AtomicInteger();
    private volatile boolean stop = false;
    private final OnVideoWaitListener mOnVideoWaitLister;
    private final MediaPlayerProxy mMediaPlayer;
    private final Handler videoWaitHandler;

    private static final int ONE_SEC = 1000;
    /**
     * Runs every second on the main looper and reposts itself until stopped; the first report, one
     * second after start, carries 1.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(!stop) {
                final int waitSeconds = videoWaitTime.incrementAndGet();
                if (waitSeconds >= 0 && mOnVideoWaitLister != null) {
                    mOnVideoWaitLister.onVideoWait(waitSeconds, mMediaPlayer);
                }
                videoWaitHandler.postDelayed(this, ONE_SEC);
            }
        }
    };

    interface OnVideoWaitListener {
        void onVideoWait(int waitingTimerSecond, MediaPlayerProxy player);
    }

    public VideoWaitTimer(MediaPlayerProxy player, OnVideoWaitListener listener) {
        mMediaPlayer = player;
        mOnVideoWaitLister = listener;
        videoWaitHandler = new Handler(Looper.getMainLooper());
    }

    public void startVideoWaitTimer() {
        if(stop) {
            throw new IllegalStateException("Can't start after stopVideoWaitTimer called, create new instance of timer");
        }
        videoWaitTime.set(0);
        // Removing the pending run first stops repeated starts from running two chains at once.
        videoWaitHandler.removeCallbacks(runnable);
        videoWaitHandler.postDelayed(runnable, ONE_SEC);
    }

    public void stopVideoWaitTimer() {
        stop = true;
        // Removing the callbacks ends the chain, and the stop flag ends any run already taken from
        // the queue.
        videoWaitTime.set(-1);
        videoWaitHandler.removeCallbacks(runnable);
    }
}
