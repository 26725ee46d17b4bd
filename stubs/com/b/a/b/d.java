// Stand-in for the MRAID library's controller handed to onLoaded (com.b.a.b.d, obfuscated); the stand-in view never loads, so nothing makes one.
package com.b.a.b;

public abstract class d {
    /**
     * Runs the script in the ad.
     */
    public abstract void a(String script);
}
