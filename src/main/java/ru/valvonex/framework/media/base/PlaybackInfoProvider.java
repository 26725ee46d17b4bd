package ru.valvonex.framework.media.base;

public interface PlaybackInfoProvider extends MediaPositionProvider {

    enum PlaybackState {
        IDLE,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        COMPLETED,
        STOPPED,
        ERROR
    }

    interface OnPlaybackStateChangedListener {
        void onPlaybackStateChanged(PlaybackState state);
    }

    PlaybackState getPlaybackState();

    boolean isRemote();
}
