/*
 * Forwards every click to the owning EnableLoggingFragment's presenter. It reads the
 * package-private field at click time, so the field must already be set by then.
 */
package com.talnemex.tele2.fragments;

import android.view.View;

final class EnableLoggingActionListener implements View.OnClickListener {
    private final EnableLoggingFragment fragment;

    private EnableLoggingActionListener(EnableLoggingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EnableLoggingFragment fragment) {
        return new EnableLoggingActionListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.presenter.onClick();
    }
}
