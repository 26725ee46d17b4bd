// Stand-in for ExoPlayer r1.5's extractor.ExtractorSampleSource: holds its arguments, extracts nothing but an MP4's duration.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.g;
import com.google.android.exoplayer.upstream.l;

import java.io.DataInputStream;
import java.io.IOException;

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

    /**
     * The duration in the movie header (moov/mvhd) of the MP4, or -1 when it cannot be read.
     */
    @Override
    public long getDurationMs() {
        try (DataInputStream in = new DataInputStream(mDataSource.open(mUri.toString()))) {
            while (true) {
                final long size = in.readInt() & 0xffffffffL;
                final int type = in.readInt();
                if (type == 0x6d766864) { // mvhd
                    final int version = in.readInt() >>> 24;
                    in.readFully(new byte[version == 1 ? 16 : 8]); // creation and modification times
                    final long timescale = in.readInt() & 0xffffffffL;
                    final long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                    return duration * 1000 / timescale;
                } else if (size < 8) {
                    return -1;
                } else if (type != 0x6d6f6f76) { // any box but moov, whose boxes follow, is skipped
                    long left = size - 8;
                    while (left > 0) {
                        final long skipped = in.skip(left);
                        if (skipped > 0) {
                            left -= skipped;
                        } else {
                            in.readByte(); // throws at the end of the stream
                            left--;
                        }
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
