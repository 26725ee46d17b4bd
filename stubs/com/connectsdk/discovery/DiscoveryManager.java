// Stand-in for ConnectSDK's discovery.DiscoveryManager: discovery that finds no device, so its listeners are never called.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.device.ConnectableDeviceStore;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {
    private static DiscoveryManager sInstance;

    private final List<DiscoveryManagerListener> mListeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
    private final ConnectableDeviceStore mConnectableDeviceStore = new ConnectableDeviceStore();
    private List<CapabilityFilter> mCapabilityFilters;

    private DiscoveryManager() {
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new DiscoveryManager();
        }
    }

    /**
     * The instance made by init(), or null before it and after destroy().
     */
    public static synchronized DiscoveryManager getInstance() {
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }

    public void setCapabilityFilters(CapabilityFilter... capabilityFilters) {
        mCapabilityFilters = Arrays.asList(capabilityFilters);
    }

    public void addListener(DiscoveryManagerListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Starts discovery; no device is found.
     */
    public void start() {
    }

    public void stop() {
    }

    public ConnectableDeviceStore getConnectableDeviceStore() {
        return mConnectableDeviceStore;
    }
}
