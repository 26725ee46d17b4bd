/*
 * Runs a listener's onTick on a dedicated background thread, then sleeps TimeToTick milliseconds,
 * and repeats until stopped. start and stop share mThreadLock, so at most one thread is owned at a
 * time. stop interrupts that thread and clears the reference, so a later start creates a fresh
 * one.
 */
package ru.valvonex.framework.media.base;

import ru.valvonex.framework.utils.L;

public class Ticker implements Runnable {
    public interface OnTickListener {
        void onTick();
    }

    private final Object mThreadLock = new Object();
    private volatile Thread mThread = null;
    private final OnTickListener mOnTickListener;
    public final long TimeToTick;

    /**
     * Default tick period in milliseconds.
     */
    public static final long DEFAULT_TIME_TO_TICK = 500;

    public Ticker(OnTickListener onTickListener) {
        this(DEFAULT_TIME_TO_TICK, onTickListener);
    }

    public Ticker(long timeToTick, OnTickListener onTickListener) {
        TimeToTick = timeToTick;
        mOnTickListener = onTickListener;
    }

    public void start() {
        synchronized (mThreadLock) {
            if(mThread== null) {
                final Thread thread = new Thread(this, "Ticker");
                thread.start();
                mThread = thread;
            }
        }
    }

    public void stop() {
        synchronized (mThreadLock) {
            if(mThread != null) {
                // The interrupt ends the loop either at the loop check or by breaking out of
                // sleep.
                mThread.interrupt();
                mThread = null;
            }
        }
    }

    @Override
    public void run() {
        while(!Thread.currentThread().isInterrupted()) {
            if (mOnTickListener != null) {
                try {
                    // Exceptions from the listener are logged and do not end the thread.
                    mOnTickListener.onTick();
                } catch (Exception ex) {
                    L.e(ex);
                }
            }
            try {
                Thread.sleep(TimeToTick);
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
