package ru.valvonex.framework.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Media helpers.
 */
public final class MediaUtils {

    private MediaUtils() {
    }

    /**
     * Asks the music of other applications to pause by taking the audio focus.
     */
    public static void pauseExternalMusic(Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }
}
