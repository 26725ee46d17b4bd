package com.talnemex.tele2.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.talnemex.tele2.R;

import java.util.List;

public final class AnimationUtils {

    private AnimationUtils() {
    }

    public static void cancel(@Nullable Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Alpha from the current value to 1 (in) or 0 (out); the caller sets duration and visibility.
     */
    @NonNull
    public static ObjectAnimator createVisibilityAnimator(@NonNull View view, boolean in) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), in ? 1f : 0f);
    }

    @NonNull
    public static ObjectAnimator createFadeAnimator(@NonNull View view, boolean show) {
        return createVisibilityAnimator(view, show);
    }

    @NonNull
    public static ObjectAnimator createFadeAnimator(@NonNull View view, boolean show, long duration, long delay) {
        final ObjectAnimator animator = createVisibilityAnimator(view, show);
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        return animator;
    }

    @NonNull
    public static ObjectAnimator createDelayedFadeAnimator(@NonNull View view, boolean show, long duration, long delay) {
        return createFadeAnimator(view, show, duration, delay);
    }

    /**
     * Makes the views VISIBLE when a showing animation starts, and GONE when a hiding one ends
     * without being cancelled.
     */
    @NonNull
    public static Animator.AnimatorListener createVisibilityListener(@NonNull final List<View> views, final boolean show) {
        return new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    setVisibility(views, View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show && !cancelled) {
                    setVisibility(views, View.GONE);
                }
            }
        };
    }

    public static void fadeIn(@NonNull View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(getDuration(view)).setListener(null);
    }

    public static void fadeOut(@NonNull final View view, @Nullable final Animator.AnimatorListener listener) {
        view.animate().alpha(0f).setDuration(getDuration(view)).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }
        });
    }

    /**
     * Hides the first view and shows the second one at the same time.
     */
    public static void crossFade(@NonNull final View from, @NonNull final View to) {
        to.setAlpha(0f);
        to.setVisibility(View.VISIBLE);
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(createVisibilityAnimator(from, false), createVisibilityAnimator(to, true));
        set.setDuration(getDuration(from));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                from.setVisibility(View.GONE);
            }
        });
        set.start();
    }

    private static long getDuration(@NonNull View view) {
        return view.getResources().getInteger(R.integer.animation_duration_short);
    }

    private static void setVisibility(@NonNull List<View> views, int visibility) {
        for (View view : views) {
            view.setVisibility(visibility);
        }
    }
}
