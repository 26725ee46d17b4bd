package com.talnemex.tele2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * An OnSubscribe implementation which provides the value of {@link AppPreferences#getInstallId(Context)}
 * on subscription and on every change in the default shared preferences.
 */
final class PreferenceStateAction implements rx.Observable.OnSubscribe {

    /**
     * Create an OnSubscribe implementation which provides the value of
     * {@link AppPreferences#getInstallId(Context)} on subscription and on every change
     * in the default shared preferences.
     *
     * @param context The app context
     * @return An OnSubscribe instance to create an Observable in the enclosing Observable.
     */
    public static rx.Observable.OnSubscribe create(final Context context) {
        return new PreferenceStateAction(context);
    }

    //--------------------------------------------------------------------------
    // Dependencies
    //--------------------------------------------------------------------------
    private final Context context;

    /**
     * Construct an OnSubscribe implementation which provides the value of
     * {@link AppPreferences#getInstallId(Context)} on subscription and on every change
     * in the default shared preferences.
     *
     * @param context The app context
     */
    private PreferenceStateAction(Context context) {
        this.context = context;
    }

    @Override
    public void call(Object o) {
        // The cast holds only because this action is used to build an Observable of String.
        rx.Subscriber<? super String> subscriber = (rx.Subscriber<? super String>) o;
        SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = PreferenceChangeListener.create(subscriber, context);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The listener is registered before the first read, so a change made right after the read
        // still produces an emission.
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);

        // Every subscriber gets one value immediately, even if the preferences never change.
        if (!subscriber.isUnsubscribed()) {
            // emit the current value right away
            subscriber.onNext(AppPreferences.getInstallId(context));
        }

        // SharedPreferences holds listeners weakly. The unregister action keeps a strong
        // reference, which keeps the listener alive while subscribed.
        subscriber.add(rx.subscriptions.Subscriptions.create(UnregisterPreferenceListenerAction.create(defaultSharedPreferences, preferenceChangeListener)));
    }
}
