/*
 * Click adapter that forwards each click and its view to MainActivity.onNavigationItemProfile. The
 * private constructor leaves create as the only way to build one.
 */
package com.talnemex.tele2.activities;

import android.view.View;

final class MainActivityProfileClickListener implements View.OnClickListener{

    private final MainActivity activity;

    private MainActivityProfileClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityProfileClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onNavigationItemProfile(v);
    }
}
