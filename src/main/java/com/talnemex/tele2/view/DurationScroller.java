/*
 * Scroller that multiplies the duration passed to the five-argument startScroll by a settable
 * factor, which starts at 1.0.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class DurationScroller extends Scroller {
    private double durationScale = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDurationScale(double scale) {
        durationScale = scale;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Example: 300 ms at scale 1.5 becomes 450, and the int cast drops any fraction.
        super.startScroll(startX, startY, dx, dy, (int) (duration * durationScale));
    }
}
