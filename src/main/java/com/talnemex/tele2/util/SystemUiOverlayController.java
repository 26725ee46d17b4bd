/*
 * Shows and hides an overlay (a main view, a second view and optional extra views) with
 * animations, keeping the root view's system UI in step. showOverlay animates the views in, then
 * queues a system-UI show after 300 ms and an auto-hide after 3 seconds on a main-looper handler;
 * hideOverlay animates them out and queues a system-UI hide. The delayed messages and the
 * auto-hide runnable share one handler queue, and every removeCallbacksAndMessages(null) clears
 * both kinds. overlayVisible is the logical state that show and hide flip at once, before any
 * animation ends. System UI visibility changes on the root view are forwarded to registered
 * listeners.
 */
package com.talnemex.tele2.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SystemUiOverlayController {

    /**
     * Runs on the main looper and queues both the delayed system-UI messages and the auto-hide
     * runnable.
     */
    private final OverlayHandler handler;
    /**
     * Targets of the single root-view listener; addSystemUiListener keeps out duplicates.
     */
    private List<View.OnSystemUiVisibilityChangeListener> systemUiListeners;

    /**
     * Latest animation set; it is handed to AnimationUtils.cancel before a replacement is built.
     */
    private AnimatorSet overlayAnimator;

    private boolean overlayVisible;
    private View overlayView;

    @Nullable
    private View anotherView;
    /**
     * Private copy of the collection given to the constructor, or null when none was given.
     */
    @Nullable
    private List<View> anotherViews;
    private View rootView;

    private final static String LOG_TAG = BradburyLogger.makeLogTag(SystemUiOverlayController.class);

    /**
     * Constructor
     *
     * @param overlayView  - view of the overlay
     * @param anotherView  - another view of the overlay
     * @param rootView           - system ui visibility will be managed for this view
     * @param anotherViews - additional views to be animated when overlay changes its visibility
     */
    public SystemUiOverlayController(final View overlayView,
                                     final View anotherView,
                                     final View rootView,
                                     @Nullable final Collection<View> anotherViews) {
        this.rootView = rootView;
        systemUiListeners = new ArrayList<>();

        handler = new OverlayHandler(Looper.getMainLooper(), rootView);
        this.overlayView = overlayView;
        this.anotherView = anotherView;

        // Runs before anotherViews is copied, so only overlayView and anotherView decide the
        // starting state.
        updateOverlayVisibility();

        // copy
        if (anotherViews != null) {
            this.anotherViews = new ArrayList<>(anotherViews);
        }

        // The layout flags lay content out as if the status and navigation bars were hidden, so
        // later showing or hiding the system UI does not resize the layout.
        int uiOptions = rootView.getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        rootView.setOnSystemUiVisibilityChangeListener(createSystemUiListener());
        rootView.setSystemUiVisibility(uiOptions);

        BradburyLogger.logDebug(LOG_TAG, "OverlayController()");
    }

    private void updateOverlayVisibility() {
        // Counts as visible only when a view is VISIBLE with alpha exactly 1.0: overlayView
        // VISIBLE at alpha 0.5 with anotherView GONE gives false.
        overlayVisible = (overlayView != null && overlayView.getVisibility() == View.VISIBLE && overlayView.getAlpha() == 1.0f)
                || (anotherView != null && anotherView.getVisibility() == View.VISIBLE && anotherView.getAlpha() == 1.0f);
    }


    @CheckResult
    @NonNull
    private View.OnSystemUiVisibilityChangeListener createSystemUiListener() {

        return new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                for (final View.OnSystemUiVisibilityChangeListener listener : systemUiListeners) {
                    listener.onSystemUiVisibilityChange(visibility);
                }
            }
        };
    }

    public void addSystemUiListener(@NonNull final View.OnSystemUiVisibilityChangeListener listener) {

        // contains uses equals. A new listener is called at once with the current flags, so it
        // does not have to wait for the next change.
        if (!systemUiListeners.contains(listener)) {

            systemUiListeners.add(listener);

            listener.onSystemUiVisibilityChange(rootView.getSystemUiVisibility());
        }
    }

    public void removeSystemUiListener(
            @NonNull final View.OnSystemUiVisibilityChangeListener listener) {

        systemUiListeners.remove(listener);
    }

    public void enableAutoHide() {
        BradburyLogger.logDebug(LOG_TAG, "enableAutoHideOverlay() called mOverlayVisible: " + overlayVisible);
        // Clearing the queue also drops a system-UI message still waiting out its 300 ms, not only
        // an earlier auto-hide.
        if (overlayVisible) {
            handler.removeCallbacksAndMessages(null);
            autoHideOverlay();
        }
    }

    public void disableAutoHide() {
        BradburyLogger.logDebug(LOG_TAG, "disableAutoHideOverlay() called ");
        // Cancels the pending auto-hide and any pending system-UI show or hide.
        handler.removeCallbacksAndMessages(null);
    }

    public void toggleOverlay() {
        BradburyLogger.logDebug(LOG_TAG, "switchOverlay() mOverlayVisible: " + overlayVisible);
        if (overlayVisible) {
            hideOverlay();
        } else {
            showOverlay();
        }
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }

    /**
     * schedules showing or hiding of the system ui of the root view
     *
     * @param show - whether the system ui should be shown
     */
    private void scheduleShowOrHide(final boolean show) {
        BradburyLogger.logDebug(LOG_TAG, "waitingShowOrHideSystemUI show: " + show);
        int msgWhat;

        // Only the latest request counts: an earlier pending message and any auto-hide runnable
        // are removed first.
        handler.removeCallbacksAndMessages(null);

        if (show) {
            msgWhat = OverlayHandler.MSG_SHOW;
        } else {
            msgWhat = OverlayHandler.MSG_HIDE;
        }

        // The 300 ms delay is longer than the 200 ms overlay animation.
        handler.sendEmptyMessageDelayed(msgWhat, 300);
    }

    private void autoHideOverlay() {
        BradburyLogger.logDebug(LOG_TAG, " autoHideOverlay called ");
        // Nothing is cleared here, so callers clear the queue first; if the overlay is already
        // hidden after 3000 ms, hideOverlay does nothing.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideOverlay();
            }
        }, TimeUnit.SECONDS.toMillis(3));
    }

    public void showOverlay() {
        BradburyLogger.logDebug(LOG_TAG, " showOverlay mOverlayVisible: " + overlayVisible);
        // No-op while visible, so calling it again does not restart the 3-second timer.
        if (!overlayVisible) {
            overlayVisible = true;
            animateOverlay(true);
            scheduleShowOrHide(true);
            // This must come after scheduleShowOrHide, which empties the queue and would otherwise
            // remove the auto-hide just posted.
            autoHideOverlay();
        }
    }

    public void showOverlayWithoutAutoHide() {
        BradburyLogger.logDebug(LOG_TAG, " showOverlayWithoutAutoHide ");
        // There is no guard, so it animates in again even when already visible. The system UI is
        // shown at once rather than after 300 ms, and any pending auto-hide is removed.
        overlayVisible = true;
        animateOverlay(true);
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(OverlayHandler.MSG_SHOW);
    }

    private void hideOverlay() {
        BradburyLogger.logDebug(LOG_TAG, " hideOverlay mOverlayVisible: " + overlayVisible);
        if (overlayVisible) {
            overlayVisible = false;
            animateOverlay(false);
            // scheduleShowOrHide also removes a pending auto-hide.
            scheduleShowOrHide(false);
        }
    }

    private void animateOverlay(final boolean in) {

        AnimationUtils.cancel(overlayAnimator);

        final Collection<Animator> animators = createAnimators(in);

        // The list is empty only when every view is null; the old set reference then stays.
        if (!animators.isEmpty()) {

            overlayAnimator = null;

            overlayAnimator = new AnimatorSet();
            overlayAnimator.playTogether(animators);
            // All views share one 200 ms duration.
            overlayAnimator.setDuration(200);

            overlayAnimator.start();
        }
    }

    private Collection<Animator> createAnimators(final boolean in) {
        // The capacity of 2 is only a starting size; the extra views make the list grow.
        final Collection<Animator> animators = new ArrayList<>(2);

        if (overlayView != null) {
            animators.add(createAnimator(overlayView, in));
        }
        if (anotherView != null) {
            animators.add(createAnimator(anotherView, in));
        }
        if (anotherViews != null) {
            for (final View view : anotherViews) {
                animators.add(createAnimator(view, in));
            }
        }

        return animators;
    }

    private ObjectAnimator createAnimator(final View view, final boolean in) {
        final ObjectAnimator animator = AnimationUtils.createVisibilityAnimator(view, in);
        // Each animator gets its own listener and cancelled flag, so cancelling one view's
        // animation does not affect another's.
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled = false;

            @Override
            public void onAnimationStart(final Animator animation) {
                if (in) {
                    // Views that were GONE are made visible as the animation starts, so they can
                    // be drawn.
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                // Android also calls onAnimationEnd after onAnimationCancel, so the flag is what
                // tells a finished hide from an interrupted one.
                if (!in && !cancelled) {
                    // hide the view only if the animation was not cancelled,
                    // otherwise the view could be hidden after another animation was started.
                    view.setVisibility(View.GONE);
                }

                // The listener detaches after one run, whether the animation finished or was
                // cancelled.
                animation.removeAllListeners();
            }

            @Override
            public void onAnimationCancel(final Animator animation) {
                cancelled = true;
            }
        });
        return animator;
    }

    private static class OverlayHandler extends Handler {

        /**
         * Runnables posted with postDelayed run directly and never reach handleMessage; only these
         * two message codes act.
         */
        private static final int MSG_SHOW = 2;
        private static final int MSG_HIDE = 3;

        private final static String LOG_TAG = BradburyLogger.makeLogTag(OverlayHandler.class);

        /**
         * The root view passed in by the controller, whose system UI these messages show or hide.
         */
        private View fakeView;

        public OverlayHandler(final Looper main, final View view) {
            super(main);
            fakeView = view;
        }

        @Override
        public void handleMessage(final Message msg) {
            BradburyLogger.logDebug(LOG_TAG, "handleMessage() called with: msg = [" + msg + "]");
            switch (msg.what) {
                case MSG_SHOW:
                    SystemUi.showSystemUi(fakeView);
                    break;
                case MSG_HIDE:
                    SystemUi.hideSystemUi(fakeView);
                    break;

                default:
                    BradburyLogger.logWarning(LOG_TAG, "Skipped message what = " + msg.what);
                    break;
            }
        }
    }
}
