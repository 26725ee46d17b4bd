/*
 * Shows a hint overlay for the player screen, built from a portrait or landscape layout that
 * carries a copy of the player toolbar. inflateHint picks the layout, wires the toolbar's tap area
 * and remembers the chosen layout. setVodItemIsSerial can later use that layout to swap the hint's
 * images to the episodes icon. switchToLandscape and switchToPortrait rebuild the hint from
 * scratch, and because the serial flag and the click listener are fields, they carry over to the
 * new layout.
 */
package com.talnemex.tele2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.RefreshView;

public class IviCommonHintView extends FrameLayout implements View.OnClickListener {
    private View hintView;
    /**
     * Portrait layout used by the attribute constructors and by switchToPortrait.
     */
    private int defaultLayout = R.layout.ivi_player_hint_common;
    /**
     * Layout inflated most recently, read by setVodItemIsSerial to choose which views to update;
     * zero until a hint is inflated.
     */
    private int layoutRes;
    private boolean vodItemIsSerial;
    private RefreshView hintToolbarClickListener;

    /**
     * Inflates no hint, so hintView and layoutRes stay unset.
     */
    public IviCommonHintView(Context context) {
        super(context);
    }

    public IviCommonHintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateHint(context, defaultLayout);
    }

    @TargetApi(21)
    public IviCommonHintView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        inflateHint(context, defaultLayout);
    }

    public IviCommonHintView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void inflateHint(Context context, @LayoutRes int layoutRes) {
        final int orientation = context.getResources().getConfiguration().orientation;
        // A landscape configuration always wins over the requested layout. Example:
        // switchToPortrait while the device is in landscape still inflates the landscape hint.
        final View hintLayout = LayoutInflater.from(context).inflate(
                orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.ivi_player_hint_common_landscape : layoutRes, null, false
        );
        hintView = hintLayout;
        layoutRes = orientation == Configuration.ORIENTATION_LANDSCAPE ? R.layout.ivi_player_hint_common_landscape : layoutRes;
        this.layoutRes = layoutRes;
        // onClick forwards taps on this area to the RefreshView listener.
        hintView.findViewById(R.id.fake_toolbar_click_area).setOnClickListener(this);
        final Toolbar toolbar = (Toolbar) hintLayout.findViewById(R.id.toolbar_hint);
        toolbar.inflateMenu(R.menu.activity_ivi_player);
        // This menu copy only mirrors the real toolbar, so the favourite action is shown disabled.
        toolbar.getMenu().findItem(R.id.action_fav).setEnabled(false);
        // Reapplies the serial images to the fresh views, since a rebuild loses earlier changes.
        bindHintViews(layoutRes, hintView);
        addView(hintLayout);
    }

    public void setHintToolbarClickListener(RefreshView listener) {
        this.hintToolbarClickListener = listener;
    }

    private void bindHintViews(@LayoutRes int layoutRes, View hint) {
        // With the flag false nothing is reset, and the images keep whatever the layout defines.
        if (vodItemIsSerial) {
            switch (layoutRes) {
                case R.layout.ivi_player_hint_common: {
                    final ImageView recommendedImage = (ImageView) hint.findViewById(R.id.img_recommended);
                    recommendedImage.setBackgroundResource(R.drawable.ic_episodes);
                    break;
                }
                // The landscape layout has a separate episodes image, so both images get the icon
                // there.
                case R.layout.ivi_player_hint_common_landscape: {
                    final ImageView episodesImage = (ImageView) hint.findViewById(R.id.img_episodes);
                    final ImageView recommendedImage = (ImageView) hint.findViewById(R.id.img_recommended);
                    recommendedImage.setBackgroundResource(R.drawable.ic_episodes);
                    episodesImage.setBackgroundResource(R.drawable.ic_episodes);
                    break;
                }
            }
        }
    }

    public void switchToLandscape() {
        // The old hint views are removed first so that only one hint is attached.
        removeAllViews();
        inflateHint(getContext(), R.layout.ivi_player_hint_common_landscape);
    }

    public void switchToPortrait() {
        removeAllViews();
        inflateHint(getContext(), defaultLayout);
    }

    public void setVodItemIsSerial(boolean vodItemIsSerial) {
        this.vodItemIsSerial = vodItemIsSerial;
        // Updates the hint already on screen; later rebuilds reapply the flag through inflateHint.
        bindHintViews(layoutRes, hintView);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fake_toolbar_click_area) {
            if (hintToolbarClickListener != null) {
                hintToolbarClickListener.refresh();
            }
        }
    }
}
