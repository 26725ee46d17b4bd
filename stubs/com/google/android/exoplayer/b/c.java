// Stand-in for ExoPlayer r1.5's HlsChunkSource (com.google.android.exoplayer.b.c, obfuscated): holds its arguments, loads nothing.
package com.google.android.exoplayer.b;

public class c {
    private final com.google.android.exoplayer.upstream.l mDataSource;
    final h mPlaylist;
    private final b mTrackSelector;

    public c(boolean isMaster, com.google.android.exoplayer.upstream.l dataSource, h playlist,
             b trackSelector, com.google.android.exoplayer.upstream.h bandwidthMeter,
             l timestampAdjusterProvider, int adaptiveMode) {
        mDataSource = dataSource;
        mPlaylist = playlist;
        mTrackSelector = trackSelector;
    }
}
