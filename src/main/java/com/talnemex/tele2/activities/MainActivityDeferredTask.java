/*
 * Runnable adapter whose run calls finishIfNoScreens on the MainActivity passed to create; the
 * private constructor leaves create as the only way to build it.
 */
package com.talnemex.tele2.activities;

final class MainActivityDeferredTask implements Runnable {

    private final MainActivity activity;

    private MainActivityDeferredTask(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new MainActivityDeferredTask(activity);
    }

    @Override
    public void run() {
        activity.finishIfNoScreens();
    }
}
