// Stand-in for ExoPlayer r1.5's FormatEvaluator (com.google.android.exoplayer.a.k, obfuscated).
package com.google.android.exoplayer.a;

import com.google.android.exoplayer.upstream.h;

public interface k {

    /**
     * The adaptive evaluator: holds its bandwidth meter.
     */
    final class a_2 implements k {
        private final h mBandwidthMeter;

        public a_2(h bandwidthMeter) {
            mBandwidthMeter = bandwidthMeter;
        }
    }
}
