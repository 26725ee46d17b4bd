/*
 * Runnable for one queued error call that carries both a message and a throwable. All captured
 * values go to formatErrorDetails, and the resulting entry is stored. The same text is then sent
 * to the output logger's error level under AsyncLogger's name.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;

final class ErrorWithMessageLogTask implements Runnable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final String message;
    private final Throwable throwable;
    private final Bundle extras;

    private ErrorWithMessageLogTask(AsyncLogger logger, Date date, String tag, String message, Throwable throwable,
                                    Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.throwable = throwable;
        this.extras = extras;
    }

    public static Runnable create(AsyncLogger logger, Date date, String tag, String message,
                                  Throwable throwable, Bundle extras) {
        return new ErrorWithMessageLogTask(logger, date, tag, message, throwable, extras);
    }

    @Override public void run() {
        final String entry = logger.formatter.formatErrorDetails(date, tag, message, throwable, extras);
        // A false result from addEntry does not stop the output; it only switches the prefix to
        // "[Missed] ".
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.error(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
    }
}
