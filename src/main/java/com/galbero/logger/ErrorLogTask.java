/*
 * Runnable for one queued exception. It formats the throwable with the captured tag and extras,
 * stores the entry, then sends it to the output logger's error level. The output is tagged with
 * AsyncLogger's name.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;

final class ErrorLogTask implements Runnable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final Throwable throwable;
    private final Bundle extras;

    private ErrorLogTask(AsyncLogger logger, Date date, String tag, Throwable throwable, Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.throwable = throwable;
        this.extras = extras;
    }

    public static Runnable create(AsyncLogger logger, Date date, String tag, Throwable throwable, Bundle extras) {
        return new ErrorLogTask(logger, date, tag, throwable, extras);
    }

    @Override public void run() {
        final String entry = logger.formatter.formatException(date, tag, throwable, extras);
        // The insert result picks the prefix: "[Saved] " when the row was written, "[Missed] "
        // when addEntry returned false.
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.error(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
    }
}
