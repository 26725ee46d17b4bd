// Stand-in for play-services-analytics' Tracker (com.google.android.gms.analytics.f, obfuscated): sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class f {

    f() {
    }

    /**
     * Sets the tracking id.
     */
    public void a(String trackingId) {
    }

    /**
     * setAppName.
     */
    public void b(String appName) {
    }

    /**
     * send: the hit is dropped.
     */
    public void a(Map<String, String> params) {
    }
}
