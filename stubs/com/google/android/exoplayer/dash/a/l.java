// Stand-in for ExoPlayer r1.5's UtcTimingElementResolver (com.google.android.exoplayer.dash.a.l, obfuscated): resolves no scheme.
package com.google.android.exoplayer.dash.a;

import java.io.IOException;

public final class l {

    private l() {
    }

    /**
     * Reports to the callback, before returning, that the element could not be resolved.
     */
    public static void a(com.google.android.exoplayer.upstream.l dataSource, k timingElement,
                         long timingElementElapsedRealtime, b callback) {
        callback.onTimestampError(timingElement,
                new IOException("UTC timing scheme not supported: " + timingElement.mSchemeIdUri));
    }

    public interface b {
        void onTimestampResolved(k utcTiming, long elapsedRealtimeOffsetMs);

        void onTimestampError(k utcTiming, IOException e);
    }
}
