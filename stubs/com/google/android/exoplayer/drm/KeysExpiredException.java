// Stand-in for ExoPlayer r1.5's drm.KeysExpiredException.
package com.google.android.exoplayer.drm;

public final class KeysExpiredException extends Exception {
}
