package com.talnemex.tele2.util;

import com.galbero.logger.LifecycleListener;
import com.galbero.logger.LogManager;

/**
 * Simply remove the given listener from the given LogManager instance.
 */
final class UnregisterLoggerListenerAction implements rx.functions.Action0 {

    /**
     * Create an unsubscribe implementation which simply remove the given listener from the given LogManager instance.
     *
     * @param logger The logger manager instance base.
     * @param listener The listener reference to release.
     *
     * @return An unsubscribe instance which will proper release the given subscription instance once the unsubscribe will be invoked.
     */
    public static rx.functions.Action0 create(final LogManager logger, final LifecycleListener listener) {
        return new UnregisterLoggerListenerAction(logger, listener);
    }

    //--------------------------------------------------------------------------
    // Dependencies
    //--------------------------------------------------------------------------
    private final LogManager logger;
    /**
     * This must be the instance given to addLifecycleListener, or nothing is removed.
     */
    private final LifecycleListener listener;

    /**
     * Construct an unsubscribe implementation which simply remove the given listener from the given LogManager instance.
     *
     * @param logger The logger manager instance base.
     * @param listener The listener reference to release.
     */
    private UnregisterLoggerListenerAction(final LogManager logger, final LifecycleListener listener) {
        this.logger = logger;
        this.listener = listener;
    }

    @Override
    public void call() {
        // This is wrapped by Subscriptions.create, which runs it at most once even if unsubscribe
        // is called repeatedly.
        logger.removeLifecycleListener(listener);
    }
}
