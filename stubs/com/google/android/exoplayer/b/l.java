// Stand-in for ExoPlayer r1.5's PtsTimestampAdjusterProvider (com.google.android.exoplayer.b.l, obfuscated).
package com.google.android.exoplayer.b;

public final class l {
}
