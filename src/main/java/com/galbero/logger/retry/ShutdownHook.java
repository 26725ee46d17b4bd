/*
 * Each RetryingExecutor registers a JVM shutdown hook that runs this; it stops the executor and
 * waits up to two seconds before forcing an immediate shutdown.
 */
package com.galbero.logger.retry;

import java.util.concurrent.TimeUnit;

final class ShutdownHook implements Runnable {

    private final RetryingExecutor executor;

    private ShutdownHook(RetryingExecutor executor) {
        this.executor = executor;
    }

    public static Runnable create(RetryingExecutor executor) {
        return new ShutdownHook(executor);
    }

    @Override
    public void run() {
        executor.shutdownAndWait(2L, TimeUnit.SECONDS);
    }
}
