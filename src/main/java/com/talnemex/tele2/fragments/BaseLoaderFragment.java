/*
 * Gives auth screens a frame-animated loader, plus an ErrorHandlingView link to the host activity.
 * The loader can either simply appear or cross-fade over chosen content and the toolbar.
 * onViewCreated finds the loader views, which may be absent, and each show or hide method does
 * nothing when the animation drawable is missing. Only one fade AnimatorSet runs at a time: a new
 * fade cancels the running one, and onDestroyView cancels it too.
 */
package com.talnemex.tele2.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talnemex.tele2.R;
import com.talnemex.tele2.menu.ErrorHandlingView;
import com.talnemex.tele2.util.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLoaderFragment extends ToolbarDialogFragment {

    /**
     * Null when the layout has no fl_loader_container, in which case the fade path skips the
     * overlay.
     */
    private ViewGroup loaderContainer;
    private AnimationDrawable loaderAnimation;
    private int animationDuration;
    /**
     * Kept so that a later fade or onDestroyView can cancel it.
     */
    private AnimatorSet loaderAnimatorSet;

    /**
     * display auth listener
     */
    protected ErrorHandlingView authListener;

    public BaseLoaderFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu below to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaderContainer = (ViewGroup) view.findViewById(R.id.fl_loader_container);
        animationDuration = getResources().getInteger(R.integer.animation_duration_short);

        // Frame animation used as the loader
        ImageView loaderView = (ImageView) view.findViewById(R.id.loader_view);
        if (loaderView != null) {
            loaderView.setBackgroundResource(R.drawable.loader);
            loaderAnimation = (AnimationDrawable) loaderView.getBackground();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // On phones the search and favourite items are hidden; on other devices the method returns
        // without touching the menu or calling super.
        if (getResources().getBoolean(R.bool.isPhone)) {
            final MenuItem items = menu.findItem(R.id.action_search);
            if (items != null) {
                items.setVisible(false);
            }
            MenuItem fav = menu.findItem(R.id.action_fav);
            if (fav != null) {
                fav.setVisible(false);
            }
            super.onCreateOptionsMenu(menu, inflater);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!ErrorHandlingView.class.isInstance(getActivity())) {
            throw new IllegalArgumentException(" Activity must implement OnOpenAuthorization");
        }
        authListener = (ErrorHandlingView) getActivity();
    }

    public boolean isLoaderRunning() {
        return loaderAnimation != null && loaderAnimation.isRunning();
    }

    /**
     * animated loader start
     */
    @Deprecated
    protected void showLoader() {
        // Needs both the container and the drawable; with either one missing nothing happens.
        if (loaderAnimation == null || loaderContainer == null) {
            return;
        }
        loaderContainer.setVisibility(View.VISIBLE);
        loaderAnimation.start();
    }

    protected void showLoaderOver(View toHide) {
        // Only the drawable is required; a null loaderContainer just drops the overlay from the
        // fade.
        if (loaderAnimation == null) {
            return;
        }
        animateLoader(loaderContainer, toHide, true);
        loaderAnimation.start();
    }

    /**
     * animated loader stop
     */
    @Deprecated
    protected void hideLoader() {
        if (loaderAnimation == null || loaderContainer == null) {
            return;
        }
        loaderContainer.setVisibility(View.GONE);
        loaderAnimation.stop();
    }

    protected void hideLoaderOver(View toShow) {
        if (loaderAnimation == null) {
            return;
        }
        animateLoader(loaderContainer, toShow, false);
        loaderAnimation.stop();
    }

    private void animateLoader(final View overlay, final View content, final boolean show) {
        // A still-running set is cancelled first, so its end handler does not hide views that the
        // new set is showing.
        cancelLoaderAnimation();

        List<Animator> animList = new ArrayList<>(2);
        final View toolbar = getToolbar();

        if (overlay != null) {
            // Overlay and content always fade in opposite directions, and the toolbar follows the
            // content.
            animList.add(AnimationUtils.createFadeAnimator(overlay, show, animationDuration, 0));
        }
        if (content != null) {
            animList.add(AnimationUtils.createFadeAnimator(content, !show, animationDuration, 0));
        }
        if (toolbar != null) {
            animList.add(AnimationUtils.createFadeAnimator(toolbar, !show, animationDuration, 0));
        }

        loaderAnimatorSet = new AnimatorSet();

        loaderAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Views that are fading in are made visible at the start so that the fade can be
                // seen.
                if (show) {
                    if (overlay != null) {
                        overlay.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (content != null) {
                        content.setVisibility(View.VISIBLE);
                    }
                    if (toolbar != null) {
                        toolbar.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // Hiding is skipped after a cancel. If showLoaderOver is followed by
                // hideLoaderOver mid-fade, the first set is cancelled, and its end handler must
                // not set the content GONE after the second set has made it visible.
                if (!cancelled) {
                    if (show) {
                        if (content != null) {
                            content.setVisibility(View.GONE);
                        }
                        if (toolbar != null) {
                            toolbar.setVisibility(View.GONE);
                        }
                    } else {
                        if (overlay != null) {
                            overlay.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });

        // A single duration set on the set applies to every child animator, replacing the duration
        // passed to each.
        loaderAnimatorSet.setDuration(animationDuration);

        loaderAnimatorSet.playTogether(animList);

        loaderAnimatorSet.start();
    }

    private void cancelLoaderAnimation() {
        // The field is cleared only when a running set was cancelled; a finished set stays
        // referenced until it is replaced.
        if (loaderAnimatorSet != null && loaderAnimatorSet.isRunning()) {
            loaderAnimatorSet.cancel();
            loaderAnimatorSet = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops a running fade so its end handler does not change views after they are destroyed.
        cancelLoaderAnimation();
    }
}
