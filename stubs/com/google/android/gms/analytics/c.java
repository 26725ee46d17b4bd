// Stand-in for play-services-analytics' GoogleAnalytics (com.google.android.gms.analytics.c, obfuscated): hands out trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    private c() {
    }

    /**
     * getInstance.
     */
    public static c a(Context context) {
        return new c();
    }

    /**
     * newTracker for the tracking id.
     */
    public f a(String trackingId) {
        return new f();
    }
}
