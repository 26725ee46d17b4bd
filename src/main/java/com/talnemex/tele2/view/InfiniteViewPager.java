package com.talnemex.tele2.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager that turns to the next page on its own while scrolling is resumed. Meant for an endless
 * adapter such as PagerAdapterWrapper.
 */
public class InfiniteViewPager extends ViewPager {

    private static final long SCROLL_INTERVAL_MS = 5000L;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            final PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            postDelayed(this, SCROLL_INTERVAL_MS);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts the timer, so calling it twice never schedules two turns.
     */
    public void resumeScrolling() {
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, SCROLL_INTERVAL_MS);
    }

    public void pauseScrolling() {
        removeCallbacks(scrollRunnable);
    }

    /**
     * Stops scrolling for good and drops the adapter.
     */
    public void release() {
        pauseScrolling();
        setAdapter(null);
    }
}
