// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): a kit that records and sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;

public class Crashlytics {

    /**
     * The kit Fabric was started with, or null while Fabric is not started.
     */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(String message) {
    }

    public static void log(int priority, String tag, String message) {
    }

    public static void logException(Throwable throwable) {
    }

    public static void setString(String key, String value) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setUserName(String name) {
    }
}
