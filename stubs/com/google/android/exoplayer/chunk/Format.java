// Stand-in for ExoPlayer r1.5's chunk.Format (only named in listener signatures).
package com.google.android.exoplayer.chunk;

public final class Format {
}
