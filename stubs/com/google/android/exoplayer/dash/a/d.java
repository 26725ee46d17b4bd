// Stand-in for ExoPlayer r1.5's MediaPresentationDescription (com.google.android.exoplayer.dash.a.d, obfuscated): what e reads from an MPD.
package com.google.android.exoplayer.dash.a;

import java.util.List;

public final class d {
    /**
     * True for a dynamic (live) MPD.
     */
    public final boolean d;
    /**
     * The UTCTiming element, or null.
     */
    public final k g;
    private final List<Period> mPeriods;

    d(boolean dynamic, k utcTiming, List<Period> periods) {
        d = dynamic;
        g = utcTiming;
        mPeriods = periods;
    }

    /**
     * The period at the index.
     */
    public Period a(int index) {
        return mPeriods.get(index);
    }
}
