// Stand-in for ExoPlayer r1.5's drm.DrmSessionManager.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
    /**
     * Called by the player when it is prepared with a renderer that holds this manager.
     */
    void open();
}
