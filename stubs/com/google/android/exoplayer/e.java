// Stand-in for ExoPlayer r1.5's DefaultLoadControl (com.google.android.exoplayer.e, obfuscated): holds its allocator.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.g;

public final class e {
    private final g mAllocator;

    public e(g allocator) {
        mAllocator = allocator;
    }
}
