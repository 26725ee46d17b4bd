// Stand-in for ExoPlayer r1.5's DefaultHlsTrackSelector (com.google.android.exoplayer.b.b, obfuscated).
package com.google.android.exoplayer.b;

import android.content.Context;

public final class b {

    private b() {
    }

    /**
     * The default selector.
     */
    public static b a(Context context) {
        return new b();
    }
}
