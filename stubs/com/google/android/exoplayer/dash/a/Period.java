// Stand-in for ExoPlayer r1.5's DASH Period: its adaptation sets.
package com.google.android.exoplayer.dash.a;

import java.util.List;

public final class Period {
    public final List<a_2> c;

    Period(List<a_2> adaptationSets) {
        c = adaptationSets;
    }
}
