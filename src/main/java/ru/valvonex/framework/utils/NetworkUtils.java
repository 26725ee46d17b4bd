/*
 * Reports Android network state and runs simple HTTP requests. The connectivity and telephony
 * helpers query system services and turn numeric type codes into labels using the static tables.
 * Most of them swallow SecurityException and return null, false, -1 or a default label. Every
 * public handleConnection overload feeds one private method, which opens an HttpURLConnection, may
 * write a body, reads the status and sends the outcome to the given handler callbacks. The
 * redirect helpers follow Location headers and keep a set of visited URLs to stop on loops, and
 * the Wi-Fi helpers map frequencies to band and channel for a per-channel scan summary.
 */
package ru.valvonex.framework.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import ru.valvonex.framework.model.api.BaseRequester;

/**
 * The annotation only tells lint to treat the class as API 13 code and adds no runtime checks, so
 * calls that need later APIs (getFrequency, getAllCellInfo, the WCDMA signal getter) sit behind
 * explicit SDK_INT tests.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class NetworkUtils {

    /**
     * Value for the contentType argument of handleConnection when the body is raw bytes; it is
     * sent as the Content-type request header.
     */
    public final static String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream";

    /**
     * Passed to setRequestMethod; the shorter handleConnection overloads always use GET.
     */
    public final static String REQUEST_METHOD_POST = "POST";
    public final static String REQUEST_METHOD_GET = "GET";

    // Сетевые типы
    private static final String NETWORK_VPN = "VPN";
    /**
     * Group labels used by NETWORK_TYPE, getNetworkTypeName and writeNetworkInfoToString;
     * NETWORK_UNKNOWN is the fallback whenever a lookup or permission fails.
     */
    private static final String NETWORK_ETHERNET = "Ethernet";
    private static final String NETWORK_WIFI = "WiFi";
    private static final String NETWORK_WIMAX = "WiMax";
    private static final String NETWORK_4G = "4G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_UNKNOWN = "Unknown";

    // Сетевые подтипы
    private static final String NETWORK_GPRS = "GPRS";
    /**
     * Subtype labels, read only through NETWORK_NAME when describing mobile networks.
     */
    private static final String NETWORK_EDGE = "EDGE";
    private static final String NETWORK_UMTS = "UMTS";
    private static final String NETWORK_HSDPA = "HSDPA";
    private static final String NETWORK_HSUPA = "HSUPA";
    private static final String NETWORK_HSPA = "HSPA";
    private static final String NETWORK_CDMA = "CDMA";
    private static final String NETWORK_EVDO_0 = "EVDO_0";
    private static final String NETWORK_EVDO_A = "EVDO_A";
    private static final String NETWORK_EVDO_B = "EVDO_B";
    private static final String NETWORK_1xRTT = "1xRTT";
    private static final String NETWORK_IDEN = "IDEN";
    private static final String NETWORK_LTE = "LTE";
    private static final String NETWORK_EHRPD = "EHRPD";
    private static final String NETWORK_HSPAP = "HSPAP";

    // Сигнальные типы сотовой сети (для API >= 17)
    private static final String CELL_TYPE_GSM = "GSM";
    /**
     * Labels that getGsmSignalInfo writes in front of each registered cell's signal figures.
     */
    private static final String CELL_TYPE_CDMA = "CDMA";
    private static final String CELL_TYPE_WCDMA = "WCDMA";
    private static final String CELL_TYPE_LTE = "LTE";

    // Группа сетевых типов (2G, 3G и 4G)
    public static final SparseArray<String> NETWORK_TYPE = new SparseArray<String>() {
        {
            // The double-brace initializer fills an anonymous SparseArray at class load. Callers
            // use get(code, default), so any code not put here, such as NETWORK_TYPE_UNKNOWN,
            // yields the caller's default.
            put(TelephonyManager.NETWORK_TYPE_GPRS, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_EDGE, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_1xRTT, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_CDMA, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_IDEN, NETWORK_2G);
            put(TelephonyManager.NETWORK_TYPE_UMTS, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_0, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_A, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSDPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSUPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSPA, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EVDO_B, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_EHRPD, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_HSPAP, NETWORK_3G);
            put(TelephonyManager.NETWORK_TYPE_LTE, NETWORK_4G);
        }
    };

    // Сетевые подтипы для мобильной сети
    private static final SparseArray<String> NETWORK_NAME = new SparseArray<String>() {
        {
            // Uses the same keys as NETWORK_TYPE but maps to the exact technology name.
            // writeNetworkInfoToString calls get(subType) without a default and handles the null
            // that unlisted subtypes return.
            put(TelephonyManager.NETWORK_TYPE_GPRS, NETWORK_GPRS);
            put(TelephonyManager.NETWORK_TYPE_EDGE, NETWORK_EDGE);
            put(TelephonyManager.NETWORK_TYPE_1xRTT, NETWORK_1xRTT);
            put(TelephonyManager.NETWORK_TYPE_CDMA, NETWORK_CDMA);
            put(TelephonyManager.NETWORK_TYPE_IDEN, NETWORK_IDEN);
            put(TelephonyManager.NETWORK_TYPE_UMTS, NETWORK_UMTS);
            put(TelephonyManager.NETWORK_TYPE_EVDO_0, NETWORK_EVDO_0);
            put(TelephonyManager.NETWORK_TYPE_EVDO_A, NETWORK_EVDO_A);
            put(TelephonyManager.NETWORK_TYPE_HSDPA, NETWORK_HSDPA);
            put(TelephonyManager.NETWORK_TYPE_HSUPA, NETWORK_HSUPA);
            put(TelephonyManager.NETWORK_TYPE_HSPA, NETWORK_HSPA);
            put(TelephonyManager.NETWORK_TYPE_EVDO_B, NETWORK_EVDO_B);
            put(TelephonyManager.NETWORK_TYPE_EHRPD, NETWORK_EHRPD);
            put(TelephonyManager.NETWORK_TYPE_HSPAP, NETWORK_HSPAP);
            put(TelephonyManager.NETWORK_TYPE_LTE, NETWORK_LTE);
        }
    };

    // Идентификаторы подключений
    private static final SparseBooleanArray NETWORK_INFO = new SparseBooleanArray() {
        {
            // Only true entries matter to isWifiConnection, because it reads get(type, false). The
            // explicit false for TYPE_MOBILE gives the same result as leaving it out.
            put(ConnectivityManager.TYPE_WIFI, true);
            put(ConnectivityManager.TYPE_WIMAX, true);
            put(ConnectivityManager.TYPE_MOBILE, false);
            // Keeps TYPE_ETHERNET out of the table on API levels below 13.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                put(ConnectivityManager.TYPE_ETHERNET, true);
            }
        }
    };
    /**
     * WifiInfo.getSSID can return the name wrapped in double quotes while ScanResult.SSID is bare,
     * so getWiFiBroadcastInfo strips this character before comparing the two.
     */
    private static final String QUOTE = "\"";

    /**
     * The range indexes double as positions in RANGE_GHZ_STR, so their values and that array's
     * order must stay in step.
     */
    private static final int RANGE_IND_UNKNOWN = 0;
    private static final int RANGE_IND_2_GHZ = 1;
    private static final int RANGE_IND_5_GHZ = 2;
    /**
     * The bounds are inclusive band edges in MHz: 2412 is channel 1, 2484 is channel 14, and 5170
     * to 5825 spans the 5 GHz channels handled by getWifiChannel.
     */
    private static final int RANGE_2_GHZ_MIN_FREQ = 2412;
    private static final int RANGE_2_GHZ_MAX_FREQ = 2484;
    private static final int RANGE_5_GHZ_MIN_FREQ = 5170;
    private static final int RANGE_5_GHZ_MAX_FREQ = 5825;

    /**
     * Indexed by range index 0, 1 or 2 from getRangeInd, which never returns anything else.
     */
    private static final String[] RANGE_GHZ_STR = new String[]{"unknown", "2GHz", "5GHz"};

    // Количество уровней сигнала для WifiManager.calculateSignalLevel
    private static final int WIFI_SIGNAL_NUM_LEVELS = 100;

    /**
     * An IOException that carries the HTTP status in a public final field, so code catching
     * IOException can still branch on the code.
     */
    public static class HttpErrorException extends IOException {
        public final int ResponseCode;

        public HttpErrorException(int responseCode) {
            super();
            ResponseCode = responseCode;
        }

        public HttpErrorException(int responseCode, String detailMessage) {
            super(detailMessage);
            ResponseCode = responseCode;
        }

        @Override
        public String toString() {
            // With ResponseCode 404 and message "x", this yields "HTTP response = 404, " followed
            // by the superclass text, which is the class name, ": x".
            return "HTTP response = " + ResponseCode + ", " + super.toString();
        }
    }

    /**
     * Returns "WiFi" whenever isWifiConnection is true, which includes active WiMAX and
     * Ethernet networks. Otherwise it returns the telephony network type grouped into 2G, 3G or
     * 4G, or "Unknown" for unlisted types, a missing service or a SecurityException.
     */
    public static String getNetworkTypeName(Context context) {
        String networkType = NETWORK_UNKNOWN;

        // Wi-Fi-like connections win first, so a device with both Wi-Fi and cellular active
        // reports "WiFi" rather than a mobile generation.
        if (isWifiConnection(context)) {
            networkType = NETWORK_WIFI;
        } else {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    // A code missing from NETWORK_TYPE, or a SecurityException from
                    // getNetworkType, leaves the result as "Unknown".
                    networkType = NETWORK_TYPE.get(telephonyManager.getNetworkType(), NETWORK_UNKNOWN);
                } catch (SecurityException ignore) {
                }
            }
        }

        return networkType;
    }

    /**
     * Returns null when there is no active network or on SecurityException. Otherwise it returns a
     * single entry such as "WiFi (CONNECTED)", using the format of writeNetworkInfoToString.
     */
    public static String getActiveNetworkDescription(Context context) {
        final StringBuilder networkDescription = new StringBuilder();
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = connMgr.getActiveNetworkInfo();
            if (network == null) {
                return null;
            }
            // getState() is a NetworkInfo.State enum, so the suffix holds its constant name, for
            // example " (CONNECTED)".
            final String suffix = " (" + network.getState().toString() + ")";
            writeNetworkInfoToString(networkDescription, network, suffix);
        } catch (SecurityException ignore) {
            return null;
        }

        return networkDescription.toString();
    }

    /**
     * Describes every network ConnectivityManager reports, with "; " after each entry, so
     * non-empty output ends with that separator. A SecurityException returns whatever was built
     * before it, possibly an empty string.
     */
    public static String getAvailableNetworkDescriptions(Context context) {
        final StringBuilder networkDescription = new StringBuilder();
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo[] networks = connMgr.getAllNetworkInfo();
            for (NetworkInfo network : networks) {
                // Despite its name this holds getExtraInfo(). It is added after the state only
                // when non-null, giving a suffix like " (CONNECTED, extra)".
                final String detailedState = network.getExtraInfo();
                final String suffix = " (" + network.getState() +
                        (detailedState != null ? ", " + detailedState : "") + ")";
                writeNetworkInfoToString(networkDescription, network, suffix);
                networkDescription.append("; ");
            }
        } catch (SecurityException ignore) {
        }
        return networkDescription.toString();
    }

    /**
     * Appends one human-readable entry for a network, chosen by its ConnectivityManager type.
     * Mobile entries add the subtype in brackets, and unknown types fall back to the platform type
     * name plus the raw numbers. The caller supplies the state suffix.
     */
    private static void writeNetworkInfoToString(StringBuilder networkDescription, NetworkInfo network, String suffix) {
        final int type = network.getType();
        final int subType = network.getSubtype();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI: {
                networkDescription
                        .append(NETWORK_WIFI)
                        .append(suffix);
                break;
            }
            case ConnectivityManager.TYPE_MOBILE: {
                // The group label falls back to the platform type name when the subtype is
                // unlisted. Subtype HSPA gives "3G [HSPA]", while subtype 0 gives the type name
                // followed by "[0, 0]".
                final String t = NETWORK_TYPE.get(subType, network.getTypeName());
                networkDescription
                        .append(t)
                        .append(" [");
                final String m = NETWORK_NAME.get(subType);
                if (m != null) {
                    networkDescription.append(m);
                } else {
                    // Неизвестный подтип: пишем тип и подтип как есть
                    networkDescription.append(type).append(", ").append(subType);
                }
                networkDescription
                        .append("]")
                        .append(suffix);
                break;
            }
            case ConnectivityManager.TYPE_ETHERNET: {
                networkDescription
                        .append(NETWORK_ETHERNET)
                        .append(suffix);
                break;
            }
            case ConnectivityManager.TYPE_VPN: {
                networkDescription
                        .append(NETWORK_VPN)
                        .append(suffix);
                break;
            }
            // WiMAX is always written as "4G [WiMax]" plus the suffix.
            case ConnectivityManager.TYPE_WIMAX: {
                networkDescription
                        .append(NETWORK_4G)
                        .append(" [")
                        .append(NETWORK_WIMAX)
                        .append("]")
                        .append(suffix);
                break;
            }
                // Covers types with no case above, such as Bluetooth or dummy networks. They print
                // as the platform name, then the raw type and subtype numbers in brackets.
                default: {
                    // Неизвестный тип: пишем тип и подтип как есть
                    networkDescription
                            .append(network.getTypeName())
                            .append(" [")
                            .append(type)
                            .append(", ")
                            .append(subType)
                            .append("]")
                            .append(suffix);
                }
        }
    }

    /**
     * True for an active network of any type set true in NETWORK_INFO: Wi-Fi, WiMAX and, on API 13
     * and later, Ethernet. False with no active network or on SecurityException.
     */
    public static boolean isWifiConnection(Context context) {
        try {
            final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo network = connMgr.getActiveNetworkInfo();
            if (network != null) {
                final int type = network.getType();
                // Types missing from NETWORK_INFO, such as VPN or mobile, read as false through
                // the default argument.
                if (NETWORK_INFO.get(type, false)) {
                    return true;
                }
            }
        } catch (SecurityException ignore) {
        }
        return false;
    }

    /**
     * Если сервер кидает на редиректе, нам все равно узнать, куда он нас кинул
     *
     * @param url нелокализированный адрес
     * @return адрес из заголовка Location или исходный адрес, если редиректа нет
     * @throws IOException
     */
    public static String getRedirectedUrl(final String url) throws IOException {
        // A null or empty URL fails immediately with IllegalArgumentException, before any network
        // access.
        if (TextUtils.isEmpty(url)) throw new IllegalArgumentException();
        String nextUrl = url;
        // Seeded with the start URL so a chain that leads back to it stops instead of looping.
        final Set<String> visited = new HashSet<>();
        visited.add(url);

        while (true) {
            final URL locationUrl = new URL(nextUrl);
            final HttpURLConnection connection = (HttpURLConnection) locationUrl.openConnection();
            // With per-instance redirect following turned off, the 3xx response stays visible and
            // its Location header can be read here rather than followed silently.
            connection.setInstanceFollowRedirects(false);

            // Reading a header field makes HttpURLConnection send the request. A null or missing
            // header means the response was not a redirect.
            final String newUrl = connection.getHeaderField("Location");
            connection.disconnect();
            // The loop stops on no Location, a self-redirect, or a URL already seen (Set.add
            // returns false). For A to B to A, visited becomes {A, B}, the second A is rejected,
            // and B is returned.
            if (TextUtils.isEmpty(newUrl) || nextUrl.equals(newUrl) || !visited.add(newUrl)) {
                break;
            } else {
                nextUrl = newUrl;
            }
        }
        // This is the last URL reached before the chain ended, not necessarily a URL that answered
        // with 200.
        return nextUrl;
    }

    /**
     * Core of every public overload. It returns null without touching the network unless the
     * address is non-empty and at least one handler is given. A non-null result comes only from a
     * handler after a 200 response.
     */
    private static <T> T handleConnection(final String address, final String method, final String contentType,
                                          final OutputHandler outputHandler, final ConnectionHandler<T> connectionHandler,
                                          final InputHandler<T> inputHandler, final ResponseHandler responseHandler) {
        if (!TextUtils.isEmpty(address)
                && ((connectionHandler != null) || (outputHandler != null) || (inputHandler != null) || (responseHandler != null))) {
            final URL url;
            try {
                // A malformed address returns null and is never passed to responseHandler.
                url = new URL(address);
            } catch (MalformedURLException mue) {
                L.e(mue);
                return null;
            }

            try {
                final boolean connectionHasOutput = (outputHandler != null);
                final boolean connectionHasInput = (inputHandler != null);
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // Input and output are enabled only when the matching handler exists. A
                // ConnectionHandler alone therefore gets a connection with doInput false unless it
                // changes that itself.
                connection.setDoOutput(connectionHasOutput);
                connection.setDoInput(connectionHasInput);
                // When no method is given, the connection keeps HttpURLConnection's default, GET.
                if (!TextUtils.isEmpty(method)) {
                    connection.setRequestMethod(method);
                }
                if (!TextUtils.isEmpty(contentType)) {
                    // The header is added only for a non-empty content type, so GET overloads send
                    // none.
                    connection.setRequestProperty("Content-type", contentType);
                }

                InputStream in = null;
                OutputStream out = null;
                try {
                    byte[] bytesForLog = null;
                    if (outputHandler != null) {
                        // Implementations receive null here, so they must return the body as bytes
                        // rather than write to the stream argument.
                        final byte[] outputBytes = outputHandler.getOutputBytes(null);
                        bytesForLog = outputBytes;
                        out = new BufferedOutputStream(connection.getOutputStream());
                        IoUtils.writeBytes(outputBytes, out, false);
                        // The body is flushed before the logger hook and getResponseCode, which
                        // sends the request and waits for the answer.
                        out.flush();
                    }
                    // The logger, if set on BaseRequester, sees the connection after the body is
                    // written and before the response is read. Its label is the decoded body, or
                    // the address when there is no body.
                    if (BaseRequester.sStethoLogger != null) {
                        String log = null;
                        if (bytesForLog != null) {
                            try {
                                // Decoded with the platform default charset for logging only. A
                                // failure leaves log null, and the address is logged instead.
                                log = new String(bytesForLog);
                            } catch (Exception ignore) {
                                // NOP
                            }
                        }
                        if (TextUtils.isEmpty(log)) log = address;
                        BaseRequester.sStethoLogger.preConnection(connection, log);
                    }
                    final int responseCode = connection.getResponseCode();

                    // Only exactly 200 counts as success: 201 or 204 go to responseHandler like
                    // errors. A 200 with only an OutputHandler or ResponseHandler falls through to
                    // null.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        if (connectionHandler != null) {
                            // The connection handler takes precedence over the input handler. Its
                            // return passes through the finally block, which disconnects, so it
                            // must finish reading before returning.
                            return connectionHandler.handleConnection(connection);
                        } else if (inputHandler != null) {
                            in = new BufferedInputStream(connection.getInputStream());
                            // The handler gets a buffered response stream that is closed in
                            // finally right after it returns, so it cannot keep the stream.
                            return inputHandler.handleInput(in);
                        }
                    } else if (responseHandler != null) {
                        // A non-200 status goes to the response handler, and the method then
                        // returns null.
                        responseHandler.handleResponseCode(responseCode);
                    }
                } finally {
                    // Close failures are swallowed so the logger hook and disconnect still run.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                            // ignore
                        }
                    }
                    // postConnection runs on every path, including after a handler threw, so pre
                    // and post calls stay paired.
                    if (BaseRequester.sStethoLogger != null) {
                        BaseRequester.sStethoLogger.postConnection(connection);
                    }
                    connection.disconnect();
                }
            } catch (IOException e) {
                // Any IOException from opening, writing, reading the status or a handler is passed
                // to responseHandler.handleException, and the call returns null.
                L.e(e);

                if (responseHandler != null) {
                    responseHandler.handleException(e);
                }
            }
        }
        return null;
    }

    /**
     * Overloads are chosen by the static handler type. A bare null in the handler position is
     * ambiguous between this overload and the InputHandler one, so it needs a cast.
     */
    public static <T> T handleConnection(final String address, final String method,
                                         final String contentType, final OutputHandler outputHandler,
                                         final ConnectionHandler<T> connectionHandler, final ResponseHandler responseHandler) {
        return handleConnection(address, method, contentType, outputHandler, connectionHandler, null, responseHandler);
    }

    /**
     * The parameter is named connectionHandler but is an InputHandler, so it takes the
     * response-stream path.
     */
    public static <T> T handleConnection(final String address, final String method,
                                         final String contentType, final OutputHandler outputHandler,
                                         final InputHandler<T> connectionHandler, final ResponseHandler responseHandler) {
        return handleConnection(address, method, contentType, outputHandler, null, connectionHandler, responseHandler);
    }

    public static <T> T handleConnection(final String address, final OutputHandler outputHandler,
                                         final ConnectionHandler<T> connectionHandler, final ResponseHandler responseHandler) {
        // Uses GET with no content type. The remaining convenience overloads below follow the same
        // pattern.
        return handleConnection(address, REQUEST_METHOD_GET, null, outputHandler, connectionHandler, responseHandler);
    }

    public static <T> T handleConnection(final String address, final OutputHandler outputHandler, final InputHandler<T> inputHandler,
                                         final ResponseHandler responseHandler) {
        return handleConnection(address, REQUEST_METHOD_GET, null, outputHandler, inputHandler, responseHandler);
    }

    /**
     * Sends the body and discards the outcome. Without a result or response handler, the status is
     * read only to complete the exchange.
     */
    public static void handleConnection(final String address, final OutputHandler outputHandler) {
        handleConnection(address, REQUEST_METHOD_GET, null, outputHandler, null, null, null);
    }

    public static <T> T handleConnection(final String address, final ConnectionHandler<T> connectionHandler) {
        return handleConnection(address, REQUEST_METHOD_GET, null, null, connectionHandler, null);
    }

    public static <T> T handleConnection(final String address, final InputHandler<T> inputHandler) {
        return handleConnection(address, REQUEST_METHOD_GET, null, null, null, inputHandler, null);
    }

    public static void handleConnection(final String address, final ResponseHandler responseHandler) {
        handleConnection(address, REQUEST_METHOD_GET, null, null, null, null, responseHandler);
    }

    /**
     * Makes one request without following redirects, and returns -1 on any IOException, including
     * a malformed URL.
     */
    public static int getUrlResponseCode(String urlString) {
        return resolveUrl(urlString, false).first;
    }

    /**
     * Resolve URL to its Response code.
     *
     * @param urlString      url to connect to
     * @param followRedirect follow HTTP redirects
     * @return first: response code (-1 when failed), second: url of response
     */
    public static Pair<Integer, String> resolveUrl(String urlString, boolean followRedirect) {
        // A fresh visited set per top-level call limits redirect loop detection to this chain.
        return resolveUrl(urlString, followRedirect, new HashSet<String>());
    }

    /**
     * Recursive worker that shares visited across hops. The returned URL is always the urlString
     * of the level that produced the pair.
     */
    private static Pair<Integer, String> resolveUrl(String urlString, boolean followRedirect, Set<String> visited) {
        visited.add(urlString);
        // Stays -1 when opening, connecting or reading the status throws.
        int responseCode = -1;
        HttpURLConnection connection = null;
        try {
            final URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // The logger sees the connection before connect(), labelled with the URL.
            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.preConnection(connection, urlString);
            }
            connection.connect();
            responseCode = connection.getResponseCode();
            if (followRedirect) {
                // Only 301 and 302 are followed. Statuses such as 303, 307 or 308 are returned as
                // is with this URL.
                final boolean isRedirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                        || responseCode == HttpURLConnection.HTTP_MOVED_TEMP;
                if (isRedirect) {
                    final String newUrl = connection.getHeaderField("Location");
                    // Disconnecting here and clearing the variable makes the finally block skip a
                    // second disconnect. In that case postConnection receives null.
                    connection.disconnect();
                    connection = null;
                    // Skips a redirect back to the same URL or to any visited one. A null Location
                    // passes this test, but new URL(null) then fails and the recursion yields (-1,
                    // null).
                    if (!TextUtils.equals(newUrl, urlString) && !visited.contains(newUrl)) { // не обрабатываем редиректы на себя
                        final Pair<Integer, String> recursionResult = resolveUrl(newUrl, true, visited);
                        // The nested pair's URL is empty only when Location was null or empty. In
                        // that case this level returns its own status, such as 302, with its own
                        // URL. A chain from A (302) to B (200) returns (200, B).
                        if (!TextUtils.isEmpty(recursionResult.second)) { // если редирект на респонс, берем его
                            return recursionResult;
                        }
                    }
                }
            }
        } catch (IOException e) {
            L.e(e);
        } finally {
            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.postConnection(connection);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        // если не получилось с редиректом, время откатиться на исходный url
        return new Pair<>(responseCode, urlString);
    }

    /**
     * Immutable result of getWiFiBroadcastInfo, holding two formatted strings and a flag.
     */
    public static class WifiBroadcastInfo {
        /**
         * True when more than one scan result shares the current SSID, which includes the access
         * point the device is connected to.
         */
        public final boolean IsEnterprise;
        public final String CurrentWifiInfo;
        public final String BroadcastWifiInfo;

        public WifiBroadcastInfo(boolean isEnterprise, String currentWifiInfo, String broadcastWifiInfo) {
            this.IsEnterprise = isEnterprise;
            this.CurrentWifiInfo = currentWifiInfo;
            this.BroadcastWifiInfo = broadcastWifiInfo;
        }
    }

    /**
     * Summarizes the current Wi-Fi link and all scan results grouped by channel. Returns null when
     * Wi-Fi is off, there is no connection info, or a SecurityException is thrown.
     */
    @Nullable
    public static WifiBroadcastInfo getWiFiBroadcastInfo(Context context) {
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            if (!wifiManager.isWifiEnabled()) return null;

            final WifiInfo curInfo = wifiManager.getConnectionInfo();
            if (curInfo == null) return null;

            final List<ScanResult> scanResults = wifiManager.getScanResults();

            final SparseIntArray channel2Range = new SparseIntArray();
            final SparseIntArray channel2Count = new SparseIntArray();
            final SparseIntArray channel2MaxSignal = new SparseIntArray();
            int enterpriseCount = 0;

            // 0 means unknown band and -1 unknown channel until the frequency or a scan match
            // fills them in.
            int curRangeInd = 0;
            int curChannel = -1;
            // getFrequency exists from API 21. On older levels the band and channel come from the
            // scan entry whose BSSID matches.
            if (Build.VERSION.SDK_INT >= 21) {
                final int curFreq = curInfo.getFrequency();
                curRangeInd = getRangeInd(curFreq);
                curChannel = getWifiChannel(curFreq, curRangeInd);
            }

            if (scanResults != null && !scanResults.isEmpty()) {
                final String curBSSID = curInfo.getBSSID();
                String currentSSID = curInfo.getSSID();
                if (!TextUtils.isEmpty(currentSSID)) {
                    final int len = currentSSID.length();
                    // The length check keeps a lone quote character from reaching substring(1, 0).
                    // A quoted "home" becomes home, matching ScanResult.SSID.
                    if (len > 1 && currentSSID.startsWith(QUOTE)
                            && currentSSID.endsWith(QUOTE)) {
                        currentSSID = currentSSID.substring(1, len - 1);
                    }
                }

                for (ScanResult scanResult : scanResults) {
                    final int rangeInd = getRangeInd(scanResult.frequency);
                    final int channel = getWifiChannel(scanResult.frequency, rangeInd);
                    // getRangeInd only returns 0, 1 or 2, so this holds for every scan result.
                    Assert.assertTrue(rangeInd >= 0);

                    // Channel keys never collide across bands: 2.4 GHz gives 1 to 14 and 5 GHz
                    // gives 34 and up, so each key keeps one range. All out-of-band results share
                    // key -1 with range 0.
                    channel2Range.put(channel, rangeInd);

                    // Maps the RSSI in dBm onto 0 to 99 so signals from different results compare
                    // on one scale.
                    final int signalLevel = WifiManager.calculateSignalLevel(scanResult.level, WIFI_SIGNAL_NUM_LEVELS);
                    // A channel not yet seen reads as 0, so its first result always sets the
                    // maximum.
                    final int signal = channel2MaxSignal.get(channel);
                    if (signalLevel > signal || signal == 0) {
                        channel2MaxSignal.put(channel, signalLevel);
                    }

                    // Counts start at the SparseIntArray default of 0, so each scan result adds
                    // one to its channel.
                    channel2Count.put(channel, channel2Count.get(channel) + 1);
                    if (TextUtils.equals(scanResult.SSID, currentSSID)) {
                        enterpriseCount++;

                        // Fills the current channel only while it is still unknown, taking the
                        // first scan entry with the current BSSID.
                        if (curChannel == -1 && TextUtils.equals(scanResult.BSSID, curBSSID)) {
                            curChannel = channel;
                            curRangeInd = rangeInd;
                        }
                    }
                }
            }

            // SparseIntArray keeps keys in ascending order, so the summary lists channels low to
            // high, with the out-of-band key -1 first.
            final int count = channel2Count.size();
            final StringBuilder broadcastBuilder = new StringBuilder("Broadcast (range:channel:count:max signal):");

            if (count == 0) {
                broadcastBuilder.append(" unavailable");
            } else {
                // Each entry is written as range:channel:count:max, for example " 2GHz:6:3:87,",
                // and the string ends with a trailing comma.
                for (int i = 0; i < count; i++) {
                    final int channel = channel2Count.keyAt(i);
                    broadcastBuilder.append(" ").append(RANGE_GHZ_STR[channel2Range.get(channel)])
                            .append(":").append(channel).append(":").append(channel2Count.get(channel))
                            .append(":").append(channel2MaxSignal.get(channel)).append(",");
                }
            }

            // Shows the current link's band, channel and level on the 0 to 99 scale, for example
            // "Current (range:channel:signal): 5GHz:36:70".
            final String currentInfo = "Current (range:channel:signal): "
                    + RANGE_GHZ_STR[curRangeInd] + ":" + curChannel
                    + ":" + WifiManager.calculateSignalLevel(curInfo.getRssi(), WIFI_SIGNAL_NUM_LEVELS);

            return new WifiBroadcastInfo(enterpriseCount > 1, currentInfo, broadcastBuilder.toString());
        } catch (SecurityException ignore) {
        }
        return null;
    }

    /**
     * @param frequency
     * @return Channel number for the WiFi specified frequency or -1 when undefined.
     */
    public static int getWifiChannel(final int frequency) {
        // Works out the band from the frequency first, so any frequency outside both bands returns
        // -1.
        return getWifiChannel(frequency, getRangeInd(frequency));
    }

    /**
     * rangeInd must match the frequency. A wrong band index gives a meaningless channel number
     * rather than -1.
     */
    public static int getWifiChannel(final int frequency, int rangeInd) {
        switch (rangeInd) {
            case RANGE_IND_2_GHZ:
                // Channel 14 sits 12 MHz above channel 13 (2472), so the formula would wrongly
                // give (2484 - 2412) / 5 + 1 = 15.
                if (frequency == RANGE_2_GHZ_MAX_FREQ) {
                    return 14;
                }
                // Channels are 5 MHz apart starting from channel 1, so 2437 gives 25 / 5 + 1 = 6.
                return (frequency - RANGE_2_GHZ_MIN_FREQ) / 5 + 1;
            case RANGE_IND_5_GHZ:
                // 5180 gives 10 / 5 + 34 = 36, and 5825 gives 165.
                return (frequency - RANGE_5_GHZ_MIN_FREQ) / 5 + 34;
            case RANGE_IND_UNKNOWN:
            default:
                return -1;
        }
    }

    /**
     * Both bands use inclusive bounds, so for example 2400 or 5900 falls into the unknown range.
     */
    public static int getRangeInd(final int freq) {
        return (freq >= RANGE_2_GHZ_MIN_FREQ && freq <= RANGE_2_GHZ_MAX_FREQ) ? RANGE_IND_2_GHZ
                : (freq >= RANGE_5_GHZ_MIN_FREQ && freq <= RANGE_5_GHZ_MAX_FREQ) ? RANGE_IND_5_GHZ : RANGE_IND_UNKNOWN;
    }

    /**
     * Определяет тип подключения.
     *
     * @param context Контекст.
     * @return Возвращает идентификатор активного подключения ConnectivityManager.TYPE_*
     */
    public static int getNetworkType(Context context) {
        // Returns -1 when there is no active network or it is neither connected nor connecting.
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return (networkInfo != null && networkInfo.isConnectedOrConnecting()) ? networkInfo.getType() : -1;
    }

    /**
     * Returns null both when no network is active and on SecurityException, so callers cannot tell
     * the two apart.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo activeNetworkInfo = null;

        try {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetworkInfo = manager.getActiveNetworkInfo();
        } catch (SecurityException ignore) {
        }

        return activeNetworkInfo;
    }

    /**
     * Возвращает, является ли тип подключения широкополосным. Под широкополосным подразумевается тип ConnectivityManager.TYPE_WIFI или ConnectivityManager.TYPE_ETHERNET.
     *
     * @param context Контекст.
     */
    public static boolean isWidebandConnected(Context context) {
        // WiMAX is not counted here, unlike in isWifiConnection, and a network that is still
        // connecting counts because getNetworkType accepts it.
        final int networkType = getNetworkType(context);
        return networkType == ConnectivityManager.TYPE_WIFI || networkType == ConnectivityManager.TYPE_ETHERNET;
    }

    /**
     * Возвращает, доступно ли хотя бы одно из подключений типа ConnectivityManager.TYPE_WIFI или ConnectivityManager.TYPE_ETHERNET.
     */
    public static boolean isWidebandAvailable(Context context) {
        // Checks each type's own connected state, not the active network, so this is true when
        // Wi-Fi is connected even if another network is the active one.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        //noinspection deprecation
        final NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        return (wifiInfo != null && wifiInfo.isConnected()) || (ethernetInfo != null && ethernetInfo.isConnected());
    }

    /**
     * Возвращает, доступно ли какое-либо подключение к сети интернет.
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any active network counts, even one that is not yet connected, unlike
        // isNetworkConnected.
        return getActiveNetworkInfo(context) != null;
    }

    /**
     * Возвращает, есть ли в данный момент подключение к сети интернет.
     */
    public static boolean isNetworkConnected(Context context) {
        final NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static String getOperatorName(final Context mContext) {
        // "UNKNOWN" remains only without a telephony service or on SecurityException. Otherwise
        // the operator's name is returned as the platform gives it, possibly empty.
        String name = "UNKNOWN";
        final TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            if (tel != null) {
                name = tel.getNetworkOperatorName();
            }
        } catch (SecurityException ignore) {
        }
        return name;
    }

    /**
     * сигнал сети сотовой.
     * аккуратно, для c API => 17
     *
     * @param context
     * @return набор дбэмов и уровней по сигналам всех доступных приёмных вышек
     */
    @Nullable
    public static String getGsmSignalInfo(final Context context) {
        // Returns null below API 17, without a telephony service, on SecurityException, or when
        // the cell list is null or empty.
        String res = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                final List<CellInfo> cellInfos;
                try {
                    cellInfos = telephonyManager.getAllCellInfo();
                } catch (SecurityException ignore) {
                    return res;
                }
                if (cellInfos != null && !cellInfos.isEmpty()) {
                    final StringBuilder builder = new StringBuilder();
                    CellSignalStrength cellSignalStrength;
                    String type = null;
                    builder.append("Registered gsm cells: ");
                    for (CellInfo cellInfo : cellInfos) {
                        // Only registered cells are reported. Neighbouring cells in the list are
                        // skipped.
                        if (cellInfo.isRegistered()) {
                            cellSignalStrength = null;
                            type = null;
                            if (cellInfo instanceof CellInfoGsm) {
                                final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                                cellSignalStrength = cellInfoGsm.getCellSignalStrength();
                                type = CELL_TYPE_GSM;
                            } else if (cellInfo instanceof CellInfoCdma) {
                                final CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                                cellSignalStrength = cellInfoCdma.getCellSignalStrength();
                                type = CELL_TYPE_CDMA;
                            } else if (cellInfo instanceof CellInfoWcdma) {
                                // The WCDMA signal getter exists only from API 18. On API 17 the
                                // label is written alone, without the dBm and level figures.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    final CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                                    cellSignalStrength = cellInfoWcdma.getCellSignalStrength();
                                }
                                type = CELL_TYPE_WCDMA;
                            } else if (cellInfo instanceof CellInfoLte) {
                                final CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                                cellSignalStrength = cellInfoLte.getCellSignalStrength();
                                type = CELL_TYPE_LTE;
                            }
                            if (type != null) {
                                // Each known cell adds its type and, when signal data exists, dBm
                                // and level, for example " LTE:-95:3, ". Unrecognised CellInfo
                                // subclasses add nothing.
                                builder.append(" ").append(type);
                                if (cellSignalStrength != null) {
                                    final int dbm = cellSignalStrength.getDbm();
                                    builder.append(":").append(dbm).append(":")
                                            .append(cellSignalStrength.getLevel())
                                            .append(", ");
                                }
                            }
                        }
                    }
                    // The prefix is always present, so with no registered cells the result is just
                    // "Registered gsm cells: ".
                    res = builder.toString();
                }
            }
        }
        return res;
    }

    /**
     * Only checks that java.net.URL can parse the string, which requires a protocol it knows. No
     * connection is made.
     */
    public static boolean isUrlValid(String url) {
        boolean isMalformed = true;
        try {
            new URL(url);
            isMalformed = false;
        } catch (MalformedURLException e) {
            isMalformed = true;
        }
        return !isMalformed;
    }

    public static boolean hasImei(@NonNull final Context context) {
        Assert.assertNotNull("context == null : 4028818A55DA5CA40155DA5CA4700000", context);
        // Returns true for any SIM state other than not ready, including absent.
        final TelephonyManager mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // 6 - значение TelephonyManager.SIM_STATE_NOT_READY
        return mgr.getSimState() != 6;
    }

    /*
        Обработчики соединения
     */
    public static interface Handler {
    }

    /**
     * Receives the raw connection only after a 200 status. The connection is disconnected as soon
     * as the handler returns.
     */
    public static interface ConnectionHandler<T> extends Handler {
        public T handleConnection(HttpURLConnection connection) throws IOException;
    }

    /**
     * Receives the buffered response stream after a 200 status. The stream is closed as soon as
     * the handler returns.
     */
    public static interface InputHandler<T> extends Handler {
        public T handleInput(InputStream in) throws IOException;
    }

    /**
     * handleConnection always calls this with a null stream and writes the returned bytes itself.
     */
    public static interface OutputHandler extends Handler {
        public byte[] getOutputBytes(final OutputStream out) throws IOException;
    }

    /**
     * handleConnection reports non-200 statuses through handleResponseCode and IOExceptions
     * through handleException. A malformed address reaches neither.
     */
    public static interface ResponseHandler extends Handler {
        public void handleResponseCode(int responseCode);

        public void handleException(Exception e);
    }
}
