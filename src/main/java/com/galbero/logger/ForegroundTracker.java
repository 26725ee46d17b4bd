/*
 * Turns activity lifecycle callbacks into app-wide start and stop events for LifecycleListener
 * objects. A resume cancels any pending stop and, if the app was stopped, sets started and
 * notifies listeners. A pause posts a delayed message to a main-looper handler, and only if no
 * resume removes it within 15 seconds does the handler call notifyStopped. All state is touched on
 * the main thread, where both the callbacks and the handler run, while the remaining callbacks
 * only write debug lines.
 */
package com.galbero.logger;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Отслеживает, находится ли приложение на переднем плане.
 * Приложение считается остановленным, если в течение stopDelayMillis
 * после onPause не была возобновлена ни одна Activity.
 */
class ForegroundTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * Grace period after the last pause: a pause at 0 s and a resume at 3 s keep the app started,
     * while with no resume the stop fires at 15 s; the window also covers switches between
     * activities.
     */
    private final static long stopDelayMillis = TimeUnit.SECONDS.toMillis(15);

    /**
     * True between the first resume and the delayed stop; it starts false, so listeners added
     * before any activity resumes are told onStop.
     */
    private boolean started;

    @NonNull
    private final Logger logger;
    @NonNull
    private final Handler handler;
    @NonNull
    private List<LifecycleListener> listeners;
    /**
     * Handles only the delayed stop message (what 1) and reports other messages as unhandled.
     */
    @NonNull
    private final Handler.Callback handlerCallback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message message)
        {
            boolean handled = false;
            if (message.what == 1) {
                handled = true;
                notifyStopped();
            }
            return handled;
        }
    };

    ForegroundTracker(@NonNull Logger logger)
    {
        this.logger = logger;
        this.started = false;
        this.handler = new Handler(Looper.getMainLooper(), handlerCallback);
        this.listeners = new ArrayList<>();
    }

    @MainThread
    void addListener(@NonNull LifecycleListener listener)
    {
        logger.debug(getClass().getSimpleName(), "Add application lifecycle callbacks");
        // Duplicates by equals are ignored; a new listener is told the current state at once, so
        // it does not wait for the next transition to learn it.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }
    }

    @MainThread
    void removeListener(@NonNull LifecycleListener listener)
    {
        logger.debug(getClass().getSimpleName(), "Remove application lifecycle callbacks");
        listeners.remove(listener);
    }

    @MainThread
    private void notifyStarted()
    {
        logger.debug(getClass().getSimpleName(), "Application has started");
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    @MainThread
    private void notifyStopped()
    {
        // The guard keeps a stop message that arrives while already stopped from notifying
        // listeners a second time.
        if (started) {
            logger.debug(getClass().getSimpleName(), "Application has stopped");
            for (LifecycleListener listener : listeners) {
                listener.onStop();
            }
            started = false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is created. Saved state is "
                + (savedInstanceState != null ? " not " : "") + "null."
        );
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is started"
        );
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is resumed"
        );

        // Cancelling the pending stop first means a quick pause and resume pair never reaches
        // listeners.
        handler.removeMessages(1);
        if (!started) {
            started = true;
            notifyStarted();
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is paused"
        );

        // Removing before sending restarts the 15 second window from the latest pause instead of
        // queuing several stop messages.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, stopDelayMillis);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
        logger.debug(getClass().getSimpleName(), "State have been saved for activity "
                + activity.getClass().getSimpleName()
        );
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is stopped"
        );
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        logger.debug(getClass().getSimpleName(), "Activity "
                + activity.getClass().getSimpleName()
                + " is destroyed"
        );
    }
}
