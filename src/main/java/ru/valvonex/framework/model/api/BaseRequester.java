/*
 * Static HTTP client for a JSON mobile API that handles app version checks, user login,
 * registration and session handling, collections and their content, support reports, device logs
 * and device binding. Each request starts as a RequestBuilder seeded with RequestParamSetter
 * instances, which add the app version, session and A/B bucket parameters. The request then goes
 * out as a GET or POST over HttpURLConnection, and the reply is read as an envelope with a
 * "result" and an "error" member. Failed envelopes go to the MapiErrorChecker held in the shared
 * static sChecker, and an ErrorListener hears about non-200 HTTP codes. Results can be cached in
 * an ICache under a key made of the URL plus the built parameters. Collection lists load on the
 * COLLECTIONS_WORKER thread pool and report through a CollectionLoadedListener.
 */
package ru.valvonex.framework.model.api;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPOutputStream;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.gcm.GcmHelper;
import ru.valvonex.framework.media.PlayerError;
import ru.valvonex.framework.media.abtests.AbTestsManager;
import ru.valvonex.framework.media.drm.UrlBindError;
import ru.valvonex.framework.model.AppLog;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.ICache;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.VerimatrixRegistratorPOW;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.CollectionInfo;
import ru.valvonex.framework.model.value.Properties;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.model.value.VerimatrixChallenge;
import ru.valvonex.framework.model.value.VerimatrixToken;
import ru.valvonex.framework.model.value.VerimatrixUser;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.WatchHistory;
import ru.valvonex.framework.model.value.WhoAmI;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.FieldsParameterBuilder;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.Merge;
import ru.valvonex.framework.utils.VcasErrorHelper;
import ru.valvonex.framework.utils.VerimatrixUtils;

/**
 * Holds only static members, so every caller shares the error checker, the global parameter
 * setter, the connection logger hook and the collections thread pool.
 */
@SuppressWarnings("deprecation")
public class BaseRequester {
    public static final String LOG_TAG_AUTH = "Auth";
    public static final String LOG_TAG_INFO_URL = "Log info url:";
    public static final String LOG_TAG_POST_CODE = "post code ";
    public static final String LOG_TAG_RESPONSE = "Response: ";
    public static final String LOG_TAG_RESULT = "Result: ";
    public static final String LOG_TAG_TOKEN = "token:";

    public static final int EMULATE_MERGE_ERROR_TIME = 2 * 1000;  //2s

    // ------------------ Bases URLs --------------------

    public static final String BASE_API_URL = "https://api.valvonex.ru/mobileapi/";
    /**
     * Billing endpoints sit under their own sub-path of the base URL; every URL constant below is
     * built by plain string concatenation when the class loads.
     */
    public static final String BASE_BILLING_URL = BASE_API_URL + "billing/v1/";

    // ------------------ Full URLs --------------------

    public static final String URL_APP_VERSION_INFO = BASE_API_URL + "appversioninfo/v5/";

    public static final String URL_REGISTER_VERIMATRIX_CHALLENGE = BASE_API_URL + "user/register/verimatrix/challenge/v5/";
    public static final String URL_MERGE_VERIMATRIX = BASE_API_URL + "user/merge/verimatrix/v5/";

    public static final String URL_USER_REGISTER_DEVID_V5 = BASE_API_URL + "user/register/devid/v5/";
    public static final String URL_USER_INFO = BASE_API_URL + "user/info/v5/";
    public static final String URL_USER_INFO_SAVE = BASE_API_URL + "user/info/v5/";
    public static final String URL_SEND_WATCH_HISTORY = BASE_API_URL + "watchhistory/v5/";
    public static final String URL_MERGE = BASE_API_URL + "user/merge/v5/";
    public static final String URL_REFRESH_SESSION = BASE_API_URL + "user/session/refresh/v5/";
    public static final String URL_COLLECTION_CATALOG = BASE_API_URL + "collection/catalog/v5/";
    public static final String URL_COLLECTIONS = BASE_API_URL + "collections/v5/";
    /**
     * Not an endpoint but a suffix for a cache key: getCollections stores collections whose first
     * page is already loaded under the URL plus this suffix, apart from the raw list cached under
     * URL_COLLECTIONS alone.
     */
    private static final String URL_COLLECTIONS_SALT = "url_collections_salt";
    public static final String URL_COLLECTIONINFO = BASE_API_URL + "collectioninfo/v5/";
    public static final String URL_REGISTER_PHONE = BASE_API_URL + "user/register/phone/v5/";
    public static final String URL_LOGIN = BASE_API_URL + "user/login/ivi/v5/";
    public static final String URL_LOGIN_TWITTER = BASE_API_URL + "user/login/twitter/v5/";
    public static final String URL_LOGIN_VKONTAKTE = BASE_API_URL + "user/login/vkontakte/v5/";
    public static final String URL_LOGIN_GOOGLE_PLUS = BASE_API_URL + "user/login/googleplus/v5/";
    public static final String URL_LOGIN_PHONE = BASE_API_URL + "user/login/phone/v5/";
    public static final String URL_LOGIN_FACEBOOK = BASE_API_URL + "user/login/facebook/v5/";

    public static final String URL_LOGIN_BY_VERIMATRIX = BASE_API_URL + "user/login/verimatrix/v5/";

    public static final String URL_USER_IS_PERSONALIZABLE = BASE_API_URL + "user/is_personalizable/";

    public static final String URL_CHECK_WHOAMI = BASE_API_URL + "geocheck/whoami/v6/";

    public static final String URL_SUPPORT = BASE_API_URL + "support/v5/";

    public static final String URL_LOG_DEVICE_PROBLEM = BASE_API_URL + "log/device/problem/v5/";

    public static final String URL_VCAS_BIND = BASE_API_URL + "device/vcas/bind/v5/";

    public static final String URL_BILLING_ADD_USER_ACCOUNT = BASE_BILLING_URL + "psaccounts";
    public static final String URL_BILLING_DEACTIVATE_PS_ACCOUNT = BASE_BILLING_URL + "psaccounts/deactivate";
    public static final String URL_BILLING_CERTIFICATE_ACTIVATE = BASE_BILLING_URL + "certificate/activate";
    public static final String URL_BILLING_CREDIT_STATUS = BASE_BILLING_URL + "credit/status";
    public static final String URL_BILLING_PURCHASE = BASE_BILLING_URL + "purchase";
    public static final String URL_BILLING_PREORDER_CANCEL = BASE_BILLING_URL + "preorder/cancel";
    public static final String URL_BILLING_AUTOPROLONG_CANCEL = BASE_BILLING_URL + "purchase/autoprolong/cancel";
    public static final String URL_BILLING_CONTENT_OPTIONS = BASE_BILLING_URL + "purchase/content/options/";
    public static final String URL_BILLING_SUBSCRIPTION_OPTIONS = BASE_BILLING_URL + "purchase/options/";
    public static final String URL_BILLING_BALANCE = BASE_BILLING_URL + "balance";
    public static final String URL_BILLING_BALANCE_OPTIONS = BASE_BILLING_URL + "balance/options/";
    public static final String URL_BILLING_USER_ACCOUNTS = BASE_BILLING_URL + "psaccounts/";
    public static final String URL_BILLING_USER_PURCHASES = BASE_BILLING_URL + "purchases/";
    public static final String URL_BILLING_USER_DISCOUNTS = BASE_BILLING_URL + "discounts/";


    // ------------------ Parameter keys --------------------

    // errors
    public static final String ERROR = "error";
    public static final String ERROR_CODE = "code";
    public static final String ERROR_MESSAGE = "message";

    public static final String RESULT = "result";
    public static final String OK = "ok";

    public static final String PROPERTIES = "properties";

    public static final String PARAM_ID = "id";

    public static final String PARAM_UID = "uid";

    public static final String PARAM_USER_AGENT = "User-Agent";
    public static final String PARAM_CONTENT_LANGUAGE = "Content-Language";
    public static final String PARAM_CONTENT_ENCODING = "Content-Encoding";
    public static final String PARAM_COOKIE = "Cookie";
    public static final String PARAM_REFERER = "Referer";

    public static final String PARAM_APP_VERSION = "app_version";
    public static final String PARAM_DEVICE = "device";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_SESSION = "session";
    public static final String PARAM_RIGHTSESSION = "rightsession";
    public static final String PARAM_DEVICE_ID = "device_id";
    public static final String PARAM_PUSH_TOKEN = "push_token";
    public static final String PARAM_FIRSTNAME = "firstname";
    public static final String PARAM_LANG = "lang";
    public static final String PARAM_SUBSCRIPED = "subscribed";
    public static final String PARAM_TZ = "tz";
    public static final String PARAM_VERIMATRIX = "verimatrix";
    public static final String PARAM_FIELDS = "fields";
    public static final String PARAM_USER_AB_BUCKET = "user_ab_bucket";

    public static final String PARAM_VERIMATRIX_ID = "verimatrix_id";
    public static final String PARAM_SEED = "seed";
    public static final String PARAM_SIZE = "size";
    public static final String PARAM_COUNT = "count";
    public static final String PARAM_VALID_THRU = "valid_thru";
    public static final String PARAM_SIGN = "sign";
    public static final String PARAM_COLLISIONS = "collisions";
    public static final String PARAM_XORED = "xored";

    public static final String PARAM_LOCATION = "Location";

    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_CODE = "code";
    public static final String PHONE_CODE = "phone_code";
    public static final String PARAM_PASSWORD = "password";

    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String ACCESS_TOKEN_SECRET = "access_token_secret";

    public static final String PARAM_NAME = "name";
    public static final String PARAM_SUBJECT = "subject";
    public static final String PARAM_BODY = "body";

    public static final String PARAM_LOG = "log";

    public static final String PARAM_CONNECTION = "Connection";

    public static final String PARAM_FROM = "from";
    public static final String PARAM_TO = "to";

