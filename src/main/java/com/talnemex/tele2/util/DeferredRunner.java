package com.talnemex.tele2.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool that is capable of queuing tasks if some component is not ready, and running them
 * right away when component becomes ready.
 */
public class DeferredRunner {

    private boolean isReady = false;

    @NonNull
    private final List<Runnable> pendingTasks = new ArrayList<>();

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts a task to be run in the app main thread.
     * If the component is ready, task is posted immediately; otherwise,
     * it is queued for run when component becomes ready.
     */
    public void runOrQueue(@NonNull Runnable task) {
        // Even when ready the task is posted, never run inline, so it runs after the current
        // main-thread message.
        if (isReady) {
            handler.post(task);
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Marks component as ready and processes all tasks queued while it was not.
     */
    public void onReady() {
        isReady = true;
        if (!pendingTasks.isEmpty()) {
            // Queued tasks are posted in submission order and the queue is emptied; a later
            // onNotReady only affects new tasks.
            for (Runnable task : pendingTasks) {
                handler.post(task);
            }
            pendingTasks.clear();
        }
    }

    /**
     * Marks component as not ready. All subsequently posted tasks will be queued instead of posted immediately.
     */
    public void onNotReady() {
        isReady = false;
    }
}
