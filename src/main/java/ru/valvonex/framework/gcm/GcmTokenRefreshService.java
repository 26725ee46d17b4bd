/*
 * Fetches a push token on IntentService's worker thread, which keeps the blocking getToken call
 * off the main thread. A sender id in the intent is saved and used; without one the stored id is
 * reused, and with neither nothing happens. A non-empty token is stored and view message 6304 is
 * sent through Presenter, while an empty token clears the stored one.
 */
package ru.valvonex.framework.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.L;

/**
 * Сервис получения GCM token.
 * <p>
 * Регистрация: {@link GcmHelper#register(android.content.Context)}
 * или {@link GcmHelper#register(android.content.Context, String)}.
 */
public class GcmTokenRefreshService extends IntentService {

    private static final String TAG = GcmTokenRefreshService.class.getSimpleName();
    
    public GcmTokenRefreshService() {
        // TAG names the worker thread and tags the log lines.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        String senderId = null;

        if (intent != null) {
            senderId = intent.getStringExtra(GcmConstants.KEY_GCM_SENDER_ID);
        }

        if (!TextUtils.isEmpty(senderId)) { // запрос на регистрацию
            GcmHelper.putSenderId(senderId);
        } else {
            senderId = GcmHelper.getSenderId();
        }

        if (!TextUtils.isEmpty(senderId)) { // если есть sender id, то регистрация
            final InstanceID instanceId = InstanceID.getInstance(this);
            if (instanceId != null) {
                try {
                    final String token = instanceId.getToken(senderId, "GCM");
                    L.d(TAG, "GCM token received: " + !TextUtils.isEmpty(token));
                    GcmHelper.putToken(token);
                    if (!TextUtils.isEmpty(token)) {
                        Presenter.getInst().sendViewMessage(6304);
                    }
                } catch (IOException e) {
                    // On IOException only a log entry is written, and the stored token stays as it
                    // was.
                    L.ee(e);
                }
            }
        }
    }
}
