/*
 * Public entry point that builds an IviPlayerImpl2 inside a client's FrameLayout, with or without
 * a video id, after rejecting a null layout.
 */
package ru.valvonex.sdk;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;

public final class IviPlayerFactory2 {

    public static IviPlayer getPlayer(final Activity activity, final FrameLayout playerLayout, final int videoId, final IviPlayerListener listener, @Nullable final IviPlayerErrorListener errorListener) {
        // Only the layout is checked, and a null error listener is allowed.
        if (playerLayout == null) throw new IllegalArgumentException("playerLayout must not be null!");
        return new IviPlayerImpl2(activity, playerLayout, videoId, listener, errorListener);
    }

    public static IviPlayer getPlayer(final Activity activity, final FrameLayout playerLayout, final IviPlayerListener listener, @Nullable final IviPlayerErrorListener errorListener) {
        if (playerLayout == null) throw new IllegalArgumentException("playerLayout must not be null!");
        // This overload passes null as the video id.
        return new IviPlayerImpl2(activity, playerLayout, null, listener, errorListener);
    }

}
