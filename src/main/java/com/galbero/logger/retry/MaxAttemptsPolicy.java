package com.galbero.logger.retry;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Represents retry policy that dictates if retry should
 * happen based on the current attempt only and up to
 * the configured number of attempts.
 */
public class MaxAttemptsPolicy implements RetryPolicy {

    @IntRange(from = 0) private final int maxAttempts;

    /**
     * Creates policy with default number of attempts which is 3.
     */
    public MaxAttemptsPolicy() {
        this(3);
    }

    /**
     * Creates policy with specified number of attempts
     *
     * @param maxAttempts The number of attempts before signalling.
     */
    public MaxAttemptsPolicy(@IntRange(from = 0) int maxAttempts) {
        this.maxAttempts = maxAttempts;
    }

    @Override
    public boolean shouldRetry(@IntRange(from = 0) int attempt, @NonNull @SuppressWarnings("unused") Throwable error) {
        // The first run is attempt 0. With maxAttempts 3, retries follow attempts 0, 1 and 2, so
        // the task runs four times in all. With maxAttempts 0 it never retries.
        return attempt < maxAttempts;
    }
}
