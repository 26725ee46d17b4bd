// Stand-in for ExoPlayer r1.5's dash.DashChunkSource: holds its arguments, loads nothing.
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.a.k;
import com.google.android.exoplayer.upstream.l;
import com.google.android.exoplayer.util.ManifestFetcher;

public class DashChunkSource {
    private final ManifestFetcher<com.google.android.exoplayer.dash.a.d> mManifestFetcher;
    private final d mTrackSelector;
    private final l mDataSource;
    private final k mFormatEvaluator;

    public DashChunkSource(ManifestFetcher<com.google.android.exoplayer.dash.a.d> manifestFetcher,
                           d trackSelector, l dataSource, k formatEvaluator, long liveEdgeLatencyMs,
                           long elapsedRealtimeOffsetMs, Handler eventHandler, a_2 eventListener,
                           int eventSourceId) {
        mManifestFetcher = manifestFetcher;
        mTrackSelector = trackSelector;
        mDataSource = dataSource;
        mFormatEvaluator = formatEvaluator;
    }

    /**
     * DASH chunk source events.
     */
    public interface a_2 {
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }
}
