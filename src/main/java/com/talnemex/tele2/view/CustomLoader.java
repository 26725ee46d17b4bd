/*
 * Shows a looping frame animation as a loading indicator and cross-fades it with a content view.
 * init inflates the loader layout once and starts nothing. show and hide then fade the loader
 * container and the given target in opposite directions at the same time, and start or stop the
 * frame animation. Visibility is set to VISIBLE when a fade starts and to GONE when it ends, so a
 * hidden view gives up its layout space only after it has faded out.
 */
package com.talnemex.tele2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLoader extends FrameLayout {

    /**
     * Wrapper inside the inflated layout that fades in and out; if the layout lacks it, only the
     * target is animated.
     */
    private FrameLayout loaderContainer;
    /**
     * Frame animation taken from the loader image's background; show starts it and hide stops it.
     */
    private AnimationDrawable loaderAnimation;
    private int animationDuration;

    public CustomLoader(Context context) {
        super(context);
        init(context);
    }

    public CustomLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(21)
    public CustomLoader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // Inflated with no parent, so the root's XML layout params are dropped and addView gives
        // it FrameLayout's default MATCH_PARENT size.
        final View loaderLayout = LayoutInflater.from(context).inflate(R.layout.anim_progress, null, false);
        loaderContainer = (FrameLayout) loaderLayout.findViewById(R.id.fl_loader_container);
        animationDuration = getResources().getInteger(R.integer.animation_duration_short);

        final ImageView loaderView = (ImageView) loaderLayout.findViewById(R.id.loader_view);
        if (loaderView != null) {
            // Setting the drawable as the background and then reading it back yields the
            // AnimationDrawable instance the view actually draws, which is the one that must be
            // started.
            loaderView.setBackgroundResource(R.drawable.loader);
            loaderAnimation = (AnimationDrawable) loaderView.getBackground();
        }
        addView(loaderLayout);
    }

    public void show(View target) {
        // The container fades in while the target fades out, and the frame animation starts at
        // once alongside the fade.
        animateViews(loaderContainer, target, true);
        loaderAnimation.start();
    }

    public void hide(View target) {
        animateViews(loaderContainer, target, false);
        loaderAnimation.stop();
    }

    private void animateViews(final View container,
                              final View target,
                              final boolean show) {
        // Holds at most two fades, one for each non-null view.
        final List<Animator> animators = new ArrayList<Animator>(2);
        if (container != null) {
            // The container gets the show flag and the target gets its inverse, so one fades in as
            // the other fades out.
            animators.add(AnimationUtils.createDelayedFadeAnimator(container, show, animationDuration, 0));
        }
        if (target != null) {
            animators.add(AnimationUtils.createDelayedFadeAnimator(target, !show, animationDuration, 0));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    if (container != null) {
                        container.setVisibility(VISIBLE);
                    }
                } else {
                    if (target != null) {
                        target.setVisibility(VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes this listener from the set once it has run.
                animation.removeAllListeners();
                if (show) {
                    if (target != null) {
                        target.setVisibility(GONE);
                    }
                } else {
                    // On hide the container leaves the layout, and the target is set VISIBLE again
                    // even though the start callback already showed it.
                    if (container != null) {
                        container.setVisibility(GONE);
                    }
                    if (target != null) {
                        target.setVisibility(VISIBLE);
                    }
                }
            }
        });
        // The duration set on the AnimatorSet overrides the durations given to each fade animator.
        animatorSet.setDuration(animationDuration);
        animatorSet.playTogether(animators);
        animatorSet.start();
    }

}
