// Stand-in for ExoPlayer r1.5's TimeRange (only named in a listener signature).
package com.google.android.exoplayer;

public final class TimeRange {
}
