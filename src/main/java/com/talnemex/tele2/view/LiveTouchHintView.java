/*
 * Swaps a touch-hint overlay between a portrait and a landscape layout by clearing its children
 * and inflating the chosen one; no orientation is read here.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talnemex.tele2.R;

public class LiveTouchHintView extends FrameLayout {

    private int portraitLayoutRes = R.layout.live_player_hint_touch;
    private int landscapeLayoutRes = R.layout.live_player_hint_touch_land;

    /**
     * Unlike the other constructors this one inflates nothing, so a view created this way stays
     * empty until useLandscapeHint or usePortraitHint is called.
     */
    public LiveTouchHintView(Context context) {
        super(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveTouchHintView(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHint(context, portraitLayoutRes);
    }

    public LiveTouchHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveTouchHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHint(context, portraitLayoutRes);
    }

    /**
     * Inflated with no parent, so the root's own layout params are dropped and addView gives the
     * child FrameLayout's defaults.
     */
    private void inflateHint(Context context, @LayoutRes int layoutRes) {
        final View stubView = LayoutInflater.from(context)
                .inflate(layoutRes, null, false);
        addView(stubView);
    }

    public void useLandscapeHint() {
        this.removeAllViews();
        inflateHint(getContext(), landscapeLayoutRes);
    }

    public void usePortraitHint() {
        this.removeAllViews();
        inflateHint(getContext(), portraitLayoutRes);
    }
}
