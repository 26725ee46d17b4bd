/*
 * Runnable adapter whose run calls showWelcomePage on the MainActivity given to create; instances
 * can only be built through the create factory.
 */
package com.talnemex.tele2.activities;

final class MainActivityDelayedTask implements Runnable {

    private final MainActivity activity;

    private MainActivityDelayedTask(MainActivity activity) {
        this.activity = activity;
    }

    public static Runnable create(MainActivity activity) {
        return new MainActivityDelayedTask(activity);
    }

    @Override
    public void run() {
        activity.showWelcomePage();
    }
}
