// Stand-in for ExoPlayer r1.5's DefaultAllocator (com.google.android.exoplayer.upstream.g, obfuscated): holds its segment size, allocates nothing.
package com.google.android.exoplayer.upstream;

public final class g {
    private final int mIndividualAllocationSize;

    public g(int individualAllocationSize) {
        mIndividualAllocationSize = individualAllocationSize;
    }
}
