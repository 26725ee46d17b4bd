/*
 * Switches a view between immersive fullscreen and normal system bars by setting system UI
 * visibility flags; a null view is ignored.
 */
package com.talnemex.tele2.util;

import android.annotation.SuppressLint;
import android.view.View;

public class SystemUi {
    @SuppressLint("InlinedApi")
    public static void hideSystemUi(final View rootView) {
        if (rootView != null) {
            // IMMERSIVE keeps the bars hidden while the user interacts, until a swipe from the
            // screen edge brings them back.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;

            rootView.setSystemUiVisibility(uiOptions);
        }
    }

    @SuppressLint("InlinedApi")
    public static void showSystemUi(final View rootView) {
        if (rootView != null) {
            // The three layout flags stay set, so content keeps its full-screen layout and does
            // not jump when the bars return.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            rootView.setSystemUiVisibility(uiOptions);
        }
    }
}
