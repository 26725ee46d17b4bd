package com.galbero.logger.retry;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Retrying executor that allows to submit optionally retriable tasks.
 */
public interface TaskExecutor {

    /**
     * Submits the task without result for execution.
     *
     * @param runnable The task
     * @return Future instance or null if task can't be scheduled.
     */
    @Nullable Future<?> submit(@NonNull Runnable runnable);

    /**
     * Submits the task without result for execution with retry
     * logic for particular attempt number and particular error.
     *
     * @param runnable The task
     * @param backoff  Retry delay policy
     * @param policy   Retry attempt policy
     * @return Future instance or null if task can't be scheduled.
     */
    @Nullable Future<?> submitWithRetry(@NonNull Runnable runnable, @NonNull BackoffDelay backoff, @NonNull RetryPolicy policy);

    /**
     * Submits the task with result for execution. Safe to call from background thread.
     *
     * @param callable The task
     * @param <T>      Type of result of the task
     * @return Result of the task or null if the task wasn't executed before timeout passed.
     */
    @Nullable <T> T submitForResult(@NonNull Callable<T> callable);

    /**
     * Submits the task for execution with fixed delays between submissions.
     *
     * @param runnable     The task
     * @param initialDelay Initial delay till first execution
     * @param delay        Delay between task submissions
     * @param unit         Delay units
     * @return Future instance or null if task can't be scheduled.
     */
    @Nullable ScheduledFuture<?> scheduleRepeating(@NonNull Runnable runnable, long initialDelay, long delay, @NonNull TimeUnit unit);

    /**
     * Shuts down the executor, waiting a short time for running tasks to finish.
     */
    void shutdown();
}
