/*
 * Animation listener that tracks whether an animation is running and forwards start and end to an
 * OnViewAnimationListener, tagged with the AnimationType set beforehand. The type is read when the
 * callbacks fire, so setAnimationType must be called before the animation starts.
 */
package ru.valvonex.framework.view;

import android.view.animation.Animation;

import ru.valvonex.framework.utils.SimpleAnimationListener;

public class ViewAnimator extends SimpleAnimationListener {
    public enum AnimationType {
        HIDE, SHOW
    }

    public interface OnViewAnimationListener {
        void onAnimationStart(AnimationType type);

        void onAnimationEnd(AnimationType type);
    }

    /**
     * True between onAnimationStart and onAnimationEnd; SplashController reads it to refuse
     * overlapping animations.
     */
    private volatile boolean mIsAnimationInProgress = false;
    private AnimationType mAnimationType;
    private final ViewAnimator.OnViewAnimationListener mListener;

    public ViewAnimator(ViewAnimator.OnViewAnimationListener listener) {
        mListener = listener;
    }

    public void setAnimationType(AnimationType animationType) {
        mAnimationType = animationType;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        mIsAnimationInProgress = true;
        // The listener may be null, in which case only the flag is updated.
        if (mListener != null) {
            mListener.onAnimationStart(mAnimationType);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mIsAnimationInProgress = false;
        if (mListener != null) {
            mListener.onAnimationEnd(mAnimationType);
        }
    }

    public boolean isAnimationInProgress() {
        return mIsAnimationInProgress;
    }
}
