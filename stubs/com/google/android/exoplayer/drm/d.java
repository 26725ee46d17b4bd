// Stand-in for ExoPlayer r1.5's StreamingDrmSessionManager (com.google.android.exoplayer.drm.d, obfuscated): there is no MediaDrm here, so opening a session reports an error.
package com.google.android.exoplayer.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public final class d implements DrmSessionManager {
    private final c mCallback;
    private final Handler mEventHandler;
    private final a_2 mEventListener;
    private boolean mOpened = false;

    private d(c callback, Handler eventHandler, a_2 eventListener) {
        mCallback = callback;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    /**
     * A Widevine session manager.
     */
    public static d a(Looper playbackLooper, c callback, HashMap<String, String> optionalKeyRequestParameters,
                      Handler eventHandler, a_2 eventListener) {
        return new d(callback, eventHandler, eventListener);
    }

    /**
     * A PlayReady session manager.
     */
    public static d a(Looper playbackLooper, c callback, String customData,
                      Handler eventHandler, a_2 eventListener) {
        return new d(callback, eventHandler, eventListener);
    }

    /**
     * getPropertyString: null, there is no MediaDrm to ask.
     */
    public String b(String key) {
        return null;
    }

    /**
     * Reports once, through the event handler, that no DRM session can be opened.
     */
    @Override
    public synchronized void open() {
        if (!mOpened) {
            mOpened = true;
            if (mEventHandler != null && mEventListener != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onDrmSessionManagerError(new UnsupportedDrmException(1));
                    }
                });
            }
        }
    }

    /**
     * DRM session events.
     */
    public interface a_2 {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }
}
