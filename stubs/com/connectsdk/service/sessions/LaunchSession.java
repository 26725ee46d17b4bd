// Stand-in for ConnectSDK's service.sessions.LaunchSession: a media session on a device; no device is found here, so nothing makes one.
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.listeners.ResponseListener;

public abstract class LaunchSession {
    public abstract void close(ResponseListener<Object> listener);
}
