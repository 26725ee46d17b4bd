package com.talnemex.tele2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * An shared preference listener implementation which provides the value of
 * {@link AppPreferences#getInstallId(Context)} to the given subscriber on every change.
 */
final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Create an shared preference listener implementation which provides the value of
     * {@link AppPreferences#getInstallId(Context)} to the given subscriber on every change.
     *
     * @param subscriber The sink on which the values should be forwarded.
     * @param context The app context
     *
     * @return An preference change listener implementation which provides values on a given subscriber.
     */
    public static SharedPreferences.OnSharedPreferenceChangeListener create(final rx.Subscriber<? super String> subscriber, final Context context) {
        return new PreferenceChangeListener(subscriber,context);
    }

    //--------------------------------------------------------------------------
    // Dependencies
    //--------------------------------------------------------------------------
    private final rx.Subscriber<? super String> subscriber;
    /**
     * The context is kept so the install id is read again on each change instead of being cached.
     */
    private final Context context;

    /**
     * Construct an shared preference listener implementation which provides the value of
     * {@link AppPreferences#getInstallId(Context)} to the given subscriber on every change.
     *
     * @param context The app context
     * @param subscriber The sink on which the values should be forwarded.
     */
    private PreferenceChangeListener(rx.Subscriber<? super String> subscriber, Context context) {
        this.subscriber = subscriber;
        this.context = context;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is ignored. Any change in the default preferences re-emits the install id, so
        // the same value can arrive several times in a row.
        if (!subscriber.isUnsubscribed()) {
            subscriber.onNext(AppPreferences.getInstallId(context));
        }
    }

}
