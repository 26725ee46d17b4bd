/*
 * Runs a DrmInitializer on an AsyncTask background thread and reports the outcome to a listener.
 * doInBackground calls the static initDrm, which can also be called directly. onPostExecute turns
 * a null error into onDrmInited and anything else into onDrmInitFailed. Empty sessions and thrown
 * exceptions become CommonDrmError values instead of propagating.
 */
package ru.valvonex.framework.media.drm;

import android.os.AsyncTask;
import android.text.TextUtils;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.utils.L;

public class DrmInitializerTask extends AsyncTask<Void, Void, PlayerError> {
    private final int mAppVersion;
    private final String mSession;
    private final String mUrl;
    private final String mDeviceId;
    private final DrmInitializer mInitializer;
    private final DrmInitializer.DrmListener mListener;

    public DrmInitializerTask(int appVersion, String session, String url, String deviceId,
                              DrmInitializer initializer, DrmInitializer.DrmListener listener) {
        super();

        mAppVersion = appVersion;
        mSession = session;
        mUrl = url;
        mDeviceId = deviceId;
        mInitializer = initializer;
        mListener = listener;
    }

    @Override
    protected PlayerError doInBackground(Void... params) {
        return initDrm(mAppVersion, mSession, mUrl, mDeviceId, mInitializer);
    }

    @Override
    protected void onPostExecute(final PlayerError playerError) {
        // The listener is optional; without one the result is dropped.
        if(mListener != null) {
            if(playerError == null) {
                mListener.onDrmInited();
            } else {
                mListener.onDrmInitFailed(playerError);
            }
        }
    }

    public static PlayerError initDrm(int appVersion, String session, String url, String deviceId, DrmInitializer drmInitializer) {
        // These asserts sit outside the try, so an empty URL or a null initializer throws instead
        // of becoming a returned error.
        Assert.assertFalse(TextUtils.isEmpty(url));
        Assert.assertNotNull(drmInitializer);

        PlayerError error;

        // With no session, the initializer is never called and the shared SESSION error is
        // returned.
        if(!TextUtils.isEmpty(session)) {
            try {
                error = drmInitializer.initDrm(appVersion, session, url, deviceId);
                L.dTag("DRM", new Object[]{"DRM init for url \"", url, "\" ",
                        error == null ? "was successfull" : "failed with error \"" + error + "\""});
            } catch (Exception e) {
                L.e(e);
                // getMessage may be null, in which case the error's toString shows no text part.
                error = new CommonDrmError(CommonDrmError.TYPE_EXCEPTION, e.getMessage());
            }
        } else {
            error = CommonDrmError.SESSION;
        }

        return error;
    }
}
