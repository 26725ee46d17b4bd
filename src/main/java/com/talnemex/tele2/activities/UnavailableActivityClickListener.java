/*
 * Click adapter that forwards each click and its view to onItemClick on the
 * UnavailableForLegalReasonsActivity given to create; create is the only way to build one.
 */
package com.talnemex.tele2.activities;

import android.view.View;

final class UnavailableActivityClickListener implements View.OnClickListener {

    private final UnavailableForLegalReasonsActivity activity;

    private UnavailableActivityClickListener(UnavailableForLegalReasonsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(UnavailableForLegalReasonsActivity activity) {
        return new UnavailableActivityClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.onItemClick(v);
    }
}
