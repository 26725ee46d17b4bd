/*
 * Abstract player base that ties volume and brightness to on-screen sliders, swipe gestures and
 * the volume keys. Volume is read from and written to the audio service's music stream; brightness
 * is kept on the 0 to 255 scale in the slider and applied to the window as 0 to 1. Slider values
 * saved in onSaveInstanceState are restored by the setup methods through the bundle kept in
 * onCreate. Orientation depends on the device type: phones follow the user setting, and others are
 * held in sensor landscape. Subclasses must call setupVolumeControl and setupBrightnessControl
 * after the layout is set, and supply the landscape and portrait layout methods.
 */
package com.talnemex.tele2.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.talnemex.tele2.R;
import com.talnemex.tele2.fragments.NoConnectionFragment;
import com.talnemex.tele2.menu.ErrorHandlingView;
import com.talnemex.tele2.player.gesture.VideoGestureControlListener;
import com.talnemex.tele2.player.gesture.VideoGestureDetector;
import com.talnemex.tele2.util.ApiInfoReceiver;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.MetricsTracker;
import com.talnemex.tele2.util.ViewAnimatorUtils;
import com.talnemex.tele2.util.crashlytics.CrashReporter;
import com.talnemex.tele2.view.PlayerSettingControl;

public abstract class PlayerActivity extends AuthBaseActivity
        implements ErrorHandlingView, NoConnectionFragment.NoConnectionListener, VideoGestureControlListener {

    private final static String logTag2 = BradburyLogger.makeLogTag(PlayerActivity.class);

    private final static String ARG_VOLUME_VALUE = "arg_volume_value";
    private final static String ARG_BRIGHTNESS_VALUE = "arg_brightness_value";

    /**
     * Sentinel for "no saved or readable value"; the getters return it when the bundle or its key
     * is missing.
     */
    public static int UNSET_VALUE = -1;

    private AudioManager audioManager;
    protected PlayerSettingControl brightnessControl;
    protected PlayerSettingControl volumeControl;
    protected GestureDetectorCompat gestureDetector;
    protected VideoGestureDetector videoGestureDetector;
    protected ApiInfoReceiver appHelper;
    /**
     * When false, touches bypass the gesture detector but still reach the views, and the ACTION_UP
     * metrics check still runs.
     */
    protected boolean gesturesEnabled = true;
    /**
     * Wall-clock time of the most recent onResume, left for subclasses to read.
     */
    protected long resumedAtMillis;
    private Bundle savedState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Kept so the setup methods can restore the slider values written in onSaveInstanceState;
        // it is null on a fresh start.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);

        // Phones follow the user's rotation setting. onReconnect requests sensor landscape on
        // other devices.
        if (isPhone()) {
            forceUserOrientation();
        } else {
            onReconnect();
        }

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        videoGestureDetector = new VideoGestureDetector(this, this);
        // The same VideoGestureDetector takes both ordinary and double-tap callbacks. Long press
        // is turned off so a held finger is not reported as a long press.
        gestureDetector = new GestureDetectorCompat(this, videoGestureDetector);
        gestureDetector.setOnDoubleTapListener(videoGestureDetector);
        gestureDetector.setIsLongpressEnabled(false);
        MetricsTracker.sendWaitVideoDelayEvent(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both controls must already have been set up, because their progress is read directly
        // here.
        outState.putInt(ARG_VOLUME_VALUE, volumeControl.getProgress());
        outState.putInt(ARG_BRIGHTNESS_VALUE, brightnessControl.getProgress());
    }

    protected void setFavoriteIcon(boolean hasFavorite) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            Menu menu = toolbar.getMenu();
            // Acts only when the toolbar menu has items. The filled icon means a favorite exists,
            // and the outline icon means it does not.
            if (menu != null && menu.size() > 0) {
                MenuItem favoriteItem = menu.findItem(R.id.action_fav);
                if (hasFavorite) {
                    favoriteItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ico_fav_filled));
                } else {
                    favoriteItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ico_fav_outline));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedAtMillis = System.currentTimeMillis();
    }

    protected abstract void applyLandscapeLayout(boolean phoneDevice);

    protected abstract void applyPortraitLayout(boolean phoneDevice);

    /**
     * Example: null gives -1, and a bundle without the key also gives -1 through the default
     * passed to getInt.
     */
    protected int getSavedVolume(Bundle extras) {
        return extras == null ? UNSET_VALUE : extras.getInt(ARG_VOLUME_VALUE, UNSET_VALUE);
    }

    private int getSavedBrightness(Bundle extras) {
        return extras == null ? UNSET_VALUE : extras.getInt(ARG_BRIGHTNESS_VALUE, UNSET_VALUE);
    }

    protected void setupVolumeControl() {
        volumeControl = (PlayerSettingControl) findViewById(R.id.volume_control);
        if (volumeControl != null) {
            try {
                final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                final int restoreVolume = getSavedVolume(savedState);

                // A restored value wins over the live stream volume, so the slider shows what the
                // user last chose before recreation.
                final int volume = restoreVolume == UNSET_VALUE ? currentVolume : restoreVolume;

                volumeControl.setTitle(R.string.player_setting_volume);
                volumeControl.setMaxProgress(maxVolume);
                volumeControl.setCurrentProgress(volume);
                volumeControl.setProgressChangeListener(new PlayerSettingControl.ProgressChangeListener() {
                    @Override
                    public void onProgressChanged2(int progress, boolean fromUser) {
                        // Only user moves write the stream volume; a SecurityException from the
                        // audio service is logged and the slider keeps its value.
                        if (fromUser) {
                            try {
                                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                            } catch (SecurityException ex) {
                                ex.printStackTrace();
                                CrashReporter.logException(ex);
                            }
                        }
                    }

                    @Override
                    public void onStopTracking(SeekBar seekBar) {
                        MetricsTracker.sendVolumeChangeSettingsEvent(PlayerActivity.this);
                    }
                });

                // The gesture detector works on a 0 to 1 level. Example: volume 6 with a maximum
                // of 15 gives 0.4.
                videoGestureDetector.setVolumeLevel((double) volume / maxVolume);
            } catch (SecurityException ex) {
                ex.printStackTrace();
                CrashReporter.logException(ex);
            }
        }
    }

    protected void setupBrightnessControl() {
        brightnessControl = (PlayerSettingControl) findViewById(R.id.brightness_control);
        if (brightnessControl != null) {
            final WindowManager.LayoutParams params = getWindow().getAttributes();
            final int restoreBrightness = getSavedBrightness(savedState);
            int currentBrightness = restoreBrightness;
            if (restoreBrightness != UNSET_VALUE) {
                // Only a restored value overrides the window brightness. Example: 128 becomes
                // 128/255, about 0.502. Without one, the window keeps its current brightness until
                // the user moves the slider.
                params.screenBrightness = ((float) restoreBrightness / 255);
                getWindow().setAttributes(params);
            }

            // With nothing restored, the slider starts from the system brightness setting. If that
            // setting cannot be read, it stays at UNSET_VALUE.
            if(currentBrightness == UNSET_VALUE) {
                try {
                    currentBrightness = android.provider.Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                } catch (Settings.SettingNotFoundException e) {
                    BradburyLogger.logError(logTag2, "Cannot access system brightness");
                    currentBrightness = UNSET_VALUE;
                }
            }

            brightnessControl.setTitle(R.string.player_setting_brightness);
            brightnessControl.setMaxProgress(255);
            brightnessControl.setCurrentProgress(currentBrightness);
            brightnessControl.setProgressChangeListener(new PlayerSettingControl.ProgressChangeListener() {
                @Override
                public void onProgressChanged2(int progress, boolean fromUser) {
                    if (fromUser) {
                        // The same params object taken from the window is changed and written
                        // back, because changes only apply once passed to setAttributes.
                        params.screenBrightness = ((float) progress / 255);
                        videoGestureDetector.setBrightnessLevel((float) progress / 255);
                        getWindow().setAttributes(params);
                    }
                }

                @Override
                public void onStopTracking(SeekBar seekBar) {
                    MetricsTracker.sendBrightnessChangeSettingsEvent(PlayerActivity.this);
                }
            });
            videoGestureDetector.setBrightnessLevel((float) currentBrightness / 255);
        }
    }

    @Override
    public void onBrightnessChange(double currentLevel) {
        if (brightnessControl != null) {
            // The incoming level is on a 0 to 1 scale. Example: 0.5 gives Math.round(127.5) = 128
            // on the slider.
            brightnessControl.setCurrentProgress((int) Math.round(255 * currentLevel));
        }

        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Only the window value is clamped to 0 to 1: 1.3 becomes 1 and -0.2 becomes 0.
        layoutParams.screenBrightness = currentLevel > 1 ? 1f : currentLevel < 0 ? 0f : (float) currentLevel;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onVolumeChange(double currentLevel) {
        try {
            final int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            final int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Example: a maximum of 15 and a level of 0.4 give a target of 6.
            final int volume = (int) Math.round(maxVolume * currentLevel);

            // Nothing happens when the target equals the current volume or falls outside 0 to the
            // maximum. Otherwise the volume moves one step at a time, with the slider and the
            // system volume UI following each step. Example: from 9 to 6 it sets 8, 7, then 6.
            if (volume != currentVolume && volume >= 0 && volume <= maxVolume) {
                if (currentVolume > volume) {
                    for (int i = currentVolume - 1; i >= volume; i--) {
                        if (volumeControl != null) {
                            volumeControl.setCurrentProgress(i);
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI);
                    }
                } else {
                    for (int i = currentVolume + 1; i <= volume; i++) {
                        if (volumeControl != null) {
                            volumeControl.setCurrentProgress(i);
                        }
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, AudioManager.FLAG_SHOW_UI);
                    }
                }
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            CrashReporter.logException(ex);
        }
    }

    @Override
    public void onScaleRatioChange(MotionEvent event) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gesturesEnabled) {
            // Every event goes to the gesture detector while gestures are enabled. The event is
            // always passed on to super afterwards, so views still get the touch.
            gestureDetector.onTouchEvent(ev);
        }
        // On finger lift at most one swipe event is sent, and a volume change takes precedence
        // over a brightness change.
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_UP) {
            if (videoGestureDetector.isHasVolumeChanged()) {
                MetricsTracker.sendVolumeSwipeEvent(this);
            } else if (videoGestureDetector.isHasBrightnessChanged()) {
                MetricsTracker.sendBrightnessSwipeEvent(this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void applySidePadding(View backgroundLayout) {
        // Acts only when a navigation bar is present. In portrait the right padding is cleared; on
        // a landscape phone it becomes the navigation bar width; a landscape non-phone keeps its
        // padding. The parent must use DrawerLayout.LayoutParams, or the cast throws
        // ClassCastException.
        if (ViewAnimatorUtils.isNavigationBarPresent(this)) {
            final int orientation = getResources().getConfiguration().orientation;
            final DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) backgroundLayout.getLayoutParams();

            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                backgroundLayout.setPadding(backgroundLayout.getPaddingLeft(), backgroundLayout.getPaddingTop(), 0,
                        backgroundLayout.getPaddingBottom());
            } else if (isPhone()) {
                int width = ViewAnimatorUtils.getNavigationBarWidth(this);
                backgroundLayout.setPadding(backgroundLayout.getPaddingLeft(), backgroundLayout.getPaddingTop(), width,
                        backgroundLayout.getPaddingBottom());
            }
            // Setting the same params again asks the view to lay itself out anew.
            backgroundLayout.setLayoutParams(params);
        }
    }

    protected void setStatusBarTransparent(boolean isShown) {
        // Status bar colors can only be set from API 21. The color resource depends on whether the
        // bars are shown.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            if (isShown) {
                ViewAnimatorUtils.setStatusBarColor(getWindow(), R.color.colorTransparent);
            } else {
                ViewAnimatorUtils.setStatusBarColor(getWindow(), R.color.colorBlackTransparent20);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only when the activity handles orientation changes itself. Landscape
        // always applies the landscape layout. On non-phones portrait re-requests sensor landscape
        // instead of a portrait layout; on phones it applies the portrait layout. Any other
        // orientation value is only logged.
        super.onConfigurationChanged(newConfig);
        MetricsTracker.sendDeviceRotationEvent(this, newConfig.orientation);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout(isPhone());
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!isPhone()) {
                onReconnect();
            } else {
                applyPortraitLayout(isPhone());
            }
        } else {
            BradburyLogger.logWarning(logTag2, " Unknown configuration orientation: " + newConfig.orientation);
        }
    }

    /**
     * Requests sensor landscape, so the screen follows the sensor in either landscape direction,
     * and logs a debug message.
     */
    private void onReconnect() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        BradburyLogger.logDebug(logTag2, " forceSensorLandscape called ");
    }

    protected void forceUserOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        BradburyLogger.logDebug(logTag2, " forceUserOrientation called ");
    }

    protected void forcePortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        BradburyLogger.logDebug(logTag2, " forcePortraitOrientation called ");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The system changes the volume on these keys itself. After the key is released, the
        // slider is synced to the actual music-stream volume, which needs volumeControl to be set
        // up.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            MetricsTracker.sendVolumeChangeSystemEvent(this);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeControl.setCurrentProgress(currentVolume);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onError() {
        super.onError();
        // On phones an error pins the screen to portrait, and a later onRefresh returns control of
        // rotation to the user.
        if (isPhone()) {
            forcePortraitOrientation();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        if (isPhone()) {
            forceUserOrientation();
        }
    }
}
