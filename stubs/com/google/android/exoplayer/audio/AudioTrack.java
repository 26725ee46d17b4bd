// Stand-in for ExoPlayer r1.5's audio.AudioTrack (only its exception types are named, in listener signatures).
package com.google.android.exoplayer.audio;

public final class AudioTrack {

    private AudioTrack() {
    }

    public static final class InitializationException extends Exception {
    }

    public static final class WriteException extends Exception {
    }
}
