/*
 * Runs a UrlBinder on a background AsyncTask thread and reports to a listener, mirroring
 * DrmInitializerTask. The static bindUrl computes the device's current offset from UTC in whole
 * hours and passes it to the binder with the session, URL and device id. A null from the binder
 * means bound; an empty session or any exception becomes a shared UrlBindError.
 */
package ru.valvonex.framework.media.drm;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.Date;
import java.util.TimeZone;

import junit.framework.Assert;

import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.utils.L;

public class UrlBinderTask extends AsyncTask<Void, Void, PlayerError> {
    private final int mAppVersion;
    private final String mSession;
    private final String mUrl;
    private final String mDeviceId;
    private final UrlBinder mBinder;
    private final UrlBinder.BindListener mListener;

    public UrlBinderTask(int appVersion, String session, String url, String deviceId,
                              UrlBinder binder, UrlBinder.BindListener listener) {
        super();

        mAppVersion = appVersion;
        mSession = session;
        mUrl = url;
        mDeviceId = deviceId;
        mBinder = binder;
        mListener = listener;
    }

    @Override
    protected PlayerError doInBackground(Void... params) {
        return bindUrl(mAppVersion, mSession, mUrl, mDeviceId, mBinder);
    }

    @Override
    protected void onPostExecute(final PlayerError playerError) {
        if(mListener != null) {
            if(playerError == null) {
                mListener.onUrlBound();
            } else {
                mListener.onUrlBindFailed(playerError);
            }
        }
    }

    public static PlayerError bindUrl(int appVersion, String session,
            String url, String deviceId, UrlBinder binder) {
        Assert.assertFalse(TextUtils.isEmpty(url));
        Assert.assertNotNull(binder);

        PlayerError error;

        // An empty session short-circuits to UrlBindError.SESSION without calling the binder.
        if(!TextUtils.isEmpty(session)) {
            try {
                // Query the default timezone offset information
                int timeZoneHourOffset = 0;

                final TimeZone timeZone = TimeZone.getDefault();
                if (timeZone != null) {
                    // The raw offset is the standard offset in milliseconds and excludes daylight
                    // saving.
                    final int raw = timeZone.getRawOffset();
                    int hours = -1;

                    /* Return total offset hours include dst save */

                    if (((timeZone != null) && timeZone.inDaylightTime(new Date()))) {
                        final int dst = timeZone.getDSTSavings();
                        hours = (raw + dst) / (3600 * 1000);

                    } else {
                        // Integer division truncates toward zero, so a +5:30 zone (19,800,000 ms)
                        // becomes 5 and the minutes are lost.
                        hours = (raw) / (3600 * 1000);
                    }

                    //eg. +4 for Samara and -4 for Washington DC
                    timeZoneHourOffset = hours;
                }

                error = binder.bindUrl(appVersion, url, deviceId, timeZoneHourOffset, session);
                if (error == null) {
                    L.dTag("Bind", new Object[]{"Url \"", url, "\" successfully bound"});
                } else {
                    L.dTag("Bind", new Object[]{"Url \"", url, "\" binding failed with error \"", error, "\""});
                }
            } catch (Exception e) {
                L.e(e);
                // Every exception, including those from the binder's network call, collapses to
                // the shared UNKNOWN error; the details go only to the log.
                error = UrlBindError.UNKNOWN;
            }
        } else {
            error = UrlBindError.SESSION;
        }

        return error;
    }
}