    public static final String PARAM_SORT = "sort";

    public static final String PARAM_GENRE = "genre";
    public static final String PARAM_CONT_GENRE = "cont_genre";
    public static final String PARAM_CONT_CATEGORY = "cont_category";
    public static final String PARAM_PAID_TYPE = "paid_type";
    public static final String PARAM_SUBSITE_ID = "subsite_id";
    public static final String PARAM_TYPE = "type";

    public static final String PARAM_CONTENT_TYPE = "Content-Type";
    public static final String PARAM_SEASON = "season";
    public static final String PARAM_SCENARIO = "scenario";

    public static final String PARAM_GMT_OFFSET = "gmt_offset";

    public static final String KEEP_ALIVE = "Keep-Alive";
    /**
     * Ten-second connect and read limits for GET requests; requestPost uses only the read limit
     * and takes its connect limit from the caller.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 10 * 1000;
    private static final int CONNECTION_READ_TIMEOUT_MILLIS = 10 * 1000;

    public static final String RESPONSE_SERVER_DOES_NOT_RESPOND = "Server does not respond";

    public static final String CHARSET_NAME_UTF_8 = "UTF-8";

    public static final String APPLICATION_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";
    public static final String APPLICATION_JSON = "application/json";

    public static final String CONTENT_ENCODING_GZIP = "gzip";


    public static final String SUBJECT_IVI = "Ivi";
    public static final String CONTENT_LANG_RU_RU = "ru-RU";

    public static final String PROTOCOL_SSL = "PROTOCOL_SSL";

    /**
     * Five minutes (5 * 60 * 1000 = 300000 ms), passed to the cache as the time-to-live for
     * collection lists and for collection catalog pages.
     */
    private static final long COLLECTIONS_CACHE_TIME = 5 * 60 * 1000;
    private static final long COLLECTION_CATALOG_CACHE_TIME = 5 * 60 * 1000;

    public static final String LOG_TAG_URL = "Url: ";
    public static final int BUFFER_SIZE = 8192;

    /**
     * Maps a ContentPaidType ordinal to the wire value sent as paid_type. The keys are computed
     * from ordinal() when the class loads, so reordering the enum constants keeps the mapping
     * right.
     */
    protected static final SparseArray<String> PARAMS_PAID_TYPE = new SparseArray<String>() {{
        put(ContentPaidType.AVOD.ordinal(), "AVOD");
        put(ContentPaidType.SVOD.ordinal(), "SVOD");
        put(ContentPaidType.TVOD.ordinal(), "TVOD");
        put(ContentPaidType.EST.ordinal(), "EST");
    }};

    /**
     * Adds one paid_type entry per given type, so two types put the same key twice and
     * RequestBuilder decides how repeated keys are encoded. A null or empty array adds nothing.
     */
    public static void setPaidTypes(RequestBuilder builder, ContentPaidType... contentPaidTypes) {
        if (!ArrayUtils.isEmpty(contentPaidTypes)) {
            for (ContentPaidType contentPaidType : contentPaidTypes) {
                // Every ContentPaidType used here needs an entry in PARAMS_PAID_TYPE, because the
                // lookup result is dereferenced before the assertion can check it.
                final String param = PARAMS_PAID_TYPE.get(contentPaidType.ordinal());
                Assert.assertFalse(param.isEmpty());

                builder.putParam(PARAM_PAID_TYPE, param);
            }
        }
    }

    /**
     * Returns the "error" member as an object, or null when the root is null, has no error key, or
     * holds JSON null there.
     */
    public static JSONObject getErrorObject(JSONObject jsonObject) {
        return (jsonObject == null || jsonObject.isNull(ERROR)) ? null : jsonObject.optJSONObject(ERROR);
    }

    /**
     * Reads "code" from an error object and falls back to -1, the NO_ERROR code, when the object
     * is null or has no usable integer code.
     */
    public static int getResponseErrorCode(JSONObject jsonObject) {
        return jsonObject != null ? jsonObject.optInt(ERROR_CODE, -1) : -1;
    }

    /**
     * Returns the error "message" text; optString gives an empty string when the key is absent,
     * and null comes back only for a null object.
     */
    public static String getMapiErrorMessage(JSONObject jsonObject) {
        return jsonObject != null ? jsonObject.optString(ERROR_MESSAGE) : null;
    }

    /**
     * Code-to-enum lookup table built lazily; the field is volatile so the double-checked locking
     * in getMapiError publishes a fully filled table to other threads.
     */
    private static volatile SparseArray<MapiError> MAPI_ERRORS;
    private static final Object MAPI_ERRORS_LOCK = new Object();

    /**
     * Maps a server error code to its MapiError constant. For example, 1411 gives
     * CERTIFICATE_IS_ALREADY_USED and -1 gives NO_ERROR, while a code with no constant, such as
     * 9999, gives ERROR_UNKNOWN.
     */
    public static MapiError getMapiError(int errorCode) {
        // The first check skips the lock once the table exists. The second check, inside the lock,
        // stops two threads that both saw null from building the table twice.
        if (MAPI_ERRORS == null) {
            synchronized (MAPI_ERRORS_LOCK) {
                if (MAPI_ERRORS == null) {
                    MAPI_ERRORS = new SparseArray<MapiError>();
                    for (final MapiError mapiError : MapiError.values()) {
                        MAPI_ERRORS.put(mapiError.ErrorCode, mapiError);
                    }
                }
            }
        }
        // Each constant's code goes in as its key, so two constants sharing a code would leave
        // only the later one findable.
        return MAPI_ERRORS.get(errorCode, MapiError.ERROR_UNKNOWN);
    }

    /**
     * Error kinds the API can return, each tied to its numeric code. Negative codes are
     * client-side states rather than server codes: -1 means no error, -2 means an unrecognized
     * code and -3 means a non-200 HTTP reply.
     */
    public enum MapiError {
        NO_ERROR(-1) {
            @Override
            public void onError(JSONObject errorObject, String url) {
                L.d(name() + " " + url + " " + errorObject);
            }
        },

        /**
         * Passed to ErrorListener by requestPost and requestGetStrings when the HTTP status is not
         * 200, with the status code as the string argument.
         */
        SERVER_RESPONSE_ERROR(-3),

        /**
         * Fallback returned by getMapiError for any code missing from this enum.
         */
        ERROR_UNKNOWN(-2),

        /**
         * Внутренняя ошибка
         */
        AUTH_UNHANDLED_ERROR(100),

        /**
         * Такого пользователя не существует
         */

        USER_NOT_FOUND(107),
        /**
         * Пользователь не подтвердил адрес электронной почты после регистрации через email
         */
        EMAIL_UNCONFIRMED(109),
        /**
         * Неправильное имя пользователя и/или пароль.
         */
        INCORRECT_LOGIN_OR_PASSWORD(112),
        /**
         * Ошибка аутентификации токена.
         */
        VERIMATRIX_AUTH_FAILED(113),
        /**
         * Ошибка аутентификации через соцсеть.
         */
        SOCIAL_AUTH_FAILED(114),
        /**
         * Session is unknown; expired; etc.
         */
        SESSION_ERROR(118) {
            // Session failures log at error level, where most constants log at debug level through
            // the default onError.
            @Override
            public void onError(JSONObject errorObject, String url) {
                L.e(name() + " " + url + " " + errorObject);
            }
        },

        /**
         * Error for the case when SMS have been already sent many times to the same phone
         * during the defined time interval.
         */
        SMS_RATE_LIMIT_EXCEEDED(122),

        ALREADY_IN_QUEUE(308),

        ALREADY_REMOVED_FROM_QUEUE(309),

        /**
         * приложение недоступно в этом регионе.
         */
        APP_UNAVAILABLE_FOR_THIS_REGION(333),

        /**
         * Invalid-argument replies also log at error level, like SESSION_ERROR.
         */
        ARG_IS_INVALID(400) {
            @Override
            public void onError(JSONObject errorObject, String url) {
                L.e(name() + " " + url + " " + errorObject);
            }
        },

        /* billing errors start from there (and here) */

        PROFIT_ERROR(1200),

        PROFIT_PAGE_NOT_FOUND(1204),

        OBJECT_FOR_ID_NOT_FOUND(1220),
        /**
         * Тип оплаты не поддерживает операцию без использования банковской карты
         */
        OPERATION_REQUIRES_BANK_CARD(1221),
        /**
         * Не удалось активировать код сертификата, т.к. он не найден или уже использован
         */
        UNABLE_TO_ACTIVATE_CERTIFICATE(1222),

        /* there begin new billing errors */

        TRY_LATER(1405),

        ETERNAL_ERROR(1410),
        /**
         * Нельзя активировать сертификат, т.к. он уже был использован
         */
        CERTIFICATE_IS_ALREADY_USED(1411),
        /**
         * Нельзы активировать сертификат, т.к. срок его действия истек
         */
        CERTIFICATE_IS_EXPIRED(1412),
        /**
         * Нельзы обновить данные о покупке, т.к. среди сертификатов, которые использовали при, есть такой, который не позволяет сохранить следы использования
         */
        DISCOUNT_SEPARATE_FROM_PURCHASE(1413),
        /**
         * Попытка купить контент, который уже есть в коллекции пользователя
         */
        USER_ALREADY_OWNS(1414),
        /**
         * Сертификат заведен на свой лицевой счет. Его нельзя активировать, но можно использовать
         */
        CERTIFICATE_CANNOT_BE_ACTIVATED(1415),
        /**
         * Ранее уже выдавалась такая скидка данным пользователем
         */
        USER_ALREADY_OWNS_DISCOUNT(1416),
        /**
         * Скидка еще не настала
         */
        DISCOUNT_NOT_STATED_YET(1417),
        /**
         * Операция запрещена
         */
        ALREADY_DENIED(1418),

        NOT_ALLOWED_ERROR(4500),
        ;

