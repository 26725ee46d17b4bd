// Stand-in for ExoPlayer r1.5's ExoPlayer: takes the renderers, decodes nothing, keeps a play clock and reports its state changes to the listeners.
package com.google.android.exoplayer;

import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * prepare() goes to STATE_READY at once. While ready and playWhenReady, the position advances
 * with SystemClock.elapsedRealtime(). The duration is unknown (-1), so the player never ends by
 * itself. Listener calls come, in order, from one thread of the player's own.
 */
public class ExoPlayer {
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final long UNKNOWN_TIME = -1;

    private final CopyOnWriteArraySet<f.c> mListeners = new CopyOnWriteArraySet<f.c>();
    private final ExecutorService mEventThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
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
        update(STATE_PREPARING, mPlayWhenReady);
        for (MediaCodecTrackRenderer renderer : renderers) {
            if (renderer.mDrmSessionManager != null) {
                renderer.mDrmSessionManager.open();
            }
            // the renderer's track is there: its (non-)decoder counts as initialised
            if (renderer.mSource != null) {
                renderer.a.a++;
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
        mEventThread.shutdown();
    }

    /**
     * Duration in ms: unknown, no media is read.
     */
    public long d() {
        return UNKNOWN_TIME;
    }

    /**
     * Current position in ms.
     */
    public synchronized long e() {
        return mClockStartMs < 0 ? mPositionMs : mPositionMs + (SystemClock.elapsedRealtime() - mClockStartMs);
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
    }

    private void post(Runnable event) {
        if (!mReleased) {
            mEventThread.execute(event);
        }
    }
}
