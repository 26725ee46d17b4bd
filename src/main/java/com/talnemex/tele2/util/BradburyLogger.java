package com.talnemex.tele2.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.talnemex.tele2.BuildConfig;

/**
 * Static logging facade of the app over android.util.Log. Debug and info lines are written only in
 * a debug build; warnings and errors always.
 */
public final class BradburyLogger {

    private BradburyLogger() {
    }

    public static String makeLogTag(@NonNull String str) {
        return str;
    }

    public static String makeLogTag(@NonNull Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static boolean isDebugGradleBuildEnable() {
        return BuildConfig.DEBUG;
    }

    public static void logDebug(String tag, @Nullable String message) {
        if (isDebugGradleBuildEnable()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logInfo(String tag, @Nullable String message) {
        if (isDebugGradleBuildEnable()) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void logWarning(String tag, @Nullable String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void logError(String tag, @Nullable String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, @Nullable Throwable throwable) {
        Log.e(tag, throwable != null ? String.valueOf(throwable.getMessage()) : "null", throwable);
    }
}
