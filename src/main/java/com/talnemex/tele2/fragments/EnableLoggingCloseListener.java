/*
 * Closes the screen on click by calling the host activity's onBackPressed. getActivity() is
 * dereferenced directly, so the fragment is expected to be attached.
 */
package com.talnemex.tele2.fragments;

import android.view.View;

final class EnableLoggingCloseListener implements View.OnClickListener {
    private final EnableLoggingFragment fragment;

    private EnableLoggingCloseListener(EnableLoggingFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(EnableLoggingFragment fragment) {
        return new EnableLoggingCloseListener(fragment);
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().onBackPressed();
    }
}
