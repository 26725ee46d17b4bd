/*
 * Fades a splash view in and out with alpha animations and tells an optional, weakly held listener
 * when it appears and disappears. showSplash posts a fade-in to the view and schedules a fade-out
 * after the showing time, and hideSplash moves the fade-out to now. ViewAnimator relays animation
 * start and end back here, where visibility is switched and the listener is called.
 */
package ru.valvonex.framework.view;

import android.view.View;
import android.view.animation.AlphaAnimation;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import junit.framework.Assert;
import ru.valvonex.framework.view.ViewAnimator.AnimationType;
import ru.valvonex.framework.view.ViewAnimator.OnViewAnimationListener;

public class SplashController implements OnViewAnimationListener {
    private static final long DURATION_SHOW = 500;
    private static final long DURATION_HIDE = 1000;

    private final long mShowingTime;

    private final View mSplashView;
    private final ViewAnimator mAnimator = new ViewAnimator(this);

    private final Reference<OnSplashListener> mListenerRef;

    /**
     * Skipped when the view is already visible, so a repeated showSplash does not restart the
     * fade-in.
     */
    private final Runnable mSplashShowDoer = new Runnable() {
        @Override
        public void run() {
            if (mSplashView.getVisibility() != View.VISIBLE) {
                startAnimation(AnimationType.SHOW, DURATION_SHOW);
            }
        }
    };

    private final Runnable mSplashHideDoer = new Runnable() {
        @Override
        public void run() {
            if (mSplashView.getVisibility() == View.VISIBLE) {
                startAnimation(AnimationType.HIDE, DURATION_HIDE);
            }
        }
    };

    public interface OnSplashListener {
        void onSplashShowed();

        void onSplashHid();
    }

    public SplashController(View splashView, long showingTime, OnSplashListener listener) {
        Assert.assertNotNull("splashView == null : 4028818A5341806E015341806E120000", splashView);
        mShowingTime = showingTime;
        mSplashView = splashView;
        // Held weakly, so the controller does not keep the listener alive; once the listener is
        // collected, callbacks are silently dropped.
        mListenerRef = (listener != null) ? new WeakReference<>(listener) : null;
    }

    public void showSplash() {
        mSplashView.post(mSplashShowDoer);
        hideSplash(mShowingTime);
    }

    public void hideSplash() {
        hideSplash(0);
    }

    private void hideSplash(long delayMillis) {
        // Removing the pending hide first keeps at most one queued. For example, showSplash with
        // 3000 ms followed by hideSplash() replaces the 3000 ms fade-out with one posted at delay
        // 0.
        mSplashView.removeCallbacks(mSplashHideDoer);
        mSplashView.postDelayed(mSplashHideDoer, delayMillis);
    }

    @Override
    public void onAnimationStart(AnimationType type) {
        if (type == AnimationType.SHOW) {
            // The view is made visible at the start of the fade-in so the rising alpha can be
            // seen. For a hide, the view stays visible until the end callback below.
            mSplashView.setVisibility(View.VISIBLE);
            final OnSplashListener listener = mListenerRef != null ? mListenerRef.get() : null;
            if (listener != null) {
                listener.onSplashShowed();
            }
        }
    }

    @Override
    public void onAnimationEnd(AnimationType type) {
        if (type == AnimationType.HIDE) {
            mSplashView.setVisibility(View.GONE);
            final OnSplashListener listener = mListenerRef != null ? mListenerRef.get() : null;
            if (listener != null) {
                listener.onSplashHid();
            }
        }
    }

    private void startAnimation(AnimationType animationType, long duration) {
        // A request that arrives while another animation runs is dropped, not queued.
        if (!mAnimator.isAnimationInProgress()) {
            mAnimator.setAnimationType(animationType);
            // Hide fades alpha from 1 to 0 and show from 0 to 1; the callers pass DURATION_HIDE or
            // DURATION_SHOW as the duration.
            AlphaAnimation action = (animationType == AnimationType.HIDE) ? new AlphaAnimation(1, 0) : new AlphaAnimation(0, 1);
            action.setDuration(duration);
            action.setAnimationListener(mAnimator);
            mSplashView.startAnimation(action);
        }
    }
}
