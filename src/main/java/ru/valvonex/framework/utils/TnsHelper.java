/*
 * Sends fire-and-forget GET pings for app-open and video playback progress events. Each public
 * event method builds a URL from the base, a fresh ident, a middle segment, the platform name, an
 * event suffix and the year argument. loadUrl then sends that URL on a new thread with a guid
 * cookie. The guid is fixed for the life of the process, while the ident changes with each second.
 */
package ru.valvonex.framework.utils;

import android.provider.Settings;
import android.text.TextUtils;

import java.io.Closeable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.api.BaseRequester;

public class TnsHelper {

    public static final String URL_END_APP = "/";

    public static final String URL_END_START = "-start/";
    public static final String URL_END_25 = "-25/";
    public static final String URL_END_50 = "-50/";
    public static final String URL_END_75 = "-75/";
    public static final String URL_END_END = "-end/";

    public static final String URL = "http://www.tns-counter.ru/V13a**examplevideo";
    public static final String URL_MID = "**examplevideo_ru/ru/UTF-8/tmsec=";

    private static final String IDENT_DATE_PATTERN = "ddMMyyHHmmss";
    private static final String IDENT_SALT = "IDENT_SALT_PLACEHOLDER";

    /**
     * An uppercase UUID without dashes is 32 hex characters, and only the first 27 are kept.
     */
    private static final String GUID = UUID.randomUUID().toString().toUpperCase().replace("-", "").substring(0, 27);

    private static DateFormat getIdentDateFormat() {
        // SimpleDateFormat is not thread-safe, so each call builds its own, using the default
        // locale and time zone.
        return new SimpleDateFormat(IDENT_DATE_PATTERN);
    }

    public static String getPlatform() {
        return BaseUtils.isTablet() ? BaseConstants.TNS_TAB_PLATFORM : BaseConstants.TNS_PHONE_PLATFORM;
    }

    public static String getIdent() {
        String date = getIdentDateFormat().format(new Date());
        String android_id = Settings.Secure.getString(Presenter.getInst().getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Hashes the time to the second, the device ANDROID_ID and a fixed salt, so calls in
        // different seconds give different idents. Needs Presenter's application context to be
        // available.
        return BaseUtils.getMd5Hash(date + android_id + IDENT_SALT);
    }

    public static void openApplication(int year) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_APP + year);
    }

    public static void startVideo(int year) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_START + year);
    }

    public static void startVideo25(int year) {
        // Example: year 5 makes the URL end in "-25/5".
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_25 + year);
    }

    public static void startVideo50(int year) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_50 + year);
    }

    public static void startVideo75(int year) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_75 + year);
    }

    public static void endVideo(int year) {
        loadUrl(URL + getIdent() + URL_MID + getPlatform() + URL_END_END + year);
    }

    public static void loadUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            // Each call starts its own thread, so pings are unordered and the caller never sees
            // failures, which are only logged.
            final Thread thread = new Thread("tnsHelper_loadUrl") {
                @Override
                public void run() {
                    try {
                        URL oUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) oUrl.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Cookie", "guid=" + GUID);
                        conn.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);

                        // The optional network logger hooks run around the exchange only when the
                        // logger is set.
                        if (BaseRequester.sStethoLogger != null) {
                            BaseRequester.sStethoLogger.preConnection(conn, url);
                        }
                        conn.connect();
                        try {
                            // Reading the content completes the request. A Closeable result such
                            // as a stream is closed before disconnect.
                            Object content = conn.getContent();
                            if (BaseRequester.sStethoLogger != null) {
                                BaseRequester.sStethoLogger.postConnection(conn);
                            }
                            if (content instanceof Closeable) {
                                ((Closeable) content).close();
                            }
                        } finally {
                            conn.disconnect();
                        }
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
            };
            thread.start();
        }
    }
}
