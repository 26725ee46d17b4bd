/*
 * Requests ad lists from a JSON-RPC endpoint and logs each call. One process-wide instance is
 * stored and read through static accessors, and two static fields choose which remote method
 * getAdvList calls. createClient gives the library a request handler that sets the User-Agent and
 * a response handler that writes a LIGHT_SERVER AppLog with the request, status, response and
 * timing.
 */
package ru.valvonex.framework.model;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.b;
import org.alexd.jsonrpc.c;
import org.alexd.jsonrpc.d;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.media.adv.AdvBlock;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.applog.AppLogger;
import ru.valvonex.framework.model.value.Adv;
import ru.valvonex.framework.model.value.AdvList;
import ru.valvonex.framework.model.value.RpcAdvContext;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.L;

public abstract class BaseIviJsonRpc {
    private static final String METHOD_ADV_GET = "da.adv.get";
    private static final String METHOD_ADV_GET_ORDER = "da.adv.get_order";
    protected static final String JSON_RPC_URL = "https://api.video.example/light/";
    private static final int DEFAULT_TIMEOUT = 10000;
    private final c.b mResponseHandler = new JsonRpcResponseHandler();
    private final c.a_2 mRequestHandler = new JsonRpcRequestHandler();

    /**
     * Read on each getAdvList call. When true, the order method is called with sAdrOrderId and
     * only the subsite; otherwise the plain method is called with the full ad context JSON.
     */
    public static boolean sUseGetOrder = false;
    public static String sAdrOrderId = null;

    /**
     * Holds whatever setInstance last stored; getInstance returns null until then.
     */
    private static BaseIviJsonRpc sInstance = null;

    public static void setInstance(BaseIviJsonRpc i) {
        sInstance = i;
    }
    public static BaseIviJsonRpc getInstance() {
        return sInstance;
    }

    /**
     * Unchecked cast: asking for the wrong class still compiles, and the failure shows up only
     * where the result is used as T.
     */
    public static <T> T getInstance(Class<T> tClass) {
        return (T) sInstance;
    }

    public AdvList getAdvList(final RpcAdvContext rpcAdvContext, final IAdvDatabase advDatabase, final int contentId, final AdvBlock.Type advType, final int timeout)
            throws JSONException, JSONRPCException {
        Assert.assertNotNull(advDatabase);

        // A zero or negative timeout means the default; for example 0 becomes 10000, while 5000
        // stays 5000.
        final int realTimeout = timeout > 0 ? timeout : DEFAULT_TIMEOUT;

        try {
            Thread.sleep(0);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }

        final b client = createClient(JSON_RPC_URL, realTimeout);

        JSONArray result = null;

        final String account_type = Adv.getAdvType(advType);
        if (sUseGetOrder) {
            result = client.d(METHOD_ADV_GET_ORDER, contentId,
                    sAdrOrderId,
                    new JSONObject().put("site", rpcAdvContext.getSubsite()),
                    account_type);
        } else {
            result = client.d(METHOD_ADV_GET, contentId, rpcAdvContext.createJson(false, advDatabase), account_type);
        }
        //noinspection ConstantConditions
        final String strResult = result == null ? "" : result.toString();

        // Result text that starts with a brace is parsed as an object and handed to
        // BaseRequester.checkErrors under the ad-get method name before the list is built.
        if (strResult.startsWith("{")) { //это может случиться если у нас ошибка сервера
            final JSONObject json = new JSONObject(strResult);
            BaseRequester.checkErrors(json, METHOD_ADV_GET);
        }

        L.d("Advertisement requested..");
        L.d(strResult);

        // The list is built from the raw array, which is null when the call returned nothing.
        return new AdvList(advType, result);
    }

    protected b createClient(final String url) {
        return createClient(url, DEFAULT_TIMEOUT);
    }

    protected b createClient(final String url, final int timeout) {
        // Every client built by one instance is given the same two handler objects.
        final b client = b.a(url, d.a_2.VERSION_2, mRequestHandler, mResponseHandler);
        client.b(timeout);
        client.a(timeout);
        L.d("JSONRPC url: ", url);
        return client;
    }

    private static class JsonRpcResponseHandler implements c.b {
        /**
         * Builds one AppLog per finished call. The method comes from the POST, the params from the
         * sent JSON body and the status from the response line, and the record goes to the shared
         * AppLogger.
         */
        private static void logRequest(String url, HttpPost httpPost, JSONObject jsonObject, HttpResponse httpResponse, String response, long requestDate, long executionTime) {
            L.d("Request was executed in ", executionTime, " milliseconds");

            AppLog log = new AppLog();
            log.setRequestDate(requestDate);
            log.setRequestType(AppLog.RequestType.LIGHT_SERVER);
            log.setHttpMethod(httpPost.getMethod());
            log.setRequestUrl(url);
            log.setParams(jsonObject.toString());
            log.setResponseCode(httpResponse.getStatusLine().getStatusCode());
            log.setResponseMessage(response);
            log.setResponseTime(executionTime);
            AppLogger.getInstance().log(log);
        }

        @Override
        public void handle(String url, HttpPost httpPost, JSONObject jsonObject, HttpResponse httpResponse, String response, long requestDate, long executionTime) {
            logRequest(url, httpPost, jsonObject, httpResponse, response, requestDate, executionTime);
        }
    }

    private static class JsonRpcRequestHandler implements c.a_2 {
        @Override
        public void preprocess(HttpRequest request) {
            // Every request goes out with the app's fixed User-Agent, replacing any value already
            // set under that name.
            request.setHeader("User-Agent", BaseConstants.USER_AGENT);
        }
    }
}
