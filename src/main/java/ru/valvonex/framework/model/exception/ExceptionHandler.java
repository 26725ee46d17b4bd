package ru.valvonex.framework.model.exception;

import android.os.Bundle;

/**
 * Takes an exception that was caught, to report it.
 */
public interface ExceptionHandler {
    void handleException(Throwable exception, int handlePriority, int playbackTime, Bundle params);
}
