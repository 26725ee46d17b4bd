package com.talnemex.tele2.util;

import android.content.SharedPreferences;

/**
 * Simply remove the given listener from the given preference instance.
 */
final class UnregisterPreferenceListenerAction implements rx.functions.Action0 {

    /**
     * Create an unsubscribe implementation which simply remove the given listener from the given preference instance.
     *
     * @param preferences The preference instance base.
     * @param listener The listener reference to release.
     *
     * @return An unsubscribe instance which will proper release the given subscription instance once the unsubscribe will be invoked.
     */
    public static rx.functions.Action0 create(final SharedPreferences preferences, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        return new UnregisterPreferenceListenerAction(preferences, listener);
    }

    //--------------------------------------------------------------------------
    // Dependencies
    //--------------------------------------------------------------------------
    private final SharedPreferences preferences;
    /**
     * This must be the same instance that was registered, because removal matches by reference.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener;

    /**
     * Construct an unsubscribe implementation which simply remove the given listener from the given preference instance.
     *
     * @param preferences The preference instance base.
     * @param listener The listener reference to release.
     */
    private UnregisterPreferenceListenerAction(final SharedPreferences preferences, final SharedPreferences.OnSharedPreferenceChangeListener listener) {
        this.preferences = preferences;
        this.listener = listener;
    }

    @Override
    public void call() {
        // This runs when the owning subscription unsubscribes. Removing a listener that is not
        // registered has no effect.
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }
}