        /**
         * Default reaction to an error of this kind: a debug log of the constant name, the request
         * URL and the error object. Constants with a body override it.
         */
        public void onError(JSONObject errorObject, String url) {
            L.d(name() + " " + url + " " + errorObject);
        }

        /**
         * Numeric code as it appears in the error object's "code" field; getMapiError indexes on
         * it.
         */
        public final int ErrorCode;

        public static final int NO_ERROR_CODE = -1;

        /**
         * Constants built without an argument would get the NO_ERROR code of -1.
         */
        MapiError() {
            this(-1);
        }

        MapiError(int errorCode) {
            ErrorCode = errorCode;
        }
    }

    /**
     * Callback for request failures. The request methods here call it with SERVER_RESPONSE_ERROR
     * and the HTTP status code as text; an installed MapiErrorChecker may call it with other
     * kinds.
     */
    public interface ErrorListener {
        void onError(MapiError errorType, String resultString);
    }

    /**
     * Shorthand for checking a response with no listener attached.
     */
    public static void checkErrors(JSONObject jsonObject, String url) {
        checkErrors(jsonObject, url, null);
    }

    /**
     * Global handler for API error envelopes. While it is null, checkErrors does nothing, so error
     * replies are dropped without a report.
     */
    public static MapiErrorChecker sChecker = null;
    /**
     * Parking slot for sChecker while device login runs with error checking switched off; see
     * disableMapiErrorsChecker.
     */
    private static MapiErrorChecker sTempChecker = null;

    /**
     * Hands the response to the installed checker. The checker, not this method, decides whether
     * an error is present and what to do about it.
     */
    public static void checkErrors(JSONObject jsonObject, String url, ErrorListener errorListener) {
        if (sChecker != null) {
            sChecker.check(jsonObject, url, errorListener);
        }
    }

    /**
     * Pluggable policy that reads a response's error member and reacts, for example by notifying
     * the listener.
     */
    public interface MapiErrorChecker {
        void check(JSONObject jsonObject, String url, ErrorListener errorListener);
    }

    /**
     * Cache key: the endpoint URL followed by the built parameter string, so each distinct
     * parameter set gets its own cache entry.
     */
    protected static String getCachedUrl(String url, RequestBuilder builder) {
        return url + builder.build();
    }

    /**
     * Typed cache read. The Boolean in the pair counts as a staleness flag: a stale entry comes
     * back only when returnExpired is true, and otherwise the caller gets null as if nothing were
     * cached.
     */
    public static <T> T getDataFromCache(String url, RequestBuilder builder, long ttl, ICache cache, Class<T> clazz,
                                         boolean returnExpired) throws JSONException {
        Pair<T, Boolean> obj = getDataFromCache(url, builder, ttl, cache, clazz);
        return (obj == null || (!returnExpired && obj.second)) ? null : obj.first;
    }

    /**
     * Passes the TTL to the cache, which reports through the pair's second value whether the entry
     * is older than ttl.
     */
    public static <T> Pair<T, Boolean> getDataFromCache(String url, RequestBuilder builder, long ttl, ICache cache, Class<T> clazz) {
        return cache.getObject(getCachedUrl(url, builder), ttl, clazz);
    }

    /**
     * String variant of the staleness-filtered cache read, using the given TTL.
     */
    protected static String getStringFromCache(String url, RequestBuilder builder, long cacheTTL, ICache cache, boolean returnExpired) throws UnsupportedEncodingException {
        Pair<String, Boolean> obj = getDataFromCache(url, builder, cacheTTL, cache);
        return (obj == null || (!returnExpired && obj.second)) ? null : obj.first;
    }

    /**
     * Raw string cache read under the URL-plus-parameters key; the filtering by returnExpired
     * happens in the caller.
     */
    private static Pair<String, Boolean> getDataFromCache(String url, RequestBuilder builder, long cacheTTL, ICache cache) {
        return cache.getObject(getCachedUrl(url, builder), cacheTTL, String.class);
    }

    /**
     * String read without a TTL, so the cache applies its own default rule for the staleness flag.
     */
    protected static String getStringFromCache(String url, RequestBuilder builder, ICache cache, boolean returnExpired) throws UnsupportedEncodingException {
        Pair<String, Boolean> stringFromCache = getStringFromCache(url, builder, cache);
        return (stringFromCache == null || (!returnExpired && stringFromCache.second)) ? null : stringFromCache.first;
    }

    /**
     * Reads a string entry through the cache overload without a TTL.
     */
    private static Pair<String, Boolean> getStringFromCache(String url, RequestBuilder builder, ICache cache) {
        return cache.getObject(getCachedUrl(url, builder), String.class);
    }

    /**
     * Array read without a TTL; the stale entry is dropped unless returnExpired is true.
     */
    public static <T> T[] getDataArrayFromCache(String url, RequestBuilder builder, ICache cache, Class<T> clazz,
                                                boolean returnExpired) throws JSONException {
        Pair<T[], Boolean> dataArrayFromCache = getDataArrayFromCache(url, builder, cache, clazz);
        return (dataArrayFromCache == null || (!returnExpired && dataArrayFromCache.second)) ? null : dataArrayFromCache.first;
    }

    /**
     * Array read without a TTL; the pair's second value is the cache's staleness flag.
     */
    public static <T> Pair<T[], Boolean> getDataArrayFromCache(String url, RequestBuilder builder, ICache cache, Class<T> clazz) {
        return cache.getObjectArray(getCachedUrl(url, builder), clazz);
    }

    /**
     * Array read with an explicit TTL. getCollections and getCollectionContent call it with
     * returnExpired false, so a stale entry triggers a fresh network request.
     */
    public static <T> T[] getDataArrayFromCache(String url, RequestBuilder builder, long cacheTTL, ICache cache, Class<T> clazz,
                                                boolean returnExpired) throws JSONException {
        Pair<T[], Boolean> dataArrayFromCache = getDataArrayFromCache(url, builder, cacheTTL, cache, clazz);
        return (dataArrayFromCache == null || (!returnExpired && dataArrayFromCache.second)) ? null : dataArrayFromCache.first;
    }

    public static <T> Pair<T[], Boolean> getDataArrayFromCache(String url, RequestBuilder builder, long cacheTTL, ICache cache, Class<T> clazz) {
        return cache.getObjectArray(getCachedUrl(url, builder), cacheTTL, clazz);
    }

    /**
     * Stores one object under the same key the typed readers use, so a read with an equal builder
     * finds it.
     */
    public static <T> void saveDataToCache(String url, RequestBuilder builder, T object, ICache cache) throws JSONException, UnsupportedEncodingException {
        saveObjectToCache(url, builder, cache, object);
    }

    protected static void saveObjectToCache(String url, RequestBuilder builder, ICache cache, Object object) throws UnsupportedEncodingException {
        cache.saveObject(getCachedUrl(url, builder), object);
    }

    /**
     * Array store with no array marker; the cache receives null for the marker.
     */
    public static <T> void saveDataArrayToCache(String url, RequestBuilder builder, T[] array, ICache cache) throws UnsupportedEncodingException {
        saveDataArrayToCache(url, null, builder, array, cache);
    }

    /**
     * Stores an array with an optional marker that the cache stores next to the entry.
     */
    public static <T> void saveDataArrayToCache(String url, String arrayMarker, RequestBuilder builder, T[] array, ICache cache) {
        cache.saveObject(getCachedUrl(url, builder), arrayMarker, array);
    }

    /**
     * Default setter that always adds app_version and then lets sGlobalCustomSetter, if one is
     * installed, add its own parameters. Every builder seeded with this setter therefore also gets
     * the global parameters.
     */
    public static class AppVersionSetter implements RequestParamSetter {
        private final int mAppVersion;

        public AppVersionSetter(int appVersion) {
            this.mAppVersion = appVersion;
        }

        @Override
        public void setParam(RequestBuilder builder) {
            builder.putParam(PARAM_APP_VERSION, mAppVersion);
            // Reads the volatile field once per call, so installing or clearing the global setter
            // takes effect on the next request built.
            if (sGlobalCustomSetter != null) {
                sGlobalCustomSetter.setParam(builder);
            }
        }
    }

