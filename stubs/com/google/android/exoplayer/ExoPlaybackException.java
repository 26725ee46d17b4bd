// Stand-in for ExoPlayer r1.5's ExoPlaybackException.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {
}
