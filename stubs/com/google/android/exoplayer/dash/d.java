// Stand-in for ExoPlayer r1.5's DefaultDashTrackSelector (com.google.android.exoplayer.dash.d, obfuscated): remembers which tracks it selects.
package com.google.android.exoplayer.dash;

import android.content.Context;

public final class d {
    private final boolean mVideo;

    private d(boolean video) {
        mVideo = video;
    }

    /**
     * A selector of video tracks.
     */
    public static d a(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new d(true);
    }

    /**
     * A selector of audio tracks.
     */
    public static d a() {
        return new d(false);
    }
}
