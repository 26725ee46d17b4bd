package ru.valvonex.framework.media.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.VideoUrl;

/**
 * A player of one stream. Every callback carries the token given to init, so a listener can tell
 * which playback raised it.
 */
public interface MediaPlayerProxy {

    interface OnStartPreparingListener {
        void onStartPreparing(@NonNull MediaPlayerProxy player, int token);
    }

    interface OnPreparedListener {
        void onPrepared(@NonNull MediaPlayerProxy player, int token);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(@NonNull MediaPlayerProxy player, int token, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(@NonNull MediaPlayerProxy player, int token);
    }

    interface OnErrorListener {
        /**
         * Returns true when the error was handled.
         */
        boolean onError(@Nullable MediaPlayerProxy player, int token, @NonNull PlayerError error);
    }

    interface BufferingListener {
        void onBufferingStart(@NonNull MediaPlayerProxy player, int token);

        void onBufferingEnd(@NonNull MediaPlayerProxy player, int token);
    }

    /**
     * Positions are in milliseconds.
     */
    interface PlaybackListener {
        void onPlay(@NonNull MediaPlayerProxy player, int token, int msec);

        void onPause(@NonNull MediaPlayerProxy player, int token, int msec);

        void onResume(@NonNull MediaPlayerProxy player, int token, int msec);

        /**
         * isComplete is true when playback reached the end of the stream.
         */
        void onStop(@NonNull MediaPlayerProxy player, int token, int msec, boolean isComplete);
    }

    interface SeekListener {
        void onSeekStart(@NonNull MediaPlayerProxy player, int token, int msec);

        void onSeekComplete(@NonNull MediaPlayerProxy player, int token, int msec);
    }

    void setOnStartPreparingListener(OnStartPreparingListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setBufferingListener(BufferingListener listener);

    void setPlaybackListener(PlaybackListener listener);

    void setSeekListener(SeekListener listener);

    void init(int token, int appVersion, @NonNull VersionInfo versionInfo, String session, int contentId, @NonNull MediaFile mediaFile,
              @NonNull VideoUrl videoUrl, @Nullable String initData);

    int getVideoWidth();

    int getVideoHeight();

    void start();

    void start(int positionMs);

    void pause();

    void seekTo(int positionMs);

    void stop();

    boolean isPlaying();

    boolean isReleased();

    int getDuration();

    int getCurrentPosition();

    boolean isRemote();
}
