/*
 * Callable version of the exception task, used by AsyncLogger.logWarning through submitForResult.
 * It formats the throwable, stores the entry and echoes it at error level under AsyncLogger's
 * name.
 */
package com.galbero.logger;

import android.os.Bundle;

import java.util.Date;
import java.util.concurrent.Callable;

final class ExceptionLogTask implements Callable {

    private final AsyncLogger logger;
    private final Date date;
    private final String tag;
    private final Throwable throwable;
    private final Bundle extras;

    private ExceptionLogTask(AsyncLogger logger, Date date, String tag, Throwable throwable, Bundle extras) {
        this.logger = logger;
        this.date = date;
        this.tag = tag;
        this.throwable = throwable;
        this.extras = extras;
    }

    public static Callable create(AsyncLogger logger, Date date, String tag, Throwable throwable, Bundle extras) {
        return new ExceptionLogTask(logger, date, tag, throwable, extras);
    }

    @Override public Object call() throws Exception {
        final String entry = logger.formatter.formatException(date, tag, throwable, extras);
        final boolean canWrite = logger.storage.addEntry(date, entry);
        logger.output.error(AsyncLogger.class.getSimpleName(), (canWrite ? "[Saved] " : "[Missed] ") + entry);
        // There is no meaningful result; null only satisfies the Callable contract, and the store
        // outcome appears only in the prefix.
        return null;
    }
}
