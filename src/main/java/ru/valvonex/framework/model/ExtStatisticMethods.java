/*
 * Static helpers that build form-encoded statistics and error reports and POST them to logger
 * endpoints through requestServers. The timing and speed methods build the body by hand with
 * StringBuilder. They pass string values through encode and finish with addDefault, which appends
 * site and uid last. The two problem reports use RequestBuilder.buildPost instead and add device
 * details from android.os.Build. Every call blocks on network I/O and throws IOException on
 * failure, so it must not run on the Android main thread, where network access is refused.
 */
package ru.valvonex.framework.model;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.L;

/**
 * Набор методов для загрузки данных на сервер.
 *
 */
public class ExtStatisticMethods {
    /**
     * Only content time reports go to the first base URL; every other endpoint is built on the
     * second.
     */
    private static final String LOGGER_IVI_URL = "http://logger.tv-service.example/logger/";
    private static final String LOGGER_DA_URL = "https://api.media-stats.example/logger/";

    private static final String URL_CONTENT_TIME = LOGGER_IVI_URL + "content/time/";
    private static final String URL_MEDIAINFO_SPEED = LOGGER_DA_URL + "mediainfo/speed/";
    private static final String URL_CONTENT_LOAD_TIME = LOGGER_DA_URL + "content/load/";

    private static final String URL_CONTENT_BUFFERING = LOGGER_DA_URL + "content/buffering/";
    private static final String URL_BANDWIDTH_SPEED = LOGGER_DA_URL + "bandwidth/speed/";

    private static final String URL_PROBLEM_PLAY = LOGGER_DA_URL + "servers/problems/";
    private static final String URL_PROBLEM_ADV = LOGGER_DA_URL + "adv/problems/";

    public static final String PARAMETER_UID = "uid";
    public static final String PARAMETER_SITE = "site";
    public static final String PARAMETER_APP_VERSION = "app_version";
    public static final String PARAMETER_WATCH_ID = "watchid";
    public static final String PARAMETER_CONTENT_ID = "contentid";
    public static final String PARAMETER_FROMSTART = "fromstart";
    public static final String PARAMETER_SECONDS = "seconds";
    public static final String PARAMETER_SPEED = "speed";
    public static final String PARAMETER_SESSION_ID = "sessionId";
    public static final String PARAMETER_DEVICE = "device";
    public static final String PARAMETER_DURATION = "duration";
    public static final String PARAMETER_LINK = "link";
    public static final String PARAMETER_SUBSITE = "subsite";
    public static final String PARAMETER_ADV_VIDEO_ID = "adv_video_id";
    public static final String PARAMETER_ADV_ERROR_ID = "adv_error_id";
    public static final String PARAMETER_ADV_ERROR_TYPE = "adv_error_type";
    public static final String PARAMETER_CREATIVE_ID = "creative_id";
    public static final String PARAMETER_ORDER_ID = "order_id";
    public static final String PARAMETER_ERROR_ID = "errorId";
    public static final String PARAMETER_ERROR_TYPE = "error_type";
    public static final String PARAMETER_IVI_UID = "iviuid";
    public static final String PARAMETER_PLATFORM = "platform";
    public static final String PARAMETER_PLATFORM_VERSION = "platform_version";
    public static final String PARAMETER_MANUFACTURER = "manufacturer";
    public static final String PARAMETER_OS_VERSION = "os_version";
    public static final String PARAMETER_CPU_ARC = "cpu_arc";
    public static final String PARAMETER_CONTENT_URL = "content_url";
    public static final String PARAMETER_VERSION = "version";
    public static final String PARAMETER_CONTENT_FORMAT = "content_format";
    public static final String PARAMETER_TYPE_ID = "type_id";

    /**
     * Values for type_id that let loggerLoadingTimeInternal report four kinds of waiting to one
     * shared endpoint.
     */
    public static final int WATCH_LOAD_START_TYPE_ID = 1;
    public static final int WATCH_LOAD_BUFFERING_TYPE_ID = 2;
    public static final int WATCH_LOAD_REWIND_TYPE_ID = 3;
    public static final int WATCH_LOAD_BUFFERING_START_TYPE_ID = 4;

    @Deprecated
    public static void loggerMediaInfoSpeed(String watchId, float speed, int contentId, String site, String uid, String iviUid) throws java.io.IOException {
        StringBuilder parameters = new StringBuilder();
        parameters.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        parameters.append(PARAMETER_SPEED).append("=").append(encode(String.valueOf(speed))).append("&");
        parameters.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        if (!TextUtils.isEmpty(iviUid)) {
            parameters.append(PARAMETER_IVI_UID).append("=").append(iviUid).append("&");
        }
        addDefault(parameters, site, uid);
        requestServers(URL_MEDIAINFO_SPEED, parameters.toString());
    }

