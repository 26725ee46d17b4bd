/*
 * Watches system settings for changes to the music stream volume and reports them to weakly held
 * listeners as a 0 to 1 level on a curved scale. It can also set that stream from such a level.
 * start requests audio focus and registers the observer, and stop undoes both. onChange and
 * setSystemVolumeLevel share mVolumeStreamValue, the last stream index seen or written, to skip
 * repeats. Writes happen only while audio focus is held.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

public class SystemVolumeChangedObserver extends ContentObserver implements AudioManager.OnAudioFocusChangeListener {
    private final Context mContext;
    private final AudioManager mAudioManager;
    private final int mMaxValue;
    private volatile boolean mHasAudioFocus = false;
    /**
     * Backed by a WeakHashMap, so a listener that nothing else references drops out without being
     * unregistered.
     */
    private final Collection<OnSystemVolumeChangedListener> mListeners
            = Collections.newSetFromMap(new WeakHashMap<OnSystemVolumeChangedListener, Boolean>());

    public interface OnSystemVolumeChangedListener {
        void onSystemVolumeChanged(float volumeLevel);
    }

    public SystemVolumeChangedObserver(Context context) {
        // The Handler binds to the looper of the constructing thread, so construction needs a
        // thread with a looper, and onChange is delivered on it.
        super(new Handler());
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        this.mContext = context;
        this.mAudioManager = audioManager;
        this.mMaxValue = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public void registerListener(OnSystemVolumeChangedListener l) {
        if (l != null) {
            mListeners.add(l);
        }
    }

    public void unregisterListener(OnSystemVolumeChangedListener l) {
        mListeners.remove(l);
    }

    public void start() {
        int focusResult = mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Observes the whole Settings.System tree including descendants, so any system setting
        // change triggers onChange, which is why onChange compares stream indexes.
        mContext.getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, this);
        mHasAudioFocus = focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void stop() {
        mContext.getContentResolver().unregisterContentObserver(this);
        mAudioManager.abandonAudioFocus(this);
        mHasAudioFocus = false;
    }

    private void notifySystemVolumeChanged(float level) {
        for (OnSystemVolumeChangedListener l : ArrayUtils.toArray(mListeners, OnSystemVolumeChangedListener.class)) {
            if (l != null) {
                l.onSystemVolumeChanged(level);
            }
        }
    }

    /**
     * Last music stream index read in onChange or written by setSystemVolumeLevel. It starts at 0,
     * so a first change to index 0 is not reported.
     */
    private int mVolumeStreamValue;

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Any focus loss, transient or duckable included, blocks setSystemVolumeLevel until
        // AUDIOFOCUS_GAIN arrives.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            mHasAudioFocus = false;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mHasAudioFocus = true;
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

	    int streamVolumeLevel = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (streamVolumeLevel == mVolumeStreamValue) {
            return;
        }

        mVolumeStreamValue = streamVolumeLevel;
        final float volumeLevelPlayerFormat = volumeFromProgress((float) streamVolumeLevel / mMaxValue);

        // Truncates to two decimals: 0.4567 becomes 45.67, then 45, then 0.45.
        notifySystemVolumeChanged(((int) (volumeLevelPlayerFormat * 100)) / 100f);
    }

    private static final float VOLUME_MUTE_FUNC_X_ANCHOR_POINT = 0.7f;
    private static final float VOLUME_MUTE_FUNC_Y_ANCHOR_POINT = 0.3f;
    private static final float VOLUME_MUTE_FUNC_COEFF_1 = 0.019f;
    private static final float VOLUME_MUTE_FUNC_COEFF_2 = 4f;

    /**
     * Maps a linear fraction of the maximum volume to the player scale. Below 0.7 it follows a
     * straight line to (0.7, 0.3); above that it uses 0.019*(e^(4x)-1). Example: 0.5 gives
     * 0.3*0.5/0.7 ≈ 0.214, and 0.85 gives 0.019*(e^3.4-1) ≈ 0.55. At 0.7 the exponential gives
     * about 0.293, so the two pieces nearly meet.
     */
    private float volumeFromProgress(float volumeLevelAndroidFormat) {
        if (volumeLevelAndroidFormat <= 0f) {
            return 0f;
        }

        if (volumeLevelAndroidFormat >= 1f) {
            return 1f;
        }

        if (volumeLevelAndroidFormat < VOLUME_MUTE_FUNC_X_ANCHOR_POINT) {
            return (float) (VOLUME_MUTE_FUNC_Y_ANCHOR_POINT * volumeLevelAndroidFormat / VOLUME_MUTE_FUNC_X_ANCHOR_POINT);
        }

        return (float) (VOLUME_MUTE_FUNC_COEFF_1 * (Math.exp(VOLUME_MUTE_FUNC_COEFF_2 * volumeLevelAndroidFormat) - 1));
    }

    /**
     * Inverse of volumeFromProgress: linear below 0.3, otherwise ln(1 + y/0.019)/4. Example: 0.55
     * gives ln(29.95)/4 ≈ 0.85.
     */
    private float progressFromVolume(float volumeLevelPlayerFormat) {
        if (volumeLevelPlayerFormat <= 0f) {
            return 0f;
        }

        if (volumeLevelPlayerFormat >= 1f) {
            return 1f;
        }

        if (volumeLevelPlayerFormat < VOLUME_MUTE_FUNC_Y_ANCHOR_POINT) {
            return (float) (VOLUME_MUTE_FUNC_X_ANCHOR_POINT * volumeLevelPlayerFormat / VOLUME_MUTE_FUNC_Y_ANCHOR_POINT);
        }

        return (float) (Math.log(1 + volumeLevelPlayerFormat / VOLUME_MUTE_FUNC_COEFF_1) / VOLUME_MUTE_FUNC_COEFF_2);
    }

    public void setSystemVolumeLevel(float volumeLevel) {
        if (mHasAudioFocus) {
            // The cast truncates: with mMaxValue 15 and progress 0.85, 12.75 becomes index 12.
            int streamVolume = (int) (mMaxValue * progressFromVolume(volumeLevel));
            if (streamVolume == mVolumeStreamValue) {
                return;
            }
            mVolumeStreamValue = streamVolume;
            // Flags 0 means the change is applied without showing volume UI or playing a sound.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolumeStreamValue, 0);
        }
    }
}
