/*
 * Logger that writes straight to Android Logcat at the matching level, but only while enabled;
 * enabled starts false and LogManager leaves it off, so the library's internal debug output is
 * silent by default.
 */
package com.galbero.logger;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

class LogcatLogger implements Logger
{
    private boolean enabled;

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void debug(@Nullable String who, @NonNull String message)
    {
        if (enabled) {
            Log.d(who, message);
        }
    }

    @Override
    public void info(@Nullable String who, @NonNull String message)
    {
        if (enabled) {
            Log.i(who, message);
        }
    }

    @Override
    public void error(@Nullable String who, @NonNull String message)
    {
        if (enabled) {
            Log.e(who, message);
        }
    }

    @Override
    public void exception(@Nullable String who, @NonNull Throwable exception)
    {
        if (enabled) {
            // The throwable's own message is used as the Logcat text, and Log.e appends its stack
            // trace.
            Log.e(who, exception.getMessage(), exception);
        }
    }

    @Override
    public void errorWithException(@Nullable String who, @NonNull String message, @NonNull Throwable exception)
    {
        if (enabled) {
            android.util.Log.e(who, message, exception);
        }
    }
}
