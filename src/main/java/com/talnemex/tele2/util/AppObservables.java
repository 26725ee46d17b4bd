package com.talnemex.tele2.util;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.galbero.logger.LogManager;

/**
 * Provide Observable variants of the LogManager and application preference observers
 */

public class AppObservables {

    /**
     * Provide an observable which broadcasts the attach state of the given logger.
     * Starting that observable will add an listener to the given logger and releasing
     * the subscription will remove it, therefor do not share the subscription for a single Log Manager.
     * There must be one subscription per Log Manager observed. If you need to share the subscription to multiple
     * observer create a single Observable, multicast it and return the multicast instance on each call.
     *
     * @param logger The log manager to observe.
     * @return A not shared observable providing <b>TRUE</b> if the given log manager is attached (available)
     * and a <b>FALSE</b> if it detach.
     */
    @CheckResult
    @NonNull
    public static rx.Observable<Boolean> observeLoggerState(@NonNull final LogManager logger) {
        // Each subscription registers its own listener. Nothing is emitted until the logger next
        // starts or stops, so there is no initial value.
        return rx.Observable.create(LoggerStateAction.create(logger));
    }

    /**
     * Provide an observable which reacts to any preference change made in the application default
     * shared preferences. Starting that observable will add an Shared Preference Change Listener on
     * it and releasing that subscription will remove the listener. therefor do not share the subscription.
     * There must be one subscription per observer. If you need to share the subscription to multiple
     * observer create a single Observable, multicast it and return the multicast instance on each call.
     *
     * @param context The application context instance.
     * @return An observable providing the value of {@link AppPreferences#getInstallId(Context)} on subscription
     * and on every change in the application default shared preferences.
     */
    @CheckResult
    @NonNull
    public static rx.Observable<String> observePreferenceChanges(@NonNull final Context context) {
        // The underlying OnSubscribe emits the current install id first, then one more value for
        // every change in the default preferences.
        return rx.Observable.create(PreferenceStateAction.create(context)).distinctUntilChanged();
    }

}
