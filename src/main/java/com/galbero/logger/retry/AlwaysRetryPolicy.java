package com.galbero.logger.retry;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/**
 * Represents retry policy that dictates if retry should
 * happen based on the current attempt only and always
 * returns true no matter what is the attempt number.
 */
public class AlwaysRetryPolicy implements RetryPolicy {

    @Override
    public boolean shouldRetry(@IntRange(from = 0) @SuppressWarnings("unused") int attempt,
                               @NonNull @SuppressWarnings("unused") Throwable error) {
        // A task that keeps failing is retried until it succeeds, is cancelled or the executor
        // shuts down.
        return true;
    }
}