    /**
     * Its own parameters list duration before seconds, unlike its three siblings. It forwards them
     * in the internal order, so each value reaches its own field.
     */
    public static void loggerStartLoadingTime(final String watchId, final int fromStart, final int duration, final int seconds, final String contentFormat, final int contentId, final String site, final String device, final String uid, final int appVersion) throws java.io.IOException {
        loggerLoadingTimeInternal(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_START_TYPE_ID, appVersion);
    }

    public static void loggerBufferingTime(final String watchId, final int fromStart, final int seconds, final int duration, final String contentFormat, final int contentId, final String site, final String device, final String uid, final int appVersion) throws java.io.IOException {
        loggerLoadingTimeInternal(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_BUFFERING_TYPE_ID, appVersion);
    }

    public static void loggerSeekWaitTime(final String watchId, final int fromStart, final int seconds, final int duration, final String contentFormat, final int contentId, final String site, final String device, final String uid, final int appVersion) throws java.io.IOException {
        loggerLoadingTimeInternal(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_REWIND_TYPE_ID, appVersion);
    }

    public static void loggerBufferingStart(final String watchId, final int fromStart, final int seconds, final int duration, final String contentFormat, final int contentId, final String site, final String device, final String uid, final int appVersion) throws java.io.IOException {
        loggerLoadingTimeInternal(watchId, fromStart, seconds, duration, contentFormat, contentId, site, device, uid, WATCH_LOAD_BUFFERING_START_TYPE_ID, appVersion);
    }

    /**
     * Integers are appended as they are and strings go through encode. Every pair ends in '&',
     * which addDefault relies on when it appends the final pairs.
     */
    private static void loggerLoadingTimeInternal(final String watchId, final int fromStart, final int seconds, final int duration, final String contentFormat, final int contentId, final String site, final String device, final String uid, int typeID, final int appVersion) throws java.io.IOException {
        StringBuilder parameters = new StringBuilder();
        parameters.append(PARAMETER_TYPE_ID).append("=").append(typeID).append("&");
        parameters.append(PARAMETER_FROMSTART).append("=").append(fromStart).append("&");
        parameters.append(PARAMETER_DURATION).append("=").append(duration).append("&");
        parameters.append(PARAMETER_SECONDS).append("=").append(seconds).append("&");
        parameters.append(PARAMETER_CONTENT_FORMAT).append("=").append(encode(contentFormat)).append("&");
        parameters.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        parameters.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        parameters.append(PARAMETER_DEVICE).append("=").append(encode(device)).append("&");
        parameters.append(PARAMETER_APP_VERSION).append("=").append(appVersion).append("&");
        addDefault(parameters, site, uid);
        requestServers(URL_CONTENT_LOAD_TIME, parameters.toString());
    }

    /**
     * Добавляет стандартные параметры статистики.
     */
    private static void addDefault(StringBuilder parameters, String site, String uid) {
        // Must be called last: the uid pair adds no trailing '&'.
        parameters.append(PARAMETER_SITE).append("=").append(encode(site)).append("&");
        parameters.append(PARAMETER_UID).append("=").append(encode(uid));
    }

    /**
     * Отправка информации о времени просмотра контента.
     *
     * @param contentId - идентификатор контента.
     * @param watchId   - идентификатор вотча.
     * @param fromStart - время старта просмотра в секундах.
     * @param seconds   - сколько пользователь просмотрел.
     * @param site      - сайт сервиса.
     * @param uid       - уникальный идентификатор устройства.
     */
    public static void loggerContentTime(final int contentId, final String watchId, final int fromStart, final int seconds, final String site, final String uid, final String iviUid, final int appVersion) throws java.io.IOException {
        // fromStart and seconds are also written to the debug log before the request is sent.
        StringBuilder parameters = new StringBuilder();
        parameters.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        parameters.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        parameters.append(PARAMETER_FROMSTART).append("=").append(fromStart).append("&");
        parameters.append(PARAMETER_SECONDS).append("=").append(seconds).append("&");
        parameters.append(PARAMETER_APP_VERSION).append("=").append(appVersion).append("&");
        L.d("from_start:" + fromStart);
        L.d("SECONDS:" + seconds);
        if (!TextUtils.isEmpty(iviUid)) {
            parameters.append(PARAMETER_IVI_UID).append("=").append(iviUid).append("&");
        }
        addDefault(parameters, site, uid);
        requestServers(URL_CONTENT_TIME, parameters.toString());
    }

