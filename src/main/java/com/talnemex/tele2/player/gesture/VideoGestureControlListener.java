package com.talnemex.tele2.player.gesture;

import android.view.MotionEvent;

/**
 * Interface listener for video player gesture actions behaviour
 */
public interface VideoGestureControlListener {

    /**
     * Called on double tap to change the screen scale mode
     */
    void onScaleRatioChange(MotionEvent event);

    /**
     * Both levels arrive already clamped to 0..1 by VideoGestureDetector.
     */
    void onVolumeChange(double volumeLevel);

    void onBrightnessChange(double brightnessLevel);
}
