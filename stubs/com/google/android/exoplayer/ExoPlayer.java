// Stand-in for ExoPlayer r1.5's ExoPlayer: takes the renderers, decodes nothing, keeps a play clock and reports its state changes to the listeners.
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * prepare() reads the duration from the renderers' media and goes to STATE_READY at once. While
 * ready and playWhenReady, the position advances with SystemClock.elapsedRealtime(); when it
 * reaches a known duration the player goes to STATE_ENDED. Listener calls come, in order, from one
 * thread of the player's own.
 */
public class ExoPlayer {
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final long UNKNOWN_TIME = -1;

    private final CopyOnWriteArraySet<f.c> mListeners = new CopyOnWriteArraySet<f.c>();
    private final ScheduledExecutorService mEventThread = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            final Thread thread = new Thread(runnable, "ExoPlayer events");
            thread.setDaemon(true);
            return thread;
        }
    });

    private MediaCodecTrackRenderer[] mRenderers;
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady = false;
    private boolean mReleased = false;
    private long mPositionMs = 0;
    private long mDurationMs = UNKNOWN_TIME;
    // the next check whether the clock has reached the duration
    private ScheduledFuture<?> mEndCheck;
    // elapsedRealtime at which the position last started to advance, -1 while it stands still
    private long mClockStartMs = -1;

    private ExoPlayer() {
    }

    public static final class Factory {
        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            return new ExoPlayer();
        }
    }

    /**
     * Adds a listener.
     */
    public void a(f.c listener) {
        mListeners.add(listener);
    }

    /**
     * Removes a listener; events not yet delivered no longer reach it.
     */
    public void b(f.c listener) {
        mListeners.remove(listener);
    }

    public synchronized void prepare(MediaCodecTrackRenderer... renderers) {
        mRenderers = renderers;
        mDurationMs = UNKNOWN_TIME;
        update(STATE_PREPARING, mPlayWhenReady);
        for (MediaCodecTrackRenderer renderer : renderers) {
            if (renderer.mDrmSessionManager != null) {
                renderer.mDrmSessionManager.open();
            }
            // the renderer's track is there: its (non-)decoder counts as initialised
            if (renderer.mSource != null) {
                renderer.a.a++;
                mDurationMs = Math.max(mDurationMs, renderer.mSource.getDurationMs());
            }
        }
        update(STATE_READY, mPlayWhenReady);
    }

    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (mPlayWhenReady != playWhenReady) {
            update(mState, playWhenReady);
            post(new Runnable() {
                @Override
                public void run() {
                    for (f.c listener : mListeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            });
        }
    }

    /**
     * getPlayWhenReady.
     */
    public synchronized boolean a() {
        return mPlayWhenReady;
    }

    /**
     * Seeks to the position in ms.
     */
    public synchronized void a(long positionMs) {
        mPositionMs = Math.max(0, positionMs);
        mClockStartMs = isClockRunning() ? SystemClock.elapsedRealtime() : -1;
        scheduleEndCheck();
    }

    /**
     * Stops: back to the idle state, the renderers are dropped.
     */
    public synchronized void b() {
        mRenderers = null;
        update(STATE_IDLE, mPlayWhenReady);
    }

    /**
     * Releases the player; no events follow.
     */
    public synchronized void c() {
        mRenderers = null;
        mState = STATE_IDLE;
        mClockStartMs = -1;
        mReleased = true;
        scheduleEndCheck();
        mEventThread.shutdown();
    }

    /**
     * Duration in ms, as the media tells it, or -1 when unknown.
     */
    public synchronized long d() {
        return mDurationMs;
    }

    /**
     * Current position in ms, at most the duration.
     */
    public synchronized long e() {
        final long position = mClockStartMs < 0 ? mPositionMs : mPositionMs + (SystemClock.elapsedRealtime() - mClockStartMs);
        return mDurationMs < 0 ? position : Math.min(position, mDurationMs);
    }

    /**
     * Buffered percentage: 0, nothing is loaded.
     */
    public int f() {
        return 0;
    }

    /**
     * Sends a message (e.g. the surface) to a renderer; nothing is drawn, so it is dropped.
     */
    public void a(MediaCodecTrackRenderer target, int messageType, Object message) {
    }

    private boolean isClockRunning() {
        return mState == STATE_READY && mPlayWhenReady;
    }

    private void update(final int state, final boolean playWhenReady) {
        mPositionMs = e();
        mState = state;
        mPlayWhenReady = playWhenReady;
        mClockStartMs = isClockRunning() ? SystemClock.elapsedRealtime() : -1;
        post(new Runnable() {
            @Override
            public void run() {
                for (f.c listener : mListeners) {
                    listener.onPlayerStateChanged(playWhenReady, state);
                }
            }
        });
        scheduleEndCheck();
    }

    /**
     * While the clock runs towards a known duration, checks when it should reach it; the check
     * ends the playback, or checks again for the rest.
     */
    private void scheduleEndCheck() {
        if (mEndCheck != null) {
            mEndCheck.cancel(false);
            mEndCheck = null;
        }
        if (isClockRunning() && mDurationMs >= 0 && !mReleased) {
            mEndCheck = mEventThread.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (ExoPlayer.this) {
                        if (isClockRunning() && e() >= mDurationMs) {
                            update(STATE_ENDED, mPlayWhenReady);
                        } else {
                            scheduleEndCheck();
                        }
                    }
                }
            }, Math.max(1, mDurationMs - e()), TimeUnit.MILLISECONDS);
        }
    }

    private void post(Runnable event) {
        if (!mReleased) {
            mEventThread.execute(event);
        }
    }
}
