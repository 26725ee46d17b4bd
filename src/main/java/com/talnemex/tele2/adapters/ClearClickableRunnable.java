/*
 * Runnable that, when run, makes the view given to forView clickable again.
 */
package com.talnemex.tele2.adapters;

import android.view.View;

final class ClearClickableRunnable implements Runnable {
    private final View view;

    static Runnable forView(View view) {
        return new ClearClickableRunnable(view);
    }

    private ClearClickableRunnable(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.setClickable(true);
    }
}