    /**
     * Asks for version information for this app build, device and uid; returns null when the reply
     * has no result object.
     */
    public static VersionInfo getVersionInfo(int appVersion, String device, String uid) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_DEVICE, device);
        builder.putParam(PARAM_UID, uid);

        // requestObject has already sent the reply to the error checker when the result member is
        // missing.
        JSONObject result = getResponseResult(requestObject(URL_APP_VERSION_INFO, builder));
        return (result != null) ? new VersionInfo(result) : null;
    }

    /**
     * Installs the global error checker; null turns error reporting off for all later requests.
     */
    public static void setSessionChecker(MapiErrorChecker checker) {
        sChecker = checker;
    }

    /**
     * Loads one collection's metadata by id, asking the server only for the fields CollectionInfo
     * declares. The cache argument is not read here, so every call goes to the network.
     */
    public static CollectionInfo getCollectionInfo(int appVersion, int collectionId, ICache cache) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_ID, collectionId);
        builder.putParam(PARAM_FIELDS, FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));

        // Uses the retrying GET. A non-200 reply gives an empty string, which the JSONObject
        // constructor rejects with a JSONException.
        final JSONObject root = new JSONObject(requestGetString(URL_COLLECTIONINFO, builder));
        // An "error" member that is present and not null wins even if a result is also present:
        // the error is reported and null is returned.
        if (root.has(ERROR) && !root.isNull(ERROR)) {
            checkErrors(root, URL_COLLECTIONINFO);
            return null;
        }

        // A missing result object is passed on as null to Jsoner.read.
        return Jsoner.read(root.optJSONObject(RESULT), CollectionInfo.class);
    }

    /**
     * Unfiltered variant: no scenario, sort, category, genre or paid types, no listener, and
     * pageSize 0, so no content pages are loaded.
     */
    public static CollectionInfo[] getCollections(int appVersion, int emptyPagesCount, int enoughPagesCount, ICache cache) throws IOException, JSONException {
        return getCollections(appVersion, emptyPagesCount, enoughPagesCount, null, null, -1, null, cache);
    }

    /**
     * Filtered variant with no genre, no listener and pageSize 0, which only fetches and caches
     * the collection list in the background.
     */
    public static CollectionInfo[] getCollections(int appVersion, int emptyPagesCount, int enoughPagesCount, String scenario, String sort,
                                                  int subcategoryId, ContentPaidType[] contentPaidTypes, ICache cache) throws IOException, JSONException {
        return getCollections(appVersion, emptyPagesCount, enoughPagesCount, scenario, sort, subcategoryId, -1, contentPaidTypes, cache, null, 0);
    }

    /**
     * Если pageSize > 0, то метод также запускает подгрузку первой страницы контента
     * для каждой из коллекций, причем слушатель коллбечится после загрузки каждой коллекции.
     */
    public static CollectionInfo[] getCollections(final int appVersion, int emptyPagesCount,
                                                  int enoughPagesCount, final String scenario,
                                                  String sort, int subcategoryId, final int genreId,
                                                  final ContentPaidType[] contentPaidTypes, final ICache cache,
                                                  final CollectionLoadedListener collectionLoadedListener,
                                                  final int pageSize) throws IOException, JSONException {
        // The same builder serves as the network request and as both cache keys, so every filter
        // below also decides which cache entry is used.
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_FROM, emptyPagesCount);
        builder.putParam(PARAM_TO, enoughPagesCount);
        setPaidTypes(builder, contentPaidTypes);
        if (!TextUtils.isEmpty(scenario)) {
            builder.putParam(PARAM_SCENARIO, scenario);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.putParam(PARAM_SORT, sort);
        }
        // -1 means "no category"; any other id, 0 included, is sent as cont_category.
        if (subcategoryId != -1) {
            builder.putParam(PARAM_CONT_CATEGORY, subcategoryId);
        }
        if (genreId != -1) {
            builder.putParam(PARAM_CONT_GENRE, genreId);
        }
        builder.putParam(PARAM_FIELDS, FieldsParameterBuilder.getFieldsParameter(CollectionInfo.class));

        // Key for the fully prepared list, i.e. collections whose first content page has already
        // been loaded.
        final String cacheUrlKey = getCachedUrl(URL_COLLECTIONS + URL_COLLECTIONS_SALT, builder);
        // A cached value comes back even when it is stale; the pair's second value says whether a
        // background refresh is needed.
        final Pair<CollectionInfo[], Boolean> collectionsFromCache = cache.getObjectArray(cacheUrlKey, COLLECTIONS_CACHE_TIME, CollectionInfo.class);
        // The listener replay runs only when a listener exists and the cached array is not empty.
        // It runs on the caller's thread, before any background work starts.
        if (collectionsFromCache != null && !ArrayUtils.isEmpty(collectionsFromCache.first) &&
                collectionLoadedListener != null) {
            for (CollectionInfo collectionInfo : collectionsFromCache.first) {
                // When the listener returns false the cached array is returned at once and no
                // background refresh is scheduled, even for a stale entry.
                if (!collectionLoadedListener.proceedOnCollectionLoaded(collectionInfo)) {
                    return collectionsFromCache.first;
                }
            }
            // The listener may be called twice in one call: first here with a stale cached list,
            // then again from the worker after the refresh.
            collectionLoadedListener.onAllCollectionsLoaded(collectionsFromCache.first);
        }

        // Refreshes when nothing was cached or the cached entry is stale; a fresh hit returns with
        // no network work.
        if (collectionsFromCache == null || collectionsFromCache.second) {
            // The work runs on COLLECTIONS_WORKER, so this method returns before it finishes;
            // results of the refresh reach the caller only through the listener and the cache.
            COLLECTIONS_WORKER.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    CollectionInfo[] collections;
                    // First tries the raw list under the unsalted key, accepting only a fresh
                    // entry, so the list is refetched at most once per TTL even when the prepared
                    // list has to be rebuilt.
                    collections = getDataArrayFromCache(URL_COLLECTIONS,
                            builder, COLLECTIONS_CACHE_TIME, cache, CollectionInfo.class, false);

                    if (ArrayUtils.isEmpty(collections)) {
                        // An empty or missing result gives an empty array, which is not cached, so
                        // the next call asks the server again.
                        collections = requestTypedArray(URL_COLLECTIONS, builder, CollectionInfo.class);
                        if (!ArrayUtils.isEmpty(collections)) {
                            saveDataArrayToCache(URL_COLLECTIONS, builder, collections, cache);
                        }
                    }
                    // Content pages load only when pageSize is positive; with pageSize 0 the raw
                    // list is passed to the listener unchanged.
                    if (!ArrayUtils.isEmpty(collections) && pageSize > 0) {
                        @SuppressWarnings("unchecked")
                        Future<CollectionInfo>[] futures = new Future[collections.length];
                        for (int i = 0; i < collections.length; i++) {
                            final CollectionInfo collectionInfo = collections[i];
                            // Copies this request's filters into each collection because
                            // loadCollectionPage reads its filters from the CollectionInfo, not
                            // from the builder. The sort is fixed to relevance here whatever sort
                            // the caller passed.
                            collectionInfo.Scenario = scenario;
                            collectionInfo.Genre = genreId;
                            collectionInfo.PaidTypes = contentPaidTypes;
                            collectionInfo.Sort = "relevance";
                            collectionInfo.PageSize = pageSize;
                            // Pages load in parallel. Submitting to the same pool the outer task
                            // runs on is possible because a cached thread pool starts a new thread
                            // when all its threads are busy.
                            futures[i] = COLLECTIONS_WORKER.submit(new Callable<CollectionInfo>() {
                                @Override
                                public CollectionInfo call() throws Exception {
                                    loadCollectionPage(collectionInfo, 0, appVersion, cache);
                                    return collectionInfo;
                                }
                            });
                        }
                        // Futures are awaited in list order, so the listener sees collections in
                        // server order, not in finishing order. A failed page load surfaces from
                        // get() as an ExecutionException and ends the task.
                        for (Future<CollectionInfo> collectionInfoFuture : futures) {
                            final CollectionInfo collectionInfo = collectionInfoFuture.get();
                            // Stopping here skips both the prepared-list cache write and
                            // onAllCollectionsLoaded.
                            if(collectionLoadedListener != null && !collectionLoadedListener.proceedOnCollectionLoaded(collectionInfo)){
                                return null;
                            }
                        }
                        // Only a complete pass with content loaded updates the salted entry that
                        // later calls read on their fast path.
                        saveDataArrayToCache(URL_COLLECTIONS + URL_COLLECTIONS_SALT, builder, collections, cache);
                    }

                    // Also called when the list came back empty or pageSize was 0, in which case
                    // the listener receives the raw array.
                    if (collectionLoadedListener != null) {
                        collectionLoadedListener.onAllCollectionsLoaded(collections);
                    }
                    return null;
                }
            });
        }

        // Returns the cached, possibly stale, prepared list or null; it never returns the result
        // of the background refresh.
        return collectionsFromCache != null ? collectionsFromCache.first : null;
    }

    /**
     * Loads page number index (zero-based) of a collection's content and appends it. For PageSize
     * 20 and index 2 it requests items 40 through 59.
     */
    public static void loadCollectionPage(CollectionInfo collectionInfo, int index, int appVersion,
                                          ICache cache) throws IOException, JSONException {
        // Skips the load if a load is running or the page was already loaded or requested. Page 0
        // therefore loads only while both LastLoadedPage and LoadingPage are below 0.
        if (!collectionInfo.IsLoading && collectionInfo.LastLoadedPage < index && collectionInfo.LoadingPage < index) {
            // from and to are inclusive positions, so the last item is from + PageSize - 1.
            final int from = index * collectionInfo.PageSize;
            final int to = from + collectionInfo.PageSize - 1;
            final ShortContentInfo[] content = getCollectionContent(appVersion, collectionInfo.id,
                    from, to, collectionInfo.Scenario, collectionInfo.Sort, collectionInfo.Genre, collectionInfo.PaidTypes, cache);
            // Content is appended before LastLoadedPage moves forward; if the request throws, the
            // counter stays put and the same page can be tried again. This method does not set
            // IsLoading or LoadingPage.
            collectionInfo.addContent(content);
            collectionInfo.LastLoadedPage = index;
        }
    }

    /**
     * Content range with no scenario, sort, genre or paid-type filter.
     */
    public static ShortContentInfo[] getCollectionContent(int appVersion,
                                                          int collectionId,
                                                          int from, int to,
                                                          ICache cache) throws IOException, JSONException {
        return getCollectionContent(appVersion, collectionId, from, to, null, null, null, cache);
    }

    public static ShortContentInfo[] getCollectionContent(int appVersion,
                                                          int collectionId,
                                                          int from, int to,
                                                          String scenario,
                                                          String sort,
                                                          ContentPaidType[] contentPaidTypes,
                                                          ICache cache) throws IOException, JSONException {
        return getCollectionContent(appVersion, collectionId, from, to, scenario, sort, -1, contentPaidTypes, cache);
    }

    /**
     * Fetches items from through to (inclusive) of one collection, served from cache when a fresh
     * entry exists. Unlike getCollections, only a positive genreId is sent, and under the genre
     * key rather than cont_genre.
     */
    public static ShortContentInfo[] getCollectionContent(int appVersion,
                                                          int collectionId,
                                                          int from, int to,
                                                          String scenario,
                                                          String sort,
                                                          int genreId,
                                                          ContentPaidType[] contentPaidTypes,
                                                          ICache cache) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_ID, collectionId);
        builder.putParam(PARAM_FROM, from);
        builder.putParam(PARAM_TO, to);
        setPaidTypes(builder, contentPaidTypes);

        if (!TextUtils.isEmpty(scenario)) {
            builder.putParam(PARAM_SCENARIO, scenario);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.putParam(PARAM_SORT, sort);
        }
        // Zero and negative genre ids both mean no genre filter.
        if (genreId > 0) {
            builder.putParam(PARAM_GENRE, genreId);
        }
        builder.putParam(PARAM_FIELDS, FieldsParameterBuilder.getFieldsParameter(ShortContentInfo.class));

        // Only a fresh cache entry counts; a stale one leads to a new request.
        ShortContentInfo[] collectionContent = getDataArrayFromCache(URL_COLLECTION_CATALOG,
                builder, COLLECTION_CATALOG_CACHE_TIME, cache, ShortContentInfo.class, false);
        // An empty cached array counts as a miss too, so empty pages are asked for again on every
        // call.
        if (collectionContent == null || collectionContent.length <= 0) {
            collectionContent = requestTypedArray(URL_COLLECTION_CATALOG, builder, ShortContentInfo.class);
            saveDataArrayToCache(URL_COLLECTION_CATALOG, builder, collectionContent, cache);
        }

        return collectionContent;
    }

    /**
     * GETs a result array and turns each element into clazz. A reply without a result gives an
     * empty array rather than null, after requestObject has reported the error.
     */
    public static <T> T[] requestTypedArray(String url, RequestBuilder builder, Class<T> clazz) throws IOException, JSONException {
        JSONObject root = requestObject(url, builder);
        // Jsoner.readArray is called with false in both branches; the empty JSONArray gives a
        // zero-length typed array.
        return hasResult(root) ? Jsoner.readArray(root.optJSONArray("result"), clazz, false) :
                Jsoner.readArray(new JSONArray(), clazz, false);
    }

    /**
     * Plain POST with no listener, cookie or compression, and a connect timeout of 0.
     */
    public static String requestPost(String url, String params, String contentType) throws IOException {
        return requestPost(url, params, contentType, null);
    }

    public static String requestPost(String url,
                                     String params,
                                     String contentType,
                                     ErrorListener errorListener) throws IOException {
        return requestPost(url, params, contentType, null, 0, false, errorListener);
    }

    public static String requestPost(String url,
                                     String params,
                                     String contentType, String cookie, int connectTimeout, boolean compress) throws IOException {
        return requestPost(url, params, contentType, cookie, connectTimeout, compress, null);
    }

    /**
     * Sends params as the POST body and returns the body of a 200 reply as text, or the
     * RESPONSE_SERVER_DOES_NOT_RESPOND sentinel for any other status. Callers that parse the reply
     * as JSON get a JSONException for the sentinel.
     */
    public static String requestPost(String url,
                                     String params,
                                     String contentType, String cookie, int connectTimeout, boolean compress,
                                     ErrorListener errorListener) throws IOException {
        final long startTime = System.currentTimeMillis();
        final HttpURLConnection httpUrlConnection = createConnection(url);
        httpUrlConnection.setRequestMethod("POST");
        httpUrlConnection.setRequestProperty(PARAM_USER_AGENT, BaseConstants.USER_AGENT);
        httpUrlConnection.setRequestProperty(PARAM_CONTENT_LANGUAGE, CONTENT_LANG_RU_RU);
        httpUrlConnection.setRequestProperty(PARAM_CONTENT_TYPE, contentType);
        // The Cookie header is set only when a non-empty cookie is given.
        if (!TextUtils.isEmpty(cookie)) {
            httpUrlConnection.setRequestProperty(PARAM_COOKIE, cookie);
        }
        httpUrlConnection.setDoOutput(true);
        httpUrlConnection.setDoInput(true);
        // A negative timeout keeps the connection default. The overloads without a timeout pass 0, which
        // HttpURLConnection treats as no connect timeout at all. The read timeout is always 10 s.
        if (connectTimeout >= 0) {
            httpUrlConnection.setConnectTimeout(connectTimeout);
        }
        httpUrlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT_MILLIS);

        L.d(LOG_TAG_URL, url);

        // With compression on, the body is gzip-encoded below and the plain-text parameter dump to
        // the log is skipped.
        if (compress) {
            httpUrlConnection.setRequestProperty(PARAM_CONTENT_ENCODING, CONTENT_ENCODING_GZIP);
        } else if (L.isLoging) {
            L.d(url, "  ", params);
            L.d(BaseUtils.unescapeJava(params));
        }

        // The logger hook sees the connection before connect(), while headers can still be
        // changed.
        if (BaseRequester.sStethoLogger != null) {
            sStethoLogger.preConnection(httpUrlConnection, params);
        }

        // Opens the connection first; getOutputStream then carries the body on the same
        // connection.
        httpUrlConnection.connect();
        OutputStream stream = httpUrlConnection.getOutputStream();
        // GZIPOutputStream wraps a buffered stream so the compressor does not write many small
        // pieces straight to the socket.
        if (compress) {
            stream = new GZIPOutputStream(new BufferedOutputStream(stream));
        }
        // getBytes() uses the platform default charset, which is UTF-8 on Android; the body must
        // already be form-encoded or JSON text.
        stream.write(params.getBytes());
        stream.flush();
        // Closing the stream matters when compressing: close() writes the gzip trailer, and
        // without it the server would get a truncated stream.
        stream.close();

        // getResponseCode waits for the server's reply and is subject to the 10-second read
        // timeout.
        final int responseCode = httpUrlConnection.getResponseCode();
        L.d(LOG_TAG_POST_CODE, responseCode);

        String result = null;
        // The body is read only for 200; for error statuses getInputStream would throw, so other
        // codes never reach it.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            InputStream in = httpUrlConnection.getInputStream();
            if (in != null) result = IoUtils.readStreamAndClose(in, CHARSET_NAME_UTF_8);
        } else {
            // The listener gets the HTTP code as text, e.g. "500", before the sentinel string is
            // returned.
            if (errorListener != null) {
                errorListener.onError(MapiError.SERVER_RESPONSE_ERROR, String.valueOf(responseCode));
            }
            result = RESPONSE_SERVER_DOES_NOT_RESPOND;
        }

        final long endTime = System.currentTimeMillis();
        final long requestTime = endTime - startTime;

        if (L.isLoging) {
            L.d(LOG_TAG_RESULT, BaseUtils.unescapeJava(result));
        }

        if (BaseRequester.sStethoLogger != null) {
            BaseRequester.sStethoLogger.postConnection(httpUrlConnection);
        }

        // Each POST is recorded in the app log whatever its status, with the start time, the
        // elapsed milliseconds and the response text or sentinel.
        final AppLog appLog = new AppLog();
        appLog.setRequestDate(startTime);
        appLog.setRequestType("mapi");
        appLog.setHttpMethod(httpUrlConnection.getRequestMethod());
        appLog.setRequestUrl(url);
        appLog.setParams(params);
        appLog.setResponseCode(responseCode);
        appLog.setResponseMessage(result);
        appLog.setResponseTime(requestTime);

        AppLogger.getInstance().log(appLog);

        return result;
    }

    /**
     * Form POST built from a RequestBuilder, with no error listener.
     */
    public static String requestPost(String url, RequestBuilder builder) throws IOException {
        return requestPost(url, builder, null);
    }

    public static String requestPost(String url, RequestBuilder builder, ErrorListener errorListener) throws IOException {
        return requestPost(url, builder.buildPost(), APPLICATION_X_WWW_FORM_URLENCODED, errorListener);
    }

    /**
     * POSTs a raw JSON string with the application/json content type.
     */
    public static String requestPostJson(String url, String json) throws IOException {
        return requestPost(url, json, APPLICATION_JSON, null);
    }

    /**
     * POSTs an already encoded form string with no listener.
     */
    public static String requestPost(String url, String params) throws IOException {
        return requestPost(url, params, APPLICATION_X_WWW_FORM_URLENCODED);
    }

    /**
     * GETs a top-level JSON array. Any non-array reply gives an empty array; a JSON object reply
     * is also sent to the error checker first.
     */
    @SuppressWarnings("unused")
    public static JSONArray requestArray(String url, RequestBuilder builder) throws IOException, JSONException {
        final String json = requestGetString(url, builder);

        JSONArray jsonArray = new JSONArray();
        if (!TextUtils.isEmpty(json)) {
            final Object object = new JSONTokener(json).nextValue();
            // JSONTokener.nextValue decides the type from the first token, so an object reply is
            // told apart from an array reply without a second parse.
            if (object instanceof JSONArray) {
                jsonArray = (JSONArray) object;
            } else if (object instanceof JSONObject) {
                checkErrors((JSONObject) object, url + builder.build());
            }
        }

        return jsonArray;
    }

    public static String requestGetString(String url, RequestBuilder builder) throws IOException {
        return requestGetStrings(url, builder, null);
    }

    /**
     * GET with one retry: if the first attempt throws for any reason, garbage collection is
     * requested and the same request is repeated; a second failure propagates to the caller.
     */
    public static String requestGetString(String url, RequestBuilder builder, ErrorListener errorListener) throws IOException {
        try {
            return requestGetStrings(url, builder, errorListener);
        } catch (Exception e) {
            // System.gc() only asks for a collection before the retry; the Java runtime may ignore
            // the request.
            System.gc();
            // пробуем еще раз
            return requestGetStrings(url, builder, errorListener);
        }
    }

    /**
     * Single GET without retry. The built parameter string is appended to url exactly as returned,
     * so it must carry its own separator. Returns the body for 200, or an empty string otherwise.
     */
    public static String requestGetStrings(String url, RequestBuilder builder,
                                           ErrorListener errorListener) throws IOException {
        final String params = builder.build();
        L.d(LOG_TAG_URL, url, params);

        final long startTime = System.currentTimeMillis();

        // The parameters travel in the URL; this connection sends no body and keeps the default
        // GET method.
        final HttpURLConnection httpUrlConnection = createConnection(url + params);
        httpUrlConnection.setRequestProperty(PARAM_USER_AGENT, BaseConstants.USER_AGENT);
        String result = null;
        // Unlike requestPost, GET uses fixed timeouts that callers cannot change.
        httpUrlConnection.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
        httpUrlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT_MILLIS);
        if (BaseRequester.sStethoLogger != null) {
            BaseRequester.sStethoLogger.preConnection(httpUrlConnection, url + params);
        }

        httpUrlConnection.connect();

        final int responseCode = httpUrlConnection.getResponseCode();

        // Logging, the app log and the post-connection hook run only for 200 replies; failed GETs
        // leave no app log entry.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            final InputStream in = httpUrlConnection.getInputStream();
            if (in != null) result = IoUtils.readStreamAndClose(in, CHARSET_NAME_UTF_8);
            final long endTime = System.currentTimeMillis();
            final long requestTime = endTime - startTime;
            L.d(LOG_TAG_RESPONSE, result);

            final AppLog appLog = new AppLog();
            appLog.setRequestDate(startTime);
            appLog.setRequestType("mapi");
            appLog.setHttpMethod(httpUrlConnection.getRequestMethod());
            appLog.setRequestUrl(url);
            appLog.setParams(params);
            appLog.setResponseCode(responseCode);
            appLog.setResponseMessage(result);
            appLog.setResponseTime(requestTime);
            AppLogger.getInstance().log(appLog);

            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.postConnection(httpUrlConnection);
            }

        } else {
            // Callers that pass no listener learn of the failure only from the empty string, which
            // makes the JSON parse in requestObject throw.
            if (errorListener != null) {
                errorListener.onError(MapiError.SERVER_RESPONSE_ERROR, String.valueOf(responseCode));
            }
            // An empty string rather than null, so callers can test it with TextUtils.isEmpty.
            result = "";
        }
        return result;
    }

    public static JSONObject requestObject(String url, RequestBuilder builder) throws IOException, JSONException {
        return requestObject(url, builder, null);
    }

    /**
     * GETs a JSON object through the retrying GET and reports it to the error checker only when
     * its result member is missing or null. The root is returned either way so callers can inspect
     * it.
     */
    public static JSONObject requestObject(String url, RequestBuilder builder, ErrorListener errorListener)
            throws IOException, JSONException {
        final String params = builder.build();

        final String jsonString = requestGetString(url, builder, errorListener);

        // Throws JSONException when the GET failed and returned an empty string, or when the body
        // is not a JSON object.
        final JSONObject root = new JSONObject(jsonString);
        L.d(LOG_TAG_RESPONSE, jsonString);

        // Error checking depends on the result member, not on the error member, so a reply
        // carrying both is not reported here.
        if (!hasResult(root)) {
            checkErrors(root, url + params);
        }

        return root;
    }

    /**
     * POSTs the form and reports success only when result equals the string "ok". On failure the
     * checker receives just the parameter string, not the endpoint URL.
     */
    public static boolean requestPostObject(String url, RequestBuilder builder) throws IOException, JSONException {
        final String params = builder.build();
        L.d(LOG_TAG_URL, url, params);

        final String result = requestPost(url, builder);
        L.d(LOG_TAG_RESPONSE, result);

        JSONObject jsonObject = new JSONObject(result);
        boolean success = isResponseResultOk(jsonObject);
        if (!success) {
            // A reply that fails the "ok" test is passed to the error checker before false is
            // returned.
            checkErrors(jsonObject, params);
        }
        return success;
    }

    /**
     * Standard setter chain: app version (with the global setter), the current user's session when
     * one exists, and the A/B bucket. A new array and AppVersionSetter are created on each call.
     */
    public static RequestParamSetter[] getDefaultParamSetters(int versionCode) {
        return new RequestParamSetter[]{
                new AppVersionSetter(versionCode),
                SESSION_SETTER,
                USER_AB_BUCKET_SETTER,
        };
    }

    /**
     * Optional extra parameter source that AppVersionSetter runs after app_version; volatile so a
     * change becomes visible to every request thread.
     */
    public static volatile RequestParamSetter sGlobalCustomSetter = null;
    /**
     * Adds the session of the user currently held by UserController; an empty or null session
     * leaves the parameter out, so the request goes out anonymous.
     */
    @SuppressWarnings("WeakerAccess")
    public static final RequestParamSetter SESSION_SETTER = new RequestParamSetter() {
        @Override
        public void setParam(RequestBuilder builder) {
            // Looked up again each time the setter runs, so a changed login affects later requests
            // without new builders.
            final String session = UserController.getInstance().getCurrentUserSession();
            if (!TextUtils.isEmpty(session)) {
                builder.putParam(PARAM_SESSION, session);
            }
        }
    };

    /**
     * Adds the user's A/B test bucket when AbTestsManager has one; null leaves the parameter out,
     * but an empty string is still sent.
     */
    @SuppressWarnings("WeakerAccess")
    public static final RequestParamSetter USER_AB_BUCKET_SETTER = new RequestParamSetter() {
        @Override
        public void setParam(RequestBuilder builder) {
            final String userAbBucket = AbTestsManager.getUserAbBucket();
            if (userAbBucket != null) {
                builder.putParam(PARAM_USER_AB_BUCKET, userAbBucket);
            }
        }
    };

    /**
     * Saves timezone, language, push token and device id without touching the subscription flag or
     * the first name.
     */
    public static boolean saveUserInfo(int appVersion, String deviceId) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, null, null);
    }

    public static boolean saveUserInfo(int appVersion, String deviceId, boolean subscribe) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, subscribe, null);
    }

    public static boolean saveUserInfo(int appVersion, String deviceId, String firstname) throws IOException, JSONException {
        return saveUserInfo(appVersion, deviceId, null, firstname);
    }

    /**
     * Shared body of the saveUserInfo overloads. A null subscribe or an empty firstname is left
     * out of the request, so the server keeps its stored value for that field.
     */
    private static boolean saveUserInfo(int appVersion, String deviceId,
                                        Boolean subscribe, String firstname) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_TZ, BaseUtils.getTimezone());
        builder.putParam(PARAM_LANG, Locale.getDefault().getLanguage());
        // The boxed Boolean lets null mean "don't send"; true and false are sent as 1 and 0.
        if (subscribe != null) {
            builder.putParam(PARAM_SUBSCRIPED, subscribe ? 1 : 0);
        }
        // The push token is sent only when it is available; an empty token is left out rather than
        // sent blank.
        final String push = GcmHelper.getToken();
        if (!TextUtils.isEmpty(push)) {
            builder.putParam(PARAM_PUSH_TOKEN, push);
        }
        if (!TextUtils.isEmpty(firstname)) {
            builder.putParam(PARAM_FIRSTNAME, firstname);
        }
        builder.putParam(PARAM_DEVICE_ID, deviceId);
        return requestPostObject(URL_USER_INFO, builder);
    }

    /**
     * Registers this device and returns the token parsed from the result, or null. Any exception,
     * network or parsing, is logged and turned into null, so callers never see why it failed.
     */
    public static VerimatrixToken getVerimatrixToken(int appVersion) {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        VerimatrixToken token = null;
        try {
            JSONObject root = new JSONObject(requestPost(URL_USER_REGISTER_DEVID_V5, builder));

            L.dTag(LOG_TAG_AUTH, root);

            // An error reply is reported to the checker and the token stays null.
            if (!hasResult(root)) {
                checkErrors(root, URL_USER_REGISTER_DEVID_V5 + builder.build());
            } else {
                token = Jsoner.read(root.optJSONObject(RESULT), VerimatrixToken.class);
            }
        } catch (Exception e) {
            // Catches every Exception type, including runtime ones from parsing, so this method
            // never throws.
            L.e(e);
            token = null;
        }
        return token;
    }

    public static VerimatrixUser authorizeVerimatrix(int appVersion) {
        return authorizeVerimatrix(appVersion, false);
    }

    /**
     * Works out the device id from the application context and then runs the login-or-register
     * flow with it.
     */
    public static VerimatrixUser authorizeVerimatrix(int appVersion, boolean isLoginRequired) {
        String deviceId = VerimatrixUtils.getDeviceId(Presenter.getInst().getApplicationContext(), appVersion, true, isLoginRequired);
        return authorizeVerimatrix(appVersion, isLoginRequired, deviceId);
    }

    /**
     * Parks the current checker and clears sChecker so the error replies expected during device
     * login are not reported. It must be paired with enableMapiErrorsChecker, which restores the
     * parked value.
     */
    private static void disableMapiErrorsChecker() {
        sTempChecker = sChecker;
        sChecker = null;
    }

    /**
     * Restores the checker parked by disableMapiErrorsChecker and clears the parking slot.
     */
    private static void enableMapiErrorsChecker() {
        sChecker = sTempChecker;
        sTempChecker = null;
    }

    /**
     * Logs in by device id and, when that gives no user and login is not required, registers the
     * device instead. Error checking is off for the whole flow and is turned back on in finally,
     * even when a runtime exception escapes.
     */
    @Nullable
    public static VerimatrixUser authorizeVerimatrix(int appVersion, boolean isLoginRequired, String deviceId) {
        // sChecker is a shared static, so requests made on other threads during this flow also run
        // without the error checker.
        disableMapiErrorsChecker();
        try {
            VerimatrixUser user = loginByVerimatrix(appVersion, deviceId);
            // With isLoginRequired true, a failed login is not followed by registration and null
            // is returned.
            if (user == null && !isLoginRequired) {
                user = VerimatrixRegistratorPOW.register(appVersion, deviceId);
            }
            return user;
        } catch (IOException | JSONException e) {
            // Network and JSON failures give null rather than an exception; other exceptions still
            // propagate after the finally block.
            L.ee(e);
            return null;
        } finally {
            // Runs on every exit path, so the checker parked at the start is always put back.
            enableMapiErrorsChecker();
        }
    }

    /**
     * Sends the device id to the device login endpoint and, if the reply carries a session,
     * fetches the full user with that session: two requests in total.
     */
    public static VerimatrixUser loginByVerimatrix(int appVersion, String deviceId) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_VERIMATRIX, deviceId);

        final JSONObject root = requestObject(URL_LOGIN_BY_VERIMATRIX, builder);
        return getUserInfo(appVersion, root, VerimatrixUser.class);
    }

    /**
     * Fetches a registration challenge for the given device id through the GET without retry. A
     * reply without a result object gives an empty VerimatrixChallenge instead of null.
     */
    public static VerimatrixChallenge registerVerimatrixChallengeGet(int appVersion, String verimatrixId) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_VERIMATRIX_ID, verimatrixId);
        // A non-200 reply is an empty string here, so the JSONObject constructor throws
        // JSONException.
        final String result = requestGetStrings(URL_REGISTER_VERIMATRIX_CHALLENGE, builder, null);
        final JSONObject root = new JSONObject(result);
        VerimatrixChallenge challenge = getResponseResult(root, VerimatrixChallenge.class);
        // Callers always get a challenge object; one made here keeps its fields at the values
        // VerimatrixChallenge starts with.
        if (challenge == null) {
            challenge = new VerimatrixChallenge();
        }
        return challenge;
    }

    /**
     * Sends back every challenge field together with the computed collisions string and, on
     * success, loads the user with the session from the reply.
     */
    public static VerimatrixUser registerVerimatrixChallengePost(int appVersion, VerimatrixChallenge challenge,
                                                                 String collisions) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_VERIMATRIX_ID, challenge.verimatrix_id);
        builder.putParam(PARAM_SEED, challenge.seed);
        builder.putParam(PARAM_SIZE, challenge.size);
        builder.putParam(PARAM_COUNT, challenge.count);
        builder.putParam(PARAM_VALID_THRU, challenge.valid_thru);
        // The boolean xored flag goes out as 1 or 0.
        builder.putParam(PARAM_XORED, challenge.xored ? 1 : 0);
        builder.putParam(PARAM_SIGN, challenge.sign);
        builder.putParam(PARAM_COLLISIONS, collisions);

        final JSONObject root = new JSONObject(requestPost(URL_REGISTER_VERIMATRIX_CHALLENGE, builder));
        L.dTag(LOG_TAG_AUTH, root);
        VerimatrixUser user = null;
        // A reply without a result is reported to the checker and null is returned; otherwise the
        // user is loaded with a second request.
        if (!hasResult(root)) {
            checkErrors(root, URL_REGISTER_VERIMATRIX_CHALLENGE + builder.build());
        } else {
            user = getUserInfo(appVersion, root, VerimatrixUser.class);
        }
        return user;
    }

    /**
     * @param json Json with session.
     */
    public static <T extends User> T getUserInfo(int appVersion, JSONObject json,
                                                 Class<T> clazz) throws IOException, JSONException {
        // Reads "session" from the result object and loads the user with it. A missing result, a
        // missing session key or a JSON null session all give null without a second request.
        final JSONObject root = getResponseResult(json);
        if (root != null && root.has(BaseRequester.PARAM_SESSION)) {
            if (!root.isNull(BaseRequester.PARAM_SESSION)) {
                final String session = root.optString(BaseRequester.PARAM_SESSION);
                return getUserInfo(appVersion, session, clazz);
            }
        }
        return null;
    }

    /**
     * Loads the user record for an explicit session. An empty session gives null without a
     * request.
     */
    public static <T extends User> T getUserInfo(int appVersion, String session, Class<T> clazz) throws IOException, JSONException {
        if (TextUtils.isEmpty(session)) return null;
        // SESSION_SETTER is left out on purpose so the session passed in is the only session
        // parameter, not the one of the user currently stored.
        final RequestBuilder builderUser = new RequestBuilder(new AppVersionSetter(appVersion), USER_AB_BUCKET_SETTER);
        builderUser.putParam(BaseRequester.PARAM_SESSION, session);

        final JSONObject rootUser = requestObject(URL_USER_INFO, builderUser);

        final JSONObject json = getResponseResult(rootUser);
        if (json != null) {
            final T user = Jsoner.read(json, clazz);
            if (user != null) {
                // The session is copied onto the user from the argument because it is set from the
                // argument rather than read from the user-info reply.
                user.setSession(session);
                final JSONObject props = json.optJSONObject(BaseRequester.PROPERTIES);
                // Properties are parsed only when the object has at least one key; otherwise
                // user.properties keeps whatever value it already had.
                if (props != null && props.length() > 0) {
                    user.properties = Jsoner.read(props, Properties.class);
                }
            }
            return user;
        }
        return null;
    }

    /**
     * Asks the server to refresh a session and returns the new session string, or null when the
     * reply has no result.
     */
    public static String getUserSession(String session, int versionCode) throws IOException, JSONException {
        // Built with no setters, so only app_version and session are sent; the global custom
        // setter and the A/B bucket are not added.
        final RequestBuilder builder = new RequestBuilder();
        builder.putParam(BaseRequester.PARAM_APP_VERSION, versionCode);
        builder.putParam(BaseRequester.PARAM_SESSION, session);
        final JSONObject root = new JSONObject(requestPost(URL_REFRESH_SESSION, builder));
        return hasResult(root) ? root.getString("result") : null;
    }

    /**
     * Asks whether the user of the given session is personalizable. An empty session gives false
     * without a request, and a missing or non-boolean result also gives false.
     */
    public static boolean isUserPersonalizable(String session) throws IOException, JSONException {
        // Sends only the session and the A/B bucket, without app_version.
        if (TextUtils.isEmpty(session)) return false;
        final RequestBuilder builder = new RequestBuilder(USER_AB_BUCKET_SETTER);
        builder.putParam(BaseRequester.PARAM_SESSION, session);
        final JSONObject root = requestObject(URL_USER_IS_PERSONALIZABLE, builder);
        return root.optBoolean(RESULT, false);
    }

    /**
     * Email-and-password login; on success a second request loads the user for the session in the
     * reply.
     */
    public static User requestLogin(int appVersion, String email, String password) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_EMAIL, email);
        builder.putParam(PARAM_PASSWORD, password);

        final JSONObject root = new JSONObject(requestPost(URL_LOGIN, builder));

        User user = null;
        if (!hasResult(root)) {
            checkErrors(root, URL_LOGIN + builder.build());
        } else {
            user = getUserInfo(appVersion, root, User.class);
        }
        return user;
    }

    /**
     * Phone login with an SMS code. No setter adds the current session, so the login is not tied
     * to an existing session.
     */
    public static User requestLoginPhone(int appVersion, String phone, String smsCode) throws IOException, JSONException {
        // No SESSION_SETTER here, unlike the social and email logins.
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(appVersion), USER_AB_BUCKET_SETTER);
        builder.putParam(PARAM_PHONE, phone);
        builder.putParam(PARAM_CODE, smsCode);

        final String resultLine = requestPost(URL_LOGIN_PHONE, builder);
        final JSONObject root = new JSONObject(resultLine);

        User user = null;
        if (!hasResult(root)) {
            checkErrors(root, URL_LOGIN_PHONE + builder.build());
        } else {
            user = getUserInfo(appVersion, root, User.class);
        }
        return user;
    }

    /**
     * Asks the server to register a phone number, which comes before requestLoginPhone is called
     * with the SMS code. Returns true only when result is "ok"; otherwise the error goes to the
     * checker together with the caller's listener.
     */
    public static boolean userRegisterPhone(int appVersion, String phone, ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(appVersion), USER_AB_BUCKET_SETTER);
        builder.putParam(PARAM_PHONE, phone);

        final JSONObject root = new JSONObject(requestPost(URL_REGISTER_PHONE, builder));
        boolean success = isResponseResultOk(root);
        if (!success) {
            checkErrors(root, URL_REGISTER_PHONE + builder.build(), errorListener);
        }
        return success;
    }

    /**
     * Adds the token secret and then goes through the shared social login path, which adds the
     * access token.
     */
    public static User requestLoginTwitter(int appVersion, String accessToken, String accessTokenSecret) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(ACCESS_TOKEN_SECRET, accessTokenSecret);
        return requestLoginAuth(appVersion, builder, URL_LOGIN_TWITTER, accessToken);
    }

    public static User requestLoginVkontakte(int appVersion, String token) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        return requestLoginAuth(appVersion, builder, URL_LOGIN_VKONTAKTE, token);
    }

    public static User requestLoginFacebook(int appVersion, String token) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        return requestLoginAuth(appVersion, builder, URL_LOGIN_FACEBOOK, token);
    }

    public static User requestGooglePlus(int appVersion, String token) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        return requestLoginAuth(appVersion, builder, URL_LOGIN_GOOGLE_PLUS, token);
    }

    /**
     * Shared social login: adds the token, POSTs to the given endpoint and loads the user from the
     * returned session. A reply without a result is reported to the checker and gives null.
     */
    public static User requestLoginAuth(int appVersion, RequestBuilder builder, String path, String token) throws IOException, JSONException {
        // the token value itself is not written to the log
        L.ee(LOG_TAG_TOKEN + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // The same key as PARAM_ACCESS_TOKEN, written out as a literal.
        builder.putParam("access_token", token);

        final String result = requestPost(path, builder);
        JSONObject root = new JSONObject(result);
        User user = null;
        if (!hasResult(root)) {
            checkErrors(root, path + builder.build());
        } else {
            user = getUserInfo(appVersion, root, User.class);
        }
        return user;
    }

    /**
     * Asks the server to merge the account of the merge's session with the account of its device
     * session, using the session and rightsession keys. Returns true only for an "ok" result.
     */
    public static boolean mergeVerimatrix(int appVersion, Merge merge) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_SESSION, merge.getSession());
        builder.putParam(PARAM_RIGHTSESSION, merge.getVerimatrixSession());
        return requestPostObject(URL_MERGE_VERIMATRIX, builder);
    }

    public static boolean mergeVerimatrix(int appVersion, String session, String rightSession) throws IOException, JSONException {
        return mergeVerimatrix(appVersion, new Merge(session, rightSession));
    }

    /**
     * Merges two accounts by session: leftSession goes as session, rightSession as rightsession.
     */
    public static boolean mergeAccounts(int appVersion, String leftSession, String rightSession) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_SESSION, leftSession);
        builder.putParam(PARAM_RIGHTSESSION, rightSession);
        return requestPostObject(URL_MERGE, builder);
    }

    /**
     * Sends watch history as a JSON body. A null or empty array sends nothing, and the reply is
     * neither parsed nor returned.
     */
    public static void sendWatchHistory(int appVersion, WatchHistory[] watchHistories) throws IOException {
        if (!ArrayUtils.isEmpty(watchHistories)) {
            // The default parameters travel in the URL query while the body carries the JSON array
            // text; the content type is still form-urlencoded because this requestPost overload
            // always sets that type.
            requestPost(URL_SEND_WATCH_HISTORY + new RequestBuilder(getDefaultParamSetters(appVersion)).build(),
                    WatchHistory.toJson(watchHistories).toString());
        }
    }

    /**
     * Sends a support message through a GET with all fields in the query string. Success means a
     * result of "ok"; otherwise the checker also receives the caller's listener.
     */
    public static boolean sendReportAProblem(int appVersion, String name, String email,
                                             String subject, String text, String userId,
                                             ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_NAME, name);
        builder.putParam(PARAM_EMAIL, email);
        builder.putParam(PARAM_SUBJECT, subject);
        builder.putParam(PARAM_BODY, text);
        builder.putParam(PARAM_UID, userId);

        // requestObject may already have reported the reply to the checker without a listener, so
        // a failed reply can reach the checker twice.
        final JSONObject root = requestObject(URL_SUPPORT, builder);
        boolean success = isResponseResultOk(root);
        if (!success) {
            checkErrors(root, URL_SUPPORT, errorListener);
        }
        return success;
    }

    /**
     * Older overload that fills in the SUBJECT_IVI constant as the subject.
     */
    @Deprecated
    public static boolean sendReportAProblem(int appVersion, String name, String email,
                                             String text, String userId, ErrorListener errorListener) throws IOException, JSONException {
        return sendReportAProblem(appVersion, name, email, SUBJECT_IVI, text, userId, errorListener);
    }

    /**
     * Uploads a device log for the given device id. timeout becomes the connect timeout of the
     * POST, and compressed sends the form body gzip-encoded; the reply is ignored.
     */
    public static void postAppLog(int appVersion, String verimatrixId, String log, int timeout, boolean compressed) throws IOException {
        final RequestBuilder builder = new RequestBuilder(getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_VERIMATRIX_ID, verimatrixId);
        builder.putParam(PARAM_LOG, log);

        L.d(LOG_TAG_INFO_URL, URL_LOG_DEVICE_PROBLEM, builder.build());
        // The form body goes to requestPost already encoded, so compression applies to the encoded
        // text.
        requestPost(URL_LOG_DEVICE_PROBLEM, builder.buildPost(),
                APPLICATION_X_WWW_FORM_URLENCODED, null, timeout, compressed);
    }

    /**
     * Progress callback for getCollections; it may run on the caller's thread (cached data) and on
     * a collections worker thread (refreshed data).
     */
    @SuppressWarnings("WeakerAccess")
    public interface CollectionLoadedListener {
        /**
         * @return true - продолжить выполнение метода, false - прервать
         */
        boolean proceedOnCollectionLoaded(CollectionInfo collectionInfo);

        void onAllCollectionsLoaded(CollectionInfo[] collectionInfos);
    }

    /**
     * Shared cached thread pool: threads are created as needed and idle ones are reused, which
     * lets a collection task wait on page tasks it submitted to this same pool.
     */
    private static final ExecutorService COLLECTIONS_WORKER = Executors.newCachedThreadPool(new NamedThreadFactory("collections worker"));

    /**
     * Adds parameters to a RequestBuilder; the default setters show how to add a value only when
     * it is present.
     */
    public interface RequestParamSetter {
        void setParam(RequestBuilder builder);
    }

    /**
     * Opens a connection without connecting it, so callers can still set the method, headers and
     * timeouts. For an https URL the platform returns an HttpsURLConnection, which the cast
     * accepts.
     */
    private static HttpURLConnection createConnection(String url) throws IOException {
        final URL connectionUrl = new URL(url);
        return (HttpURLConnection) connectionUrl.openConnection();
    }

    /**
     * Binds the device for playback and returns null on success, or an UrlBindError: SESSION for a
     * session failure and UNKNOWN for any other failure.
     */
    public static PlayerError vcasBind(int appVersion, String verimatrixId, int gmtOffset, String session) throws JSONException, IOException {
        PlayerError error = null;
        RequestBuilder builder = new RequestBuilder(BaseRequester.getDefaultParamSetters(appVersion));
        builder.putParam(PARAM_DEVICE_ID, verimatrixId);
        builder.putParam(PARAM_DEVICE_TYPE, 1);
        builder.putParam(PARAM_GMT_OFFSET, gmtOffset);

        // The session rides in the URL query while the other parameters go in the form body.
        JSONObject root = new JSONObject(requestPost(URL_VCAS_BIND + "?session=" + session, builder));
        // VcasErrorHelper signals a failure by throwing; each exception kind is mapped to an error
        // value here without leaving the method.
        try {
            VcasErrorHelper.checkSessionFailed(root);
        } catch (VcasErrorHelper.VcasBindSessionErrorException e) {
            error = UrlBindError.SESSION;

        } catch (VcasErrorHelper.VcasBindErrorException e) {
            error = UrlBindError.UNKNOWN;
        }
        // The result check decides the outcome: an "ok" result returns null even when an exception
        // above set an error. A non-ok result with no mapped error becomes UNKNOWN.
        if (!isResponseResultOk(root)) {
            if (error == null) {
                error = UrlBindError.UNKNOWN;
            }
            return error;
        }
        return null;

    }

    /**
     * Optional hook around each request: preConnection gets the connection and the request text
     * (the POST body, or the full GET URL) before connecting, and postConnection is called after
     * the reply.
     */
    public interface StethoLogger {
        void preConnection(HttpURLConnection connection, String request);

        void postConnection(HttpURLConnection connection);
    }

    /**
     * Null by default, which skips both hook calls in every request method.
     */
    public static BaseRequester.StethoLogger sStethoLogger = null;

    /**
     * True only when the root exists and "result" is present and not JSON null; isNull is true
     * both for a missing key and for an explicit null.
     */
    public static boolean hasResult(JSONObject root) {
        return root != null && !root.isNull(RESULT);
    }


    /**
     * Success test for actions: result must read exactly "ok". getString turns a non-string result
     * into text, so a numeric result is compared as text and fails.
     */
    public static boolean isResponseResultOk(JSONObject root) throws JSONException {
        return hasResult(root) && OK.equals(root.getString(RESULT));
    }

    /**
     * Returns the result as an object, or null when it is missing, JSON null or not an object.
     */
    public static JSONObject getResponseResult(JSONObject root) {
        return hasResult(root) ? root.optJSONObject(RESULT) : null;
    }

    /**
     * Parses a raw response and extracts its result object; an empty or null string gives null
     * instead of a parse error.
     */
    public static JSONObject getResponseResult(String response) throws JSONException {
        final JSONObject root = TextUtils.isEmpty(response) ? null : new JSONObject(response);
        return getResponseResult(root);
    }

    /**
     * Parses the result object into clazz, or returns null when there is no result object. The
     * cast is unchecked because Jsoner.read is trusted to return clazz.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getResponseResult(JSONObject root, Class<T> clazz) throws JSONException {
        final JSONObject json = getResponseResult(root);
        return json != null ? (T) Jsoner.read(json, clazz) : null;
    }

    /**
     * @return null if the chech couldn't be done because of an error.
     */
    public static WhoAmI checkWhoAmI(int appVersion, ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(appVersion), USER_AB_BUCKET_SETTER);
        // Passing the listener here means a non-200 reply reaches it as SERVER_RESPONSE_ERROR
        // before the empty body makes the JSON parse throw.
        final JSONObject root = requestObject(URL_CHECK_WHOAMI, builder, errorListener);
        // A reply with an error and no result reaches the checker twice: once from requestObject
        // without the listener and once here with it. A present error returns null even if a
        // result is also present.
        if (root.has(ERROR) && !root.isNull(ERROR)) {
            checkErrors(root, URL_CHECK_WHOAMI, errorListener);
            return null;
        }
        return Jsoner.read(root.optJSONObject(RESULT), WhoAmI.class);
    }

    /**
     * Loads the subscription options available to the current user; SESSION_SETTER attaches the
     * user's session when one exists. Returns null when the reply carries an error.
     */
    public static ProductOptions getSubscriptionOptions(int appVersion, ErrorListener errorListener) throws IOException, JSONException {
        final RequestBuilder builder = new RequestBuilder(new AppVersionSetter(appVersion), SESSION_SETTER, USER_AB_BUCKET_SETTER);
        final JSONObject root = requestObject(URL_BILLING_SUBSCRIPTION_OPTIONS, builder, errorListener);
        // As in checkWhoAmI, the error check is keyed on the error member, and the checker may
        // already have seen the reply once inside requestObject.
        if (root.has(ERROR) && !root.isNull(ERROR)) {
            checkErrors(root, URL_BILLING_SUBSCRIPTION_OPTIONS, errorListener);
            return null;
        }
        return Jsoner.read(root.optJSONObject(RESULT), ProductOptions.class);
    }
}
