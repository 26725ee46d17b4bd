// Stand-in for ExoPlayer r1.5's DefaultBandwidthMeter (com.google.android.exoplayer.upstream.h, obfuscated): measures nothing.
package com.google.android.exoplayer.upstream;

public final class h {
}
