// Stand-in for ExoPlayer r1.5's AdaptationSet (com.google.android.exoplayer.dash.a.a_2, obfuscated): its type and whether it is protected.
package com.google.android.exoplayer.dash.a;

public final class a_2 {
    /**
     * -1 unknown, 0 video, 1 audio, 2 text.
     */
    public final int b;
    private final boolean mHasContentProtection;

    a_2(int type, boolean hasContentProtection) {
        b = type;
        mHasContentProtection = hasContentProtection;
    }

    /**
     * hasContentProtection.
     */
    public boolean a() {
        return mHasContentProtection;
    }
}
