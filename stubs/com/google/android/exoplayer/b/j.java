// Stand-in for ExoPlayer r1.5's HlsSampleSource (com.google.android.exoplayer.b.j, obfuscated): holds its arguments, loads nothing, tells the playlist's duration.
package com.google.android.exoplayer.b;

import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.a.f;
import com.google.android.exoplayer.e;

public class j implements SampleSource {
    private final c mChunkSource;
    private final e mLoadControl;
    private final int mBufferSizeContribution;

    public j(c chunkSource, e loadControl, int bufferSizeContribution, Handler eventHandler,
             f.a_2 eventListener, int eventSourceId) {
        mChunkSource = chunkSource;
        mLoadControl = loadControl;
        mBufferSizeContribution = bufferSizeContribution;
    }

    /**
     * The playlist's duration.
     */
    @Override
    public long getDurationMs() {
        return mChunkSource.mPlaylist.mDurationMs;
    }
}
