package com.galbero.logger.retry;

import android.support.annotation.IntRange;

/**
 * Provides the delay for the particular attempt.
 */
public interface BackoffDelay {

    /**
     * @param attempt The attempt number
     * @return Delay in milliseconds for the attempt
     */
    @IntRange(from = 0) long delayFor(@IntRange(from = 0) int attempt);

}
