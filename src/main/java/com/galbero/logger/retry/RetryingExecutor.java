/*
 * Runs all logger work on one background thread. Plain and retrying submissions become a
 * RetryingTask, which reruns a failed Runnable after a BackoffDelay wait for as long as its
 * RetryPolicy allows, tracking the attempt number in an immutable RetryState; repeating jobs are
 * wrapped so that their exceptions are only logged. Each submitting method returns null once the
 * executor rejects work after shutdown, and a JVM shutdown hook also triggers that shutdown.
 */
package com.galbero.logger.retry;

import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galbero.logger.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * {@link TaskExecutor} that allows to submit optionally retriable tasks.
 */
public class RetryingExecutor implements TaskExecutor {
    /**
     * Upper bound on how long submitForResult blocks when it is called from the main thread; once
     * it passes, the call returns null.
     */
    private static final long HANG_RESULT_TIMEOUT_SEC = 4L;
    /**
     * Seconds that shutdown() waits for accepted work before it forces shutdownNow.
     */
    private static final long SHUTDOWN_TIMEOUT = 2L;
    @NonNull private final ScheduledThreadPoolExecutor executor;
    @NonNull final Logger logger2;

    /**
     * Creates the thread factory that names threads passed prefix and incremented counter
     *
     * @param prefix Name prefix, e.g. prefix will be thread-1, thread-2 if prefix is 'thread'
     * @return Thread factory
     */
    @NonNull
    public static ThreadFactory createThreadFactory(@NonNull String prefix) {
        return NamedThreadFactory2.create(prefix, new AtomicLong(1));
    }

    /**
     * Create the executor with one background worker.
     *
     * @param threadFactory Thread factory. Used to give names to runner threads.
     * @param logger        Logger for executor diagnostics.
     */
    public RetryingExecutor(@NonNull ThreadFactory threadFactory,
                            @NonNull Logger logger) {
        this.logger2 = logger;
        // With a single core thread, tasks, retries and repeating jobs never run concurrently, and
        // a due retry waits behind any work already running.
        this.executor = new ScheduledThreadPoolExecutor(1, threadFactory);
        // The hook is registered per instance, so the executor is drained when the JVM exits even
        // if shutdown() is never called.
        Runtime.getRuntime().addShutdownHook(new Thread(ShutdownHook.create(this), "Shutdown hook"));
    }

    @Override
    @Nullable
    public Future<?> submit(@NonNull Runnable runnable) {
        // With the defaults, a failing task is retried up to three times: MaxAttemptsPolicy allows
        // retries after attempts 0 to 2, and the schedule waits 3, 5 and 10 seconds, so the
        // Runnable runs at most four times.
        return submitWithRetry(runnable, new BackoffSchedule(), new MaxAttemptsPolicy());
    }

    @Override
    @Nullable
    public Future<?> submitWithRetry(@NonNull Runnable runnable, @NonNull BackoffDelay backoff, @NonNull RetryPolicy policy) {
        try {
            RetryState retryState = new RetryState(backoff, policy);
            final RetryingTask task = new RetryingTask(runnable, retryState);
            executor.execute(task);
            return task;
        } catch (RejectedExecutionException e) {
            logger2.debug(getClass().getSimpleName(), "Executor is shutdown.");
            return null;
        }
    }

