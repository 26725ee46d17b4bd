package ru.valvonex.framework.gcm;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Listen for GCM token changes from Google.
 *
 * Регистрация: {@link ru.valvonex.framework.gcm.GcmHelper#register(android.content.Context)}
 *
 */
public class GcmTokenRefreshListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        // Passes no sender id, so the stored one is reused for the new token.
        GcmHelper.register(this);
    }
}
