package ru.valvonex.framework.media.drm;

import ru.valvonex.framework.media.PlayerError;

/**
 * Prepares the DRM of a stream before it is played. Null means success.
 */
public interface DrmInitializer {

    interface DrmListener {
        void onDrmInited();

        void onDrmInitFailed(PlayerError error);
    }

    PlayerError initDrm(int appVersion, String session, String url, String deviceId) throws Exception;
}
