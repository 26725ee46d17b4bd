/*
 * Runnable queued by AsyncLogger.error for a message without a throwable. It formats the values
 * with formatError and stores the entry. It then echoes the text at the output logger's error
 * level under AsyncLogger's name.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;

final class WarningLogTask implements Runnable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final String message;
    private final Bundle extras;

    private WarningLogTask(AsyncLogger logger, Date date, String tag, String message, Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    public static Runnable create(AsyncLogger logger, Date date, String tag, String message,
                                  Bundle extras) {
        return new WarningLogTask(logger, date, tag, message, extras);
    }

    @Override public void run() {
        final String entry = logger.formatter.formatError(date, tag, message, extras);
        // The insert result only chooses the "[Saved] " or "[Missed] " prefix; output happens
        // either way.
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.error(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
    }
}
