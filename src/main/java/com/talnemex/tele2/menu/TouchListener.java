/*
 * Forwards raw Android MotionEvent objects to an implementer.
 */
package com.talnemex.tele2.menu;

import android.view.MotionEvent;

public interface TouchListener {

    void onTouchEvent(MotionEvent event);
}
