// Stand-in for ExoPlayer r1.5's ChunkSampleSource (com.google.android.exoplayer.a.f, obfuscated): holds its arguments, loads nothing.
package com.google.android.exoplayer.a;

import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.e;

import java.io.IOException;

public class f implements SampleSource {
    private final DashChunkSource mChunkSource;
    private final e mLoadControl;
    private final int mBufferSizeContribution;

    public f(DashChunkSource chunkSource, e loadControl, int bufferSizeContribution,
             Handler eventHandler, a_2 eventListener, int eventSourceId) {
        mChunkSource = chunkSource;
        mLoadControl = loadControl;
        mBufferSizeContribution = bufferSizeContribution;
    }

    /**
     * Unknown: the MPD's duration is not read.
     */
    @Override
    public long getDurationMs() {
        return -1;
    }

    /**
     * Chunk loading events.
     */
    public interface a_2 {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                           long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                             long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs,
                             long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }
}
