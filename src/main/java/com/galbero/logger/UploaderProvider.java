/*
 * Creates a new RetryingExecutor on an Uploader thread factory each time get is called, logging
 * through LogManager's Logcat logger; LogUploader calls it once per start, and stop shuts that
 * executor down.
 */
package com.galbero.logger;

import com.galbero.logger.retry.RetryingExecutor;

import java.util.concurrent.ThreadFactory;

final class UploaderProvider implements Provider
{
    private final LogManager logManager;

    private UploaderProvider(LogManager logManager)
    {
        this.logManager = logManager;
    }

    public static Provider create(LogManager logManager)
    {
        return new UploaderProvider(logManager);
    }

    @Override
    public Object get()
    {
        final ThreadFactory loggerThreadFactory = RetryingExecutor.createThreadFactory("Uploader");
        return new RetryingExecutor(loggerThreadFactory, logManager.logger);
    }
}
