/*
 * Hosts a bottom-sheet style dialog body over a full-screen layer. On show the layer fades in
 * while the body slides up from below, and hide reverses both. The body is a FrameLayout created
 * in init, aligned to the bottom with a height taken from resources. setDialogMinHeight changes
 * both that height and the distance the body travels. Taps on the layer outside the clickable body
 * pass through a GestureDetector and are reported to an OutsideTapListener, which is dropped when
 * the view leaves the window. Each new show or hide cancels the one still running.
 */
package com.talnemex.tele2.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.AnimationUtils;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.ViewAnimatorUtils;

import java.util.ArrayList;
import java.util.List;

public class DialogContainer extends FrameLayout {

    private static final String logTag = BradburyLogger.makeLogTag(DialogContainer.class);

    /**
     * Receives single taps on the layer outside the body, along with the container and the raw
     * event.
     */
    public static interface OutsideTapListener {
        void onOutsideTap(View view, MotionEvent event);
    }

    private final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (outsideListener != null) {
                outsideListener.onOutsideTap(DialogContainer.this, e);
            }
            // Returning true marks the tap as handled, so onTouchEvent skips the superclass click
            // handling for that event.
            return true;
        }
    }

    private GestureDetector gestureDetector;
    private OutsideTapListener outsideListener;
    /**
     * Animation in progress, kept so that a new show or hide can cancel it; null before the first
     * run and after a cancel.
     */
    private AnimatorSet currentAnimator;
    private int animationDuration;
    private View contentView;

    /**
     * Body height, also used as the translationY that puts the body fully below the bottom edge
     * when hidden.
     */
    private int minHeight;

    public DialogContainer(Context context) {
        this(context, null);
    }

    public DialogContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public DialogContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Top padding equal to the status bar height keeps the children out from under the status
        // bar.
        setPadding(0, ViewAnimatorUtils.getStatusBarHeight(getContext()), 0, 0);
        animationDuration = getResources().getInteger(R.integer.animation_duration_medium);
        contentView = new FrameLayout(getContext());
        contentView.setId(R.id.dialog_container_body);
        // A clickable body consumes its own touches so they never reach the layer.
        contentView.setClickable(true);
        final LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.fragment_dialog_big_height)
        );
        params.gravity = Gravity.BOTTOM;
        contentView.setLayoutParams(params);
        // Example: a 600 px body is hidden at translationY 600, which is exactly its own height
        // below its resting place.
        minHeight = params.height;
        addView(contentView);
        // Clickable, so the layer consumes ACTION_DOWN and receives the rest of the gesture;
        // without this, the up event that completes a tap would not arrive.
        setClickable(true);
        gestureDetector = new GestureDetector(getContext(), new TapGestureListener());
    }

    public void setDialogMinHeight(int height) {
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        params.height = height;
        contentView.setLayoutParams(params);
        // A body that is already hidden keeps its old translation until the next animate call.
        minHeight = height;
    }

    public void setOutsideListener(OutsideTapListener outsideListener) {
        this.outsideListener = outsideListener;
    }

    public void clearOutsideListener() {
        outsideListener = null;
    }

    public void show() {
        animate(true);
    }

    public void hide() {
        animate(false);
    }

    public void animate(final boolean show) {
        cancelAnimation();
        final List<View> views = new ArrayList<>();
        ObjectAnimator objectAnimatorFade = AnimationUtils.createFadeAnimator(this, show);
        // Starting from the current translation, not a fixed value, lets a hide that interrupts a
        // show reverse from wherever the body is.
        ObjectAnimator objectAnimatorPos = ObjectAnimator.ofFloat(contentView,
                View.TRANSLATION_Y, contentView.getTranslationY(), show ? 0 : minHeight);
        views.add(this);
        views.add(contentView);
        currentAnimator = new AnimatorSet();
        currentAnimator.playTogether(objectAnimatorFade, objectAnimatorPos);
        currentAnimator.setDuration(animationDuration);
        // AnimationUtils' listener handles visibility for both the layer and the body together.
        currentAnimator.addListener(AnimationUtils.createVisibilityListener(views, show));
        currentAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        currentAnimator.start();
    }

    public void cancelAnimation() {
        // A finished animator is left in place; only a running one is cancelled and cleared.
        if (currentAnimator != null && currentAnimator.isRunning()) {
            currentAnimator.cancel();
            currentAnimator = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch first, and the superclass handles whatever the detector
        // does not consume.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener on detach stops the view from holding a reference to it after it
        // leaves the window.
        clearOutsideListener();
    }

}
