/*
 * Click adapter that forwards every click, along with the clicked view, to
 * MainActivity.onMenuCaptionClick. The private constructor leaves create as the only way to build
 * one.
 */
package com.talnemex.tele2.activities;

import android.view.View;

final class MainActivityMenuCaptionClickListener implements View.OnClickListener{

    private final MainActivity activity;

    private MainActivityMenuCaptionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(MainActivity activity) {
        return new MainActivityMenuCaptionClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onMenuCaptionClick(v);
    }
}
