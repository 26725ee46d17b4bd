package com.talnemex.tele2.util;

import com.galbero.logger.LifecycleListener;
import com.galbero.logger.LogManager;

/**
 * An OnSubscribe implementation which listen the connection state changes
 * in the given LogManager and provide it's state change as <b>TRUE</b> and <b>FALSE</b>
 */
final class LoggerStateAction implements rx.Observable.OnSubscribe {

    /**
     * Create an OnSubscribe implementation which listen the connection state changes
     * in the given LogManager and provide it's state change as <b>TRUE</b> and <b>FALSE</b>
     *
     * @param logger The logger to subscribe.
     * @return An OnSubscribe instance to create an Observer in the enclosing Observable.
     */
    public static rx.Observable.OnSubscribe create(final LogManager logger) {
        return new LoggerStateAction(logger);
    }

    //--------------------------------------------------------------------------
    // Dependencies
    //--------------------------------------------------------------------------
    private final LogManager logger;

    /**
     * Construct an OnSubscribe implementation which listen the connection state changes
     * in the given LogManager and provide it's state change as <b>TRUE</b> and <b>FALSE</b>
     *
     * @param logger The logger to subscribe.
     */
    private LoggerStateAction(LogManager logger) {
        this.logger = logger;
    }

    @Override
    public void call(Object o) {
        // The raw OnSubscribe receives an untyped Object. The cast holds only because this action
        // is used to build an Observable of Boolean.
        final rx.Subscriber<? super Boolean> subscriber = (rx.Subscriber<? super Boolean>) o;
        LifecycleListener listener = new LifecycleListener() {

            @Override
            public void onStart() {
                // The listener can fire after unsubscribe but before it is removed, so values are
                // dropped once the subscriber is released.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(true);
                }
            }

            @Override
            public void onStop() {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(false);
                }
            }

        };

        logger.addLifecycleListener(listener);

        // Unsubscribing runs the remove action, so the listener lives exactly as long as the
        // subscription. A subscriber that is already unsubscribed releases the added subscription
        // at once.
        subscriber.add(rx.subscriptions.Subscriptions.create(UnregisterLoggerListenerAction.create(logger, listener)));
    }
}
