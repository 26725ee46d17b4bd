/*
 * Shows a hint overlay whose layout holds a toolbar with the player menu, its favourite action
 * disabled, plus a click area over that toolbar that forwards taps to a RefreshView's refresh. The
 * layout is chosen from the context's orientation at inflation time, and the switch methods clear
 * the frame and reinflate.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.RefreshView;

public class LiveCommonHintView extends FrameLayout implements View.OnClickListener {
    private int portraitLayoutRes = R.layout.live_player_hint_common;
    private int landscapeLayoutRes = R.layout.live_player_hint_common_land;

    private RefreshView hintClickListener;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveCommonHintView(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHint(context, portraitLayoutRes);
    }

    public LiveCommonHintView(Context context) {
        this(context, null);
    }

    public LiveCommonHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveCommonHintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateHint(context, portraitLayoutRes);
    }

    private void inflateHint(Context context, @LayoutRes int layoutRes) {
        final int orientation = context.getResources().getConfiguration().orientation;
        // Landscape orientation overrides the argument, so usePortraitHint on a landscape screen
        // still shows the landscape layout; in portrait the argument is used as given.
        int layout = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeLayoutRes : layoutRes;
        View root = LayoutInflater.from(context).inflate(layout, null, false);
        // Both layouts must contain fake_toolbar_click_area and toolbar_hint, otherwise these
        // lookups return null and the next call throws.
        View clickArea = root.findViewById(R.id.fake_toolbar_click_area);
        clickArea.setOnClickListener(this);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar_hint);
        toolbar.inflateMenu(R.menu.activity_player_main);
        toolbar.getMenu().findItem(R.id.action_fav).setEnabled(false);
        addView(root);
    }

    public void setHintToolbarClickListener(RefreshView listener) {
        this.hintClickListener = listener;
    }

    public void useLandscapeHint() {
        // Children are cleared first because inflateHint only adds.
        this.removeAllViews();
        inflateHint(getContext(), landscapeLayoutRes);
    }

    public void usePortraitHint() {
        this.removeAllViews();
        inflateHint(getContext(), portraitLayoutRes);
    }

    @Override
    public void onClick(View v) {
        // Taps are forwarded only when a listener is set; without one they are ignored.
        if (v.getId() == R.id.fake_toolbar_click_area) {
            if (hintClickListener != null) {
                hintClickListener.refresh();
            }
        }
    }
}
