/*
 * Wraps a repeating job so that any Exception it throws is logged as an error through the owning
 * executor's logger instead of ending the fixed-delay schedule; an Error is not caught.
 */
package com.galbero.logger.retry;

final class SafeRunnable implements Runnable {

    private final RetryingExecutor executor;
    private final Runnable task;

    private SafeRunnable(RetryingExecutor executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    public static Runnable create(RetryingExecutor executor, Runnable task) {
        return new SafeRunnable(executor, task);
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Exception ex) {
            executor.logger2.errorWithException(executor.getClass().getSimpleName(), "Failed to execute task.", ex);
        }
    }
}
