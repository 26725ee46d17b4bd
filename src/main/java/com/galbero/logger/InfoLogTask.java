/*
 * Runnable for one queued info call. It formats the captured values with formatInfo and inserts
 * the entry into the store. It then echoes the text at info level, tagged with AsyncLogger's name.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;

final class InfoLogTask implements Runnable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final String message;
    private final Bundle extras;

    private InfoLogTask(AsyncLogger logger, Date date, String tag, String message, Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.message = message;
        this.extras = extras;
    }

    public static Runnable create(AsyncLogger logger, Date date, String tag, String message, Bundle extras) {
        return new InfoLogTask(logger, date, tag, message, extras);
    }

    @Override public void run() {
        final String entry = logger.formatter.formatInfo(date, tag, message, extras);
        // The boolean from the insert decides the "[Saved] " or "[Missed] " prefix on the echoed
        // line.
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.info(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
    }
}
