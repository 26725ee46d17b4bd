// Stand-in for Tapstream's com.tapstream.sdk.Tapstream: tracks nothing and has no conversion data.
package com.tapstream.sdk;

import android.app.Application;

public class Tapstream {
    private static volatile Tapstream sInstance;

    private Tapstream() {
    }

    public static synchronized void create(Application app, String accountName, String developerSecret, Config config) {
        if (sInstance == null) {
            sInstance = new Tapstream();
        }
    }

    /**
     * The instance made by create(), or null before it.
     */
    public static Tapstream getInstance() {
        return sInstance;
    }

    /**
     * Answers null (no conversion data) on a thread of its own.
     */
    public void getConversionData(final ConversionListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.conversionData(null);
            }
        }, "Tapstream conversion data").start();
    }
}
