package com.galbero.logger.retry;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Immutable: next() returns a new state, and backoff and policy are shared by every attempt of one
 * task.
 */
class RetryState {

    @IntRange(from = 0) private final int attempt;
    @NonNull private final BackoffDelay backoff;
    @NonNull private final RetryPolicy policy;

    RetryState(@NonNull BackoffDelay backoff, @NonNull RetryPolicy policy) {
        this(0, backoff, policy);
    }

    private RetryState(@IntRange(from = 0) int attempt, @NonNull BackoffDelay backoff, @NonNull RetryPolicy policy) {
        this.attempt = attempt;
        this.backoff = backoff;
        this.policy = policy;
    }

    /**
     * Calculates the delay for the current attempt.
     *
     * @return The delay measured in milliseconds.
     */
    @IntRange(from = 0) public long nextDelay() {
        // RetryingTask calls next() first, so this returns the delay before the upcoming attempt.
        return backoff.delayFor(attempt);
    }

    /**
     * Determines if retry should happen.
     *
     * @param currentAttemptFailure The error or exception from the previous attempt.
     * @return True if retry should happen.
     */
    public boolean shouldRetry(@NonNull Throwable currentAttemptFailure) {
        // Passes the attempt number of the run that just failed.
        return policy.shouldRetry(attempt, currentAttemptFailure);
    }

    /**
     * Returns the new object for the next attempt.
     *
     * @return New object for the next attempt.
     */
    @NonNull public RetryState next() {
        return new RetryState(attempt + 1, backoff, policy);
    }
}
