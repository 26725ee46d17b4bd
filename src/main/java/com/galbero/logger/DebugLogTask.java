/*
 * Runnable for one queued debug call. It formats the captured values, inserts the entry into the
 * logger's store, then passes the text to the output logger. The output uses AsyncLogger's simple
 * class name as its tag.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;

final class DebugLogTask implements Runnable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final String message;
    private final Bundle extras;

    private DebugLogTask(AsyncLogger logger, Date date, String tag, String message, Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    public static Runnable create(AsyncLogger logger, Date date, String tag, String message, Bundle extras) {
        return new DebugLogTask(logger, date, tag, message, extras);
    }

    @Override public void run() {
        final String entry = logger.formatter.formatDebug(date, tag, message, extras);
        // Storage comes before output so the prefix reflects this entry's insert: "[Saved] " on
        // success, "[Missed] " otherwise.
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.debug(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
    }
}
