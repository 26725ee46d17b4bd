package com.talnemex.tele2.presenter;

/**
 * After onSeekEnd, call onPrevClick before subscribing again, as documented below.
 */
public interface PresenterLifecycle {
    /**
     * Start processing and subscribing to observables.
     */
    void onStart();

    /**
     * Prepare subscriptions again after they were unsubscribed.
     */
    void onPrevClick();

    /**
     * Unsubscribe subscriptions.
     */
    void onSeekEnd();
}
