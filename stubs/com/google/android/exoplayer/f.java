// Stand-in for the holder of ExoPlayer r1.5's player listener (com.google.android.exoplayer.f, obfuscated).
package com.google.android.exoplayer;

public final class f {

    private f() {
    }

    /**
     * Player events (ExoPlayer.Listener).
     */
    public interface c {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }
}
