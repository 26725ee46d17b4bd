package com.talnemex.tele2.util;

/**
 * Provide some very useful helper method for rx.Subscription.
 */

public class SubscriptionUtils {

    /**
     * Release if not already, the subscription instance.
     *
     * @param subscription The subscription to release.
     */
    public static void unsubscribe(final rx.Subscription subscription) {
        // A null or already released subscription is skipped, so teardown code can call this more
        // than once.
        if (null != subscription && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
