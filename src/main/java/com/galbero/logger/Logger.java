/*
 * Logging contract shared by LogManager, which persists entries through AsyncLogger, and
 * LogcatLogger, which prints them; who names the source and may be null.
 */
package com.galbero.logger;

import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

@AnyThread
public interface Logger
{
    void debug(@Nullable String who, @NonNull String message);

    void info(@Nullable String who, @NonNull String message);

    void error(@Nullable String who, @NonNull String message);

    void exception(@Nullable String who, @NonNull Throwable exception);

    void errorWithException(@Nullable String who, @NonNull String message, @NonNull Throwable exception);
}
