// Stand-in for ExoPlayer r1.5's SampleSource: the common type of the sample sources handed to the renderers.
package com.google.android.exoplayer;

public interface SampleSource {
}
