// Stand-in for ExoPlayer r1.5's UriLoadable under its obfuscated name (com.google.android.exoplayer.upstream.m; only its Parser type is used).
package com.google.android.exoplayer.upstream;

public final class m {

    private m() {
    }

    public interface a_2<T> extends UriLoadable.Parser<T> {
    }
}
