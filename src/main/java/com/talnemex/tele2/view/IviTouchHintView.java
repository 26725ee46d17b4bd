/*
 * Holds one touch-hint layout, the default after construction, and swaps it for a landscape
 * variant or back on request; no orientation check happens here.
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

public class IviTouchHintView extends FrameLayout {

    private int defaultLayoutRes = R.layout.ivi_player_hint_touch;

    public IviTouchHintView(Context context) {
        this(context, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IviTouchHintView(Context context, AttributeSet attrs,
                            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHint(context, defaultLayoutRes);
    }

    public IviTouchHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IviTouchHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHint(context, defaultLayoutRes);
    }

    /**
     * Inflated without a parent, so the root's XML layout params are dropped and addView gives the
     * child FrameLayout's default params.
     */
    private void inflateHint(Context context, @LayoutRes int layoutRes) {
        final View stubView = LayoutInflater.from(context)
                .inflate(layoutRes, null, false);
        addView(stubView);
    }

    public void useLandscapeHint() {
        // Clearing first matters because inflateHint only adds; without it both hints would stack
        // in this frame.
        this.removeAllViews();
        inflateHint(getContext(), R.layout.ivi_player_hint_touch_landscape);
    }

    public void useDefaultHint() {
        this.removeAllViews();
        inflateHint(getContext(), defaultLayoutRes);
    }

}
