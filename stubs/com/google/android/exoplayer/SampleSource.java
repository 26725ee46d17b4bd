// Stand-in for ExoPlayer r1.5's SampleSource: the common type of the sample sources handed to the renderers.
package com.google.android.exoplayer;

public interface SampleSource {
    /**
     * Duration of the media in ms, as read from it, or -1 when unknown.
     */
    long getDurationMs();
}
