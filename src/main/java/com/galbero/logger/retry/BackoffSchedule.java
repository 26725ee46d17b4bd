package com.galbero.logger.retry;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

/**
 * Provides the delay for particular retry attempt according to
 * the configured delays. If attempt number is higher than the
 * size of provided delays, than the last delay is returned.
 */
public class BackoffSchedule implements BackoffDelay {

    /**
     * Index 0 is the delay for attempt 0. RetryingExecutor advances the attempt before asking, so
     * its retries start at 3 s.
     */
    private static final long[] DELAYS_MILLIS = new long[]{
            TimeUnit.SECONDS.toMillis(0),
            TimeUnit.SECONDS.toMillis(3),
            TimeUnit.SECONDS.toMillis(5),
            TimeUnit.SECONDS.toMillis(10),
            TimeUnit.SECONDS.toMillis(30),
            TimeUnit.MINUTES.toMillis(1),
    };

    @NonNull private final long[] delays;

    /**
     * Creates backoff schedule with default delays.
     */
    public BackoffSchedule() {
        this(DELAYS_MILLIS);
    }

    /**
     * Creates backoff schedule with the specified array of ascending delays.
     * Lower attempts will go through the array linearly, while higher attempts
     * will get the last value.
     *
     * @param delays Ascending delays
     */
    public BackoffSchedule(@NonNull long... delays) {
        // The array is stored as passed, so later changes to it by the caller alter this schedule.
        this.delays = delays;
    }

    @Override
    @IntRange(from = 0)
    public long delayFor(@IntRange(from = 0) int attempt) {
        // Clamps to the last entry. With the six default delays, attempt 7 maps to index 5, which
        // is 60000 ms.
        int index = attempt >= delays.length - 1 ? delays.length - 1 : attempt;
        return delays[index];
    }
}
