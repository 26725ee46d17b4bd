// Stand-in for ExoPlayer r1.5's UtcTimingElement (com.google.android.exoplayer.dash.a.k, obfuscated).
package com.google.android.exoplayer.dash.a;

public final class k {
    final String mSchemeIdUri;
    final String mValue;

    k(String schemeIdUri, String value) {
        mSchemeIdUri = schemeIdUri;
        mValue = value;
    }

    @Override
    public String toString() {
        return mSchemeIdUri + ", " + mValue;
    }
}
