/*
 * Adjusts how an AppBarLayout reacts to flings of a nested scrolling child. onNestedPreScroll
 * records whether the latest scroll moved the content down. onNestedFling then forces the sign of
 * the fling velocity to agree with that direction before passing it on. For an upward fling on a
 * RecyclerView, the fling is also reported as consumed once the list is scrolled well past its
 * start.
 */
package com.talnemex.tele2.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * True when the latest pre-scroll had a positive dy; it is the only state shared between the
     * two callbacks.
     */
    private boolean lastScrollDown;

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        // Example: a velocityY of 2000 after an upward scroll becomes -2000; a velocity of zero is
        // left as is.
        if ((velocityY > 0 && !lastScrollDown) || (velocityY < 0 && lastScrollDown)) {
            velocityY = velocityY * -1;
        }
        if (target instanceof RecyclerView && velocityY < 0) {
            final RecyclerView recyclerView = (RecyclerView) target;
            final int firstVisibleChild = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
            // Replaces the incoming consumed flag. Example: first visible adapter position 10
            // gives true and position 2 gives false, which AppBarLayout.Behavior then uses to
            // decide how the app bar responds.
            consumed = firstVisibleChild > 3;
        }
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  AppBarLayout child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Recorded after the superclass has handled the scroll; a dy of 0 counts as not down.
        lastScrollDown = dy > 0;
    }

}