    /**
     * Отправка данных о том, что был буфферинг.
     *
     * @param watchId   - идентификатор вотча.
     * @param fromStart - время старта просмотра в секундах.
     * @param site      - сайт сервиса.
     * @param uid       - уникальный идентификатор устройства.
     * @param duration  - длительность контента в секундах.
     */
    @Deprecated
    public static void loggerBuffering(String watchId, int fromStart, String site, String uid, float duration, String iviUid) throws java.io.IOException {
        // The float duration is truncated to whole seconds, for example 125.9 becomes 125.
        StringBuilder parameters = new StringBuilder();
        parameters.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        parameters.append(PARAMETER_FROMSTART).append("=").append(fromStart).append("&");
        parameters.append(PARAMETER_DURATION).append("=").append((int) duration).append("&");
        if (!TextUtils.isEmpty(iviUid)) {
            parameters.append(PARAMETER_IVI_UID).append("=").append(iviUid).append("&");
        }
        addDefault(parameters, site, uid);
        requestServers(URL_CONTENT_BUFFERING, parameters.toString());
    }

    /**
     * Отправка статистики о скорости загрузки данных.
     *
     * @param watchId    - идентификатор вотча.
     * @param contentId  - идентификатор контента.
     * @param site       - сайт сервиса.
     * @param app_ersion - версия приложения.
     * @param uid        - уникальный идентификатор устройства.
     * @param speed      - скорость загрузки контента.
     */
    public static void loggerBandwidthSpeed(String watchId, int contentId, String site, int app_ersion, String uid, int speed, final String iviUid) throws java.io.IOException {
        // Builds its body without addDefault. uid is sent only when non-empty, and iviUid, when
        // present, closes the body without a trailing '&'.
        StringBuilder parameters = new StringBuilder();
        parameters.append(PARAMETER_WATCH_ID).append("=").append(encode(watchId)).append("&");
        parameters.append(PARAMETER_CONTENT_ID).append("=").append(contentId).append("&");
        parameters.append(PARAMETER_SITE).append("=").append(site).append("&");
        parameters.append(PARAMETER_APP_VERSION).append("=").append(app_ersion).append("&");
        if (!TextUtils.isEmpty(uid)) {
            parameters.append(PARAMETER_UID).append("=").append(encode(uid)).append("&");
        }
        parameters.append(PARAMETER_SPEED).append("=").append(speed).append("&");
        if (!TextUtils.isEmpty(iviUid)) {
            parameters.append(PARAMETER_IVI_UID).append("=").append(iviUid);
        }

        requestServers(URL_BANDWIDTH_SPEED, parameters.toString());
    }

    /**
     * Each value is taken from the AdvProblemContext; link and creativeId are sent only when
     * non-empty. Device fields come from Build and BaseUtils, and the user id and session come
     * from the UserController singleton. The session is added only when it is non-null.
     */
    public static void loggerProblemAdv(AdvProblemContext pContext) throws IOException {
        RequestBuilder parameters = new RequestBuilder();
        parameters.putParam(PARAMETER_ADV_VIDEO_ID, pContext.advVideoId);
        parameters.putParam(PARAMETER_ORDER_ID, pContext.orderId);
        final String link = pContext.AdvUrl;
        if (!TextUtils.isEmpty(link)) {
            parameters.putParam(PARAMETER_LINK, link);
        }
        parameters.putParam(PARAMETER_ADV_ERROR_TYPE, pContext.ErrorType);
        parameters.putParam(PARAMETER_ADV_ERROR_ID, pContext.AdvErrorId);
        final String idCreative = pContext.creativeId;
        if (!TextUtils.isEmpty(idCreative)) {
            parameters.putParam(PARAMETER_CREATIVE_ID, idCreative);
        }
        parameters.putParam(PARAMETER_WATCH_ID, pContext.watchId);
        parameters.putParam(PARAMETER_CONTENT_ID, pContext.contentId);
        parameters.putParam(PARAMETER_DEVICE, BaseUtils.getDeviceModel());
        parameters.putParam(PARAMETER_APP_VERSION, pContext.AppVersion);
        parameters.putParam(PARAMETER_SUBSITE, pContext.subsiteId);
        parameters.putParam(PARAMETER_PLATFORM, "Android");
        parameters.putParam(PARAMETER_PLATFORM_VERSION, Build.VERSION.RELEASE);
        parameters.putParam(PARAMETER_MANUFACTURER, Build.MANUFACTURER);
        parameters.putParam(PARAMETER_OS_VERSION, Build.VERSION.SDK_INT);
        parameters.putParam(PARAMETER_CPU_ARC, Build.CPU_ABI);

        final String uid = BaseUtils.getUid();
        if (!TextUtils.isEmpty(uid)) {
            parameters.putParam(PARAMETER_UID, uid);
        }

        final String iviUid = String.valueOf(UserController.getInstance().getCurrentUserId());
        if (!TextUtils.isEmpty(iviUid)) {
            parameters.putParam(PARAMETER_IVI_UID, iviUid);
        }

        String userSession = UserController.getInstance().getCurrentUserSession();
        if (userSession != null) {
            parameters.putParam(PARAMETER_SESSION_ID, userSession);
        }

        final String parameterStr = parameters.buildPost();
        L.d("parameters: " + parameterStr);

        requestServers(URL_PROBLEM_ADV, parameterStr);
    }

