package ru.valvonex.framework.media.drm;

import ru.valvonex.framework.media.PlayerError;

/**
 * Binds a stream url to this device before it is played. Null means success.
 */
public interface UrlBinder {

    interface BindListener {
        void onUrlBound();

        void onUrlBindFailed(PlayerError error);
    }

    /**
     * timeOffset is the device's time zone offset in whole hours.
     */
    PlayerError bindUrl(int appVersion, String url, String deviceId, int timeOffset, String session) throws Exception;
}
