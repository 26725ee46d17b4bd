// Stand-in for ExoPlayer r1.5's extractor.ExtractorSampleSource: holds its arguments, extracts nothing.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.l;

public class ExtractorSampleSource implements SampleSource {
    private final Uri mUri;
    private final l mDataSource;
    private final g mAllocator;
    private final int mRequestedBufferSize;

    public ExtractorSampleSource(Uri uri, l dataSource, g allocator, int requestedBufferSize) {
        mUri = uri;
        mDataSource = dataSource;
        mAllocator = allocator;
        mRequestedBufferSize = requestedBufferSize;
    }
}
