/*
 * Lays out a video player's views by centering each child inside the container at the child's own
 * measured size.
 */
package ru.valvonex.framework.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class VideoPlayerContainer extends ViewGroup {
    public VideoPlayerContainer(final Context context) {
        super(context);
    }
    public VideoPlayerContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The container takes its own size from the incoming specs, then passes the same specs to
        // every child unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int myWidth  = r - l;
        final int myHeight = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int childWidth  = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            // A child larger than the container gets a negative offset and overhangs both edges
            // equally; for a 600-pixel-high container and a 608-pixel-high child, the top is -4.
            final int l1 = (myWidth - childWidth) / 2;
            final int t1 = (myHeight - childHeight) / 2;
            getChildAt(i).layout(l1, t1, l1 + childWidth, t1 + childHeight);
        }
    }
}
