package com.talnemex.tele2.player.gesture;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talnemex.tele2.menu.TouchListener;

/**
 * Simple class for gesture actions detection on player's screen
 */
public class VideoGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * The window width is split into thirds: the left third changes brightness, the middle changes
     * scale and the right changes volume.
     */
    private static final double VIEW_PARTS_COUNT = 3.0;
    private final double scaleFactor = 2.0;
    /**
     * Both levels start at 0.5 until the setters provide the real values, and each scroll moves
     * them from there.
     */
    double brightnessLevel = 0.5;
    double volumeLevel = 0.5;
    private boolean isHasVolumeChanged;
    private boolean isHasBrightnessChanged;
    private final Activity activity;
    private VideoGestureControlListener controlListener;
    private TouchListener screenSingleTap;

    public VideoGestureDetector(Activity activity, VideoGestureControlListener controlListener) {
        this.controlListener = controlListener;
        this.activity = activity;
    }

    public void setScreenSingleTap(TouchListener screenSingleTap) {
        this.screenSingleTap = screenSingleTap;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (screenSingleTap != null) {
            screenSingleTap.onTouchEvent(e);
            // The tap is consumed only when a listener is set.
            return true;
        } else {
            return super.onSingleTapConfirmed(e);
        }
    }


    /**
     * Здесь мы анализируем на какой трети произошел тап по экрану и меняем
     * масштаб изображения в плеере
     *
     * @return bool result call statement
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        final float width = activity.getWindow().getDecorView().getWidth();
        // Example: a width of 1080 and x of 500 give 0.46, which is in the middle third, so the
        // scale changes.
        final float part = e.getX() / width;

        if (part > 1 / VIEW_PARTS_COUNT && part < 2 / VIEW_PARTS_COUNT) {
            controlListener.onScaleRatioChange(e);
        }
        // Returns true even outside the middle third, so every double tap is consumed.
        return true;
    }

    /**
     * Этот метод вызывается при каждом движении пальца
     * Если палец ведется вверх - вниз, изменяем яркость или звук. В зависимости
     * от того, где был произведен тач(начало) - в левой трети(яркость),
     * в правой(звук), или в центре ничего не делаем
     * Если палец ведется вправо-влево, ничего не производим
     *
     * @param e1        First down motion event that started the scrolling.
     * @param e2        The move motion event that triggered the current onScroll.
     * @param distanceX The distance along the X axis that has been scrolled since the last
     *                  call to onScroll. This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @param distanceY The distance along the Y axis that has been scrolled since the last
     *                  call to onScroll. This is NOT the distance between {@code e1}
     *                  and {@code e2}.
     * @return bool result call statement
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        boolean result;

        // The scroll is rejected when the horizontal step is more than a third of the vertical
        // one. For example, 10/20 = 0.5 is ignored. If distanceY is 0, the ratio is infinite and
        // ignored. If both are 0, NaN fails the test and the level changes by 0.
        if (Math.abs(distanceX) / Math.abs(distanceY) > 1 / VIEW_PARTS_COUNT) {
            // Если произошел сдвиг по X, нам он не интересен и мы его просто игнорируем, не пропуская
            // дальше
            result = false;
        } else if (e1 == null) {
            // На некоторых устройствах можно получить null событие, его тоже не обрабатываем
            result = false;
        } else {
            // A drag across the shorter side changes the level by 2. On a 1080x1920 window, moving
            // up 54 px adds 0.1, and moving down lowers the level.
            final float width = activity.getWindow().getDecorView().getWidth();
            float height = activity.getWindow().getDecorView().getHeight();

            //Определяем как далеко по оси X мы находимся от начала координат
            final float part = e1.getX() / (width);

            // Изменение уровня относительно меньшей стороны окна
            double changeLevel = 2.0 * distanceY / Math.min(width, height);

            result = false;
            synchronized (this) {
                // The side is taken from the gesture's first touch, so it stays fixed for the
                // whole drag.
                if (part < 1 / VIEW_PARTS_COUNT) {
                    // Если тач произошел в левой трети - изменяем яркость
                    brightnessLevel += changeLevel;
                    // Clamped to 0..1 before the listener sees it.
                    if (brightnessLevel < 0) {
                        brightnessLevel = 0;
                    } else if (brightnessLevel > 1) {
                        brightnessLevel = 1;
                    }
                    // The flag stays set until the next onDown(), so callers can check after the
                    // gesture which level changed.
                    isHasBrightnessChanged = true;
                    controlListener.onBrightnessChange(brightnessLevel);
                    result = true;
                } else if (part > 2 / VIEW_PARTS_COUNT) {
                    // Если тач произошел в правой трети - изменяем звук
                    volumeLevel += changeLevel;
                    if (volumeLevel < 0) {
                        volumeLevel = 0;
                    } else if (volumeLevel > 1) {
                        volumeLevel = 1;
                    }
                    isHasVolumeChanged = true;
                    controlListener.onVolumeChange(volumeLevel);
                    result = true;
                }
            }
        }
        return result;
    }

    public void setBrightnessLevel(double brightnessLevel) {
        this.brightnessLevel = brightnessLevel;
    }

    public boolean isHasVolumeChanged() {
        return isHasVolumeChanged;
    }

    public boolean isHasBrightnessChanged() {
        return isHasBrightnessChanged;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Reset at the start of every gesture.
        isHasBrightnessChanged = false;
        isHasVolumeChanged = false;
        return true;
    }

    public void setVolumeLevel(double volumeLevel) {
        this.volumeLevel = volumeLevel;
    }
}
