// Stand-in for the MRAID ad view (com.b.a.i, obfuscated): a plain View that loads nothing and reports no ad.
package com.b.a;

import android.content.Context;
import android.view.View;

public class i extends View {
    private j.e mRequestListener;
    private j.d mLogListener;
    private j.f mRichMediaListener;

    public i(Context context) {
        super(context);
    }

    public void setRequestListener(j.e requestListener) {
        mRequestListener = requestListener;
    }

    public void setLogListener(j.d logListener) {
        mLogListener = logListener;
    }

    public void setRichMediaListener(j.f richMediaListener) {
        mRichMediaListener = richMediaListener;
    }

    public j.f getRichMediaListener() {
        return mRichMediaListener;
    }

    /**
     * Loads the ad at the URL: loads nothing, reports that no ad was received and closes.
     */
    public void a(String url) {
        final j.e requestListener = mRequestListener;
        final j.f richMediaListener = mRichMediaListener;
        if (requestListener != null) {
            requestListener.onFailedToReceiveAd(this, new Exception("No ad: MRAID ads are not loaded here (" + url + ")"));
        }
        if (richMediaListener != null) {
            richMediaListener.onClose(this);
        }
    }

    /**
     * Log levels.
     */
    public enum d {
        Error
    }
}
