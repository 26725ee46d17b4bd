// Stand-in for the MRAID library's listener interfaces (com.b.a.j, obfuscated).
package com.b.a;

import android.graphics.Rect;

import java.util.Map;

public final class j {

    private j() {
    }

    /**
     * Log events.
     */
    public interface d {
        boolean onLogEvent(i mraidView, String log, i.d level);
    }

    /**
     * Ad request events.
     */
    public interface e {
        void onReceivedAd(i mraidView);

        void onReceivedThirdPartyRequest(i mraidView, Map<String, String> params, Map<String, String> data);

        void onFailedToReceiveAd(i mraidView, Exception e);
    }

    /**
     * Rich media events.
     */
    public interface f {
        boolean onPlayVideo(i mraidView, String url);

        void onClose(i mraidView);

        void onEventProcessed(i mraidView, String event);

        void onLoaded(i view, com.b.a.b.d controller);

        void onResized(i mraidView, Rect rect);

        void onExpanded(i mraidView);

        void onCollapsed(i mraidView);
    }
}
