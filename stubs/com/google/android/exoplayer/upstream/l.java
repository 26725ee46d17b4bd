// Stand-in for ExoPlayer r1.5's UriDataSource (com.google.android.exoplayer.upstream.l, obfuscated).
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

public interface l {
    /**
     * Opens the URI for reading.
     */
    InputStream open(String uri) throws IOException;
}
