/*
 * Sends GET requests whose URLs come from VigoRequestBuilder subclasses and turns the answers into
 * objects. requestNetworkStatus parses the body into a VigoNetworkStatus, while requestNotify
 * reports a playback event and expects no result object. A 200 answer is parsed, 204 yields null,
 * and any other code throws VigoRequestFailedException; connection and timeout errors also
 * propagate to the caller. The parameter encoder is chosen once, when the class loads.
 */
package ru.valvonex.framework.model.vigo;

import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.Assert;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.utils.IoUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class VigoRequester {

    /**
     * Timeouts are in milliseconds; the read timeout is shared, while notify requests get a longer
     * connect timeout than status requests.
     */
    private static final int READ_TIMEOUT = 3000;
    private static final int NOTIFY_CONNECT_TIMEOUT = 15000;
    private static final int NETWORK_STATUS_CONNECT_TIMEOUT = 5000;

    /**
     * The AES-and-Base64 encoder is used when it reports itself available; otherwise parameters
     * are only URL-encoded.
     */
    private static final VigoParamsEncoder PARAMS_ENCODER = AesAndBase64VigoParamsEncoder.isAvailable() ? new AesAndBase64VigoParamsEncoder() : new UrlEncodeVigoParamsEncoder();

    private static <T> T request(final VigoRequestBuilder requestBuilder, int connectTimeout, final Class<T> resultClass) throws Exception {
        Assert.assertNotNull(requestBuilder);

        final String requestUri = requestBuilder.build();
        final HttpURLConnection http = (HttpURLConnection) new URL(requestUri).openConnection();
        http.setConnectTimeout(connectTimeout);
        http.setReadTimeout(READ_TIMEOUT);
        http.setRequestMethod("GET");
        http.setDoInput(true);

        // The optional sStethoLogger hook sees each connection before it opens and, once a
        // response code has been read, after it finishes in every branch.
        if (BaseRequester.sStethoLogger != null) {
            BaseRequester.sStethoLogger.preConnection(http, requestUri);
        }

        http.connect();

        // Reading the response code performs the request; a timeout or I/O failure here skips the
        // post-connection hook and propagates to the caller.
        final int responseCode = http.getResponseCode();
        L.d("VIGO response code: ", responseCode);

        T responseObject;

        if (responseCode == HttpURLConnection.HTTP_OK) {
            try {
                final String response = IoUtils.readStreamAndClose(http.getInputStream(), "UTF-8");
                // The notify path passes a null resultClass, so a 200 there logs the body as an
                // error and returns null.
                if (resultClass != null) {
                    responseObject = Jsoner.read(response, resultClass);
                } else {
                    responseObject = null;
                    L.e(String.format(
                            "resultType is null for responseCode %d; request = %s; response = %s",
                            responseCode, requestUri, response));
                }
            } finally {
                if (BaseRequester.sStethoLogger != null) {
                    BaseRequester.sStethoLogger.postConnection(http);
                }
            }
        } else if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
            if (BaseRequester.sStethoLogger != null) {
                BaseRequester.sStethoLogger.postConnection(http);
            }
            responseObject = null;
        } else {
            final VigoError vigoError;
            try {
                // For 4xx and 5xx codes the error body is parsed as VigoError and its error and
                // description are put in the exception message; other codes report only the
                // number.
                if (responseCode >= 400 && responseCode <= 599) {
                    String errorResp = IoUtils.readStreamAndClose(http.getErrorStream(), "UTF-8");
                    vigoError = Jsoner.read(errorResp, VigoError.class);
                    throw new VigoManager.VigoRequestFailedException("VIGO " + vigoError.error + " error! responseCode: " + responseCode + "; description: " + vigoError.description);
                } else {
                    throw new VigoManager.VigoRequestFailedException("VIGO unknown error! responseCode: " + Integer.toString(responseCode));
                }
            } finally {
                if (BaseRequester.sStethoLogger != null) {
                    BaseRequester.sStethoLogger.postConnection(http);
                }
            }
        }

        return responseObject;
    }

    /**
     * Used for requests whose response body is not needed.
     */
    private static void request(final VigoRequestBuilder requestBuilder, int connectTimeout) throws Exception {
        request(requestBuilder, connectTimeout, null);
    }

    /**
     * With no qualities an empty array goes to the builder, which is how changeNetwork calls it.
     */
    public static VigoNetworkStatus requestNetworkStatus(final VigoQuality... availableQualities) throws Exception {
        return request(new NetworkStatusVigoRequestBuilder(PARAMS_ENCODER, availableQualities), NETWORK_STATUS_CONNECT_TIMEOUT, VigoNetworkStatus.class);
    }

    /**
     * Passes every argument unchanged to NotifyVigoRequestBuilder and waits up to the longer
     * notify connect timeout.
     */
    public static void requestNotify(
            int sessionId, int playbackPos, final VigoQuality quality,
            final Integer networkSpeed, float playbackSpeed, float audioVolume,
            final VigoEventType vigoEventType, int loadingTime, boolean waitStart,
            final Integer errorCode, final Long fileByteSize) throws Exception {
        request(new NotifyVigoRequestBuilder(PARAMS_ENCODER, sessionId,
                playbackPos, quality,
                networkSpeed, playbackSpeed, audioVolume,
                vigoEventType, loadingTime, waitStart,
                errorCode, fileByteSize), NOTIFY_CONNECT_TIMEOUT);
    }
}
