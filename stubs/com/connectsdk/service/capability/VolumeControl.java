// Stand-in for ConnectSDK's service.capability.VolumeControl: volume control of a device.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface VolumeControl {
    void setVolume(float volume, ResponseListener<Object> listener);

    void volumeUp(ResponseListener<Object> listener);

    void volumeDown(ResponseListener<Object> listener);

    ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener);

    interface VolumeListener extends ResponseListener<Float> {
    }
}
