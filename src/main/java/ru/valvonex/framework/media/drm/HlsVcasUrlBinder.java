/*
 * Binds HLS VCAS playback by sending the VCAS bind request with app version, device id, time
 * offset and session. The URL is only logged, and JSON or IO failures propagate to the caller.
 */
package ru.valvonex.framework.media.drm;

import java.io.IOException;

import org.json.JSONException;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.L;

public class HlsVcasUrlBinder implements UrlBinder {
    @Override
    public PlayerError bindUrl(int appVersion, String vcas, String deviceId, int timeOffset, String session) throws JSONException, IOException {
        L.dTag("Bind", new Object[]{"Binding url \"", vcas, "\" for VCAS"});

        return BaseRequester.vcasBind(appVersion, deviceId, timeOffset, session);
    }
}
