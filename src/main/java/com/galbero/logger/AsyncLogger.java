/*
 * Captures each log call's time and a copy of the current extras on the calling thread, then hands
 * a task to the executor. The task later formats, stores and echoes the entry. The formatter,
 * storage and output fields are package-visible so those task classes can read them when they run.
 * The extras field is the only mutable shared state, and it is read and written under this
 * object's lock.
 */
package com.galbero.logger;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbero.logger.retry.TaskExecutor;

import java.util.Date;

class AsyncLogger implements Logger {

    @NonNull final LogFormatter formatter;
    @NonNull final LogStore storage;
    @NonNull final Logger output;

    @NonNull private final TaskExecutor executor;
    /**
     * Extras attached to every later log call until replaced; null means none. Guarded by this
     * object's monitor.
     */
    @Nullable private Bundle extras;

    AsyncLogger(@NonNull Context context, @NonNull TaskExecutor executor, @NonNull LogStore storage, @NonNull Logger output) {
        formatter = new LogFormatter(context);
        this.executor = executor;
        this.storage = storage;
        this.output = output;
    }

    /**
     * Stores the given bundle itself; each log call copies it under the same lock, so changes made
     * after setExtras can still reach later calls.
     */
    @AnyThread public synchronized void setExtras(@Nullable Bundle extras) {
        this.extras = extras;
    }

    @Override @AnyThread public void debug(@Nullable String tag, @NonNull String message) {
        // The timestamp is taken on the caller's thread, so the stored time is when the call was
        // made, not when the executor gets to the task.
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            // Copying under the lock gives the queued task a snapshot, so a later setExtras does
            // not alter entries already submitted; null stays null.
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        // Returns at once; formatting, storing and output happen wherever the executor runs the
        // task.
        executor.submit(DebugLogTask.create(this, now, tag, message, extras));
    }

    @Override @AnyThread public void info(@Nullable String tag, @NonNull String message) {
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        executor.submit(InfoLogTask.create(this, now, tag, message, extras));
    }

    @Override @AnyThread public void error(@Nullable String tag, @NonNull String message) {
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        executor.submit(WarningLogTask.create(this, now, tag, message, extras));
    }

    @Override @AnyThread public void exception(@Nullable String tag, @NonNull Throwable e) {
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        executor.submit(ErrorLogTask.create(this, now, tag, e, extras));
    }

    @Override @AnyThread public void errorWithException(@Nullable String tag, @NonNull String message, @NonNull Throwable e) {
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        executor.submit(ErrorWithMessageLogTask.create(this, now, tag, message, e, extras));
    }

    @AnyThread void logWarning(@Nullable String tag, @NonNull Throwable e) {
        final Date now = new Date();
        final Bundle extras;
        synchronized (this) {
            extras = this.extras != null ? new Bundle(this.extras) : null;
        }

        // Unlike the public methods, this passes a Callable to submitForResult rather than a
        // Runnable to submit.
        executor.submitForResult(ExceptionLogTask.create(this, now, tag, e, extras));
    }
}