    /**
     * Отправка ошибки, с информацией о проблеме в воспроизведении контента на сервер логов.
     *
     * @throws java.io.IOException
     */
    public static void loggerProblemPlay(int contentId, String contentUrl, final String errorType, final int version,
      final String iviUid, final int errorId) throws java.io.IOException {
        // Zero ids and empty strings are left out, while version and the platform fields are
        // always sent.
        RequestBuilder parameters = new RequestBuilder();
        if (errorId != 0) {
            parameters.putParam(PARAMETER_ERROR_ID, errorId);
        }

        if (contentId != 0) {
            parameters.putParam(PARAMETER_CONTENT_ID, contentId);
        }

        if (!TextUtils.isEmpty(errorType)) {
            parameters.putParam(PARAMETER_ERROR_TYPE, errorType);
        }

        if (!TextUtils.isEmpty(contentUrl)) {
            parameters.putParam(PARAMETER_CONTENT_URL, contentUrl);
            // Copies the sessionID query parameter of the content URL, if present. For example, a
            // URL whose query contains sessionID=abc adds sessionId=abc.
            String sessionId = Uri.parse(contentUrl).getQueryParameter("sessionID");
            if (sessionId != null) {
                parameters.putParam(PARAMETER_SESSION_ID, sessionId);
            }
        }

        if (!TextUtils.isEmpty(iviUid)) {
            parameters.putParam(PARAMETER_IVI_UID, iviUid);
        }

        parameters.putParam(PARAMETER_VERSION, version);

        parameters.putParam(PARAMETER_PLATFORM, "Android");
        parameters.putParam(PARAMETER_PLATFORM_VERSION, Build.VERSION.RELEASE);
        parameters.putParam(PARAMETER_MANUFACTURER, Build.MANUFACTURER);
        parameters.putParam(PARAMETER_CPU_ARC, Build.CPU_ABI);

        final String parameterStr = parameters.buildPost();
        L.d("parameters: " + parameterStr);

        requestServers(URL_PROBLEM_PLAY, parameterStr);
    }

    /**
     * Null or empty input is returned unchanged. URLEncoder turns spaces into '+' but leaves '_'
     * and '.' as they are, so those two are escaped afterwards. Example: "a_b.c" becomes
     * "a%5Fb%2Ec". UTF-8 is always available in Java, so the RuntimeException wrapper only exists
     * to satisfy the checked exception.
     */
    public static String encode(String s) {
        if (!TextUtils.isEmpty(s)) {
            try {
                s = URLEncoder.encode(s, "UTF-8");
                s = s.replace("_", "%5F");
                s = s.replace(".", "%2E");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return s;
    }

    /**
     * The sStethoLogger hook, when set, receives the connection before it opens, together with the
     * body, or the URL when there is no body.
     */
    public static void requestServers(String url, String parameters) throws IOException {
        L.i("Url: ", url, parameters);

        final URL _url = new URL(url);
        final HttpURLConnection connection = (HttpURLConnection) _url.openConnection();
        connection.setRequestProperty("User-Agent", BaseConstants.USER_AGENT);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        if (BaseRequester.sStethoLogger != null) {
            BaseRequester.sStethoLogger.preConnection(connection, parameters != null ? parameters : url);
        }
        try {
            // Закидывает запрос
            connection.connect();
            if (parameters != null) {
                final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                try {
                    // writeBytes keeps only the low byte of each char, so any non-ASCII text must
                    // already be percent-encoded when it reaches this method.
                    wr.writeBytes(parameters);
                    wr.flush();
                } finally {
                    wr.close();
                }
            }
            // The response body is read only on HTTP 200 and is handed to IoUtils.readFake. Other
            // status codes raise no error and return nothing to the caller.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = connection.getInputStream();
                IoUtils.readFake(inputStream, true);
            }
            // The post-connection hook runs only when no exception occurred above.
            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.postConnection(connection);
            }
        } finally {
            // Disconnects in finally, so the connection is released even if the connect, write or
            // read step throws.
            connection.disconnect();
        }
    }
}