    @Override
    @Nullable
    public <T> T submitForResult(@NonNull Callable<T> callable) {
        try {
            // Looper.myLooper() matches the main looper only on the main thread, which gets a
            // bounded wait; background callers block until the callable finishes.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return executor.submit(callable).get(HANG_RESULT_TIMEOUT_SEC, TimeUnit.SECONDS);
            } else {
                return executor.submit(callable).get();
            }
        } catch (RejectedExecutionException e) {
            logger2.debug(getClass().getSimpleName(), "Executor is shutdown.");
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    @Nullable
    public ScheduledFuture<?> scheduleRepeating(@NonNull Runnable runnable, long initialDelay, long delay, @NonNull TimeUnit unit) {
        try {
            // scheduleWithFixedDelay stops repeating after a run throws, so the wrapper catches
            // exceptions to keep the schedule going.
            return executor.scheduleWithFixedDelay(SafeRunnable.create(this, runnable), initialDelay, delay, unit);
        } catch (RejectedExecutionException e) {
            logger2.debug(getClass().getSimpleName(), "Executor is shut down.");
            return null;
        }
    }

    @Override
    public void shutdown() {
        shutdownAndWait(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS);
    }

    public void shutdownAndWait(long timeout, @NonNull TimeUnit units) {
        try {
            // New submissions are refused first; awaitTermination then waits for accepted work,
            // and shutdownNow interrupts it if the wait runs out.
            executor.shutdown();
            if (!executor.awaitTermination(timeout, units)) {
                logger2.debug(RetryingExecutor.class.getSimpleName(), "Executor did not shut down in the allocated time. Requesting immediate shutdown.");
                executor.shutdownNow();
            }
        } catch (InterruptedException e) {
            logger2.debug(RetryingExecutor.class.getSimpleName(), "Interrupted while waiting for executor to shutdown. Requesting immediate shutdown.");
            executor.shutdownNow();
        }
    }

    /**
     * Representing the runner of retryingTasks
     */
    private class RetryingTask implements RunnableFuture<Void> {
        @NonNull private final Runnable task;
        @NonNull private final AtomicBoolean completed = new AtomicBoolean(false);
        @NonNull private final AtomicBoolean cancelled = new AtomicBoolean(false);
        /**
         * next() replaces this after each failure that will be retried; only runAttempt writes it,
         * and it runs on the single worker thread.
         */
        @NonNull private RetryState retryState;

        private RetryingTask(@NonNull Runnable task, @NonNull RetryState retryState) {
            this.task = task;
            this.retryState = retryState;
        }

        @Override
        public void run() {
            // A cancelled task that is still queued for a retry is skipped here, so cancelling
            // stops later attempts but not one that is already running.
            if (!completed.get() && !cancelled.get()) {
                runAttempt();
            }
        }

        private void runAttempt() {
            try {
                task.run();
                // Set on success, and also below once a failed attempt will not be retried.
                completed.compareAndSet(false, true);
            } catch (Throwable e) {
                logger2.debug(RetryingExecutor.class.getSimpleName(), "Exception is occurred while running task.");
                // The policy sees the number of the attempt that just failed, starting from 0. The
                // state then advances before the delay is read, so the first retry waits
                // delayFor(1), 3 seconds by default, and the schedule's first entry is not used on
                // this path.
                if (!cancelled.get() && retryState.shouldRetry(e)) {
                    retryState = retryState.next();
                    long delay = retryState.nextDelay();

                    try {
                        executor.schedule(this, delay, TimeUnit.MILLISECONDS);
                    } catch (RejectedExecutionException re) {
                        logger2.debug(RetryingExecutor.class.getSimpleName(),"Executor is shutdown");
                        cancelled.set(true);
                        completed.set(false);
                    }
                } else {
                    // A failure that the policy will not retry ends the task as completed, not
                    // cancelled, and its exception is only logged.
                    completed.set(true);
                }
            }
        }

        @Override
        public synchronized boolean isDone() {
            return completed.get() || cancelled.get();
        }

        @Override
        public synchronized boolean cancel(boolean mayInterruptIfRunning) {
            return cancelled.compareAndSet(false, true);
        }

        @Override
        public boolean isCancelled() {
            return cancelled.get();
        }

        @Override
        public Void get() throws InterruptedException, ExecutionException {
            return getResult();
        }

        @Override
        public Void get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return awaitResult(timeout, unit);
        }

        public Void getResult() throws InterruptedException, ExecutionException {
            throw new UnsupportedOperationException();
        }

        public Void awaitResult(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            throw new UnsupportedOperationException();
        }
    }

}
