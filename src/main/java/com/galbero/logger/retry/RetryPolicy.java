package com.galbero.logger.retry;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Called after each failed run with that run's attempt number, starting at 0. False ends the task
 * without success.
 */
public interface RetryPolicy {

    /**
     * Represents error check method that determines if retry should
     * happen based on the current retry attempt and occurred error.
     *
     * @param attempt               The current attempt.
     * @param currentAttemptFailure Can be the error or exception.
     * @return True if retry should happen.
     */
    boolean shouldRetry(@IntRange(from = 0) int attempt, @NonNull Throwable currentAttemptFailure);
}
