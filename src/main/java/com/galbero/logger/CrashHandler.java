/*
 * Records every uncaught exception through LogManager.logCrash and then passes it to the handler
 * that was the default before this one, so earlier crash handling still runs; a null previous
 * handler is simply skipped.
 */
package com.galbero.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    @NonNull
    private final LogManager logManager;

    @Nullable
    private final Thread.UncaughtExceptionHandler defaultHandler;

    CrashHandler(@NonNull LogManager logManager, @Nullable Thread.UncaughtExceptionHandler defaultHandler) {
        this.logManager = logManager;
        this.defaultHandler = defaultHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        logManager.logCrash(thread, ex);

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
