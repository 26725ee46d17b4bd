package ru.valvonex.framework.media.exoplayer;

import android.annotation.TargetApi;

import com.google.android.exoplayer.a.f;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.d;
import com.google.android.exoplayer.k;
import com.google.android.exoplayer.m;

/**
 * One object implementing all these callback interfaces is handed to every component the builders
 * create.
 */
@TargetApi(16)
interface ExoPlayerListener
        extends f.a_2, DashChunkSource.a_2, d.a_2,
        com.google.android.exoplayer.f.c, k.a_2,
        m.a_2 {
    /**
     * Samples consist of a single video frame.
     */
    int SAMPLE_SOURCE_TYPE_VIDEO = 1;
    /**
     * Samples consist of a single audio frame.
     */
    int SAMPLE_SOURCE_TYPE_AUDIO = 2;
}
