/*
 * Installs a JSON-RPC client subclass as the shared instance. It appends a fixed query parameter
 * to every server URL and adds a request for a content's additional data. init() must run before
 * other code reaches the shared instance through BaseIviJsonRpc. getAdditionalData builds the
 * request, gets a signed client for a fixed endpoint, sends the request, checks the answer for
 * errors, then maps it to AdditionalData and logs each step.
 */
package ru.valvonex.sdk;

import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.b;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.BaseIviJsonRpc;
import ru.valvonex.framework.model.IAdvDatabase;
import ru.valvonex.framework.model.IviJsonRpc;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.AdditionalData;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

class IviPlayerJsonRpc extends IviJsonRpc {

    private static final String JSON_RPC_TELE2_URL = "&tele2=1";
    private static final String METHOD_CONTENT_GET_ADDITIONAL_DATA = "da.content.get_additional_data";

    public static void init() {
        IviJsonRpc instance = new IviPlayerJsonRpc();
        BaseIviJsonRpc.setInstance(instance);
    }

    @Override
    protected b createClient(final String serverUrl, final int currentTimeout) {
        // Every client gets the fixed parameter appended. A serverUrl without a query string
        // gets it as its query.
        return super.createClient(serverUrl + (serverUrl.contains("?") ? JSON_RPC_TELE2_URL : "?" + JSON_RPC_TELE2_URL.substring(1)), currentTimeout);
    }

    public AdditionalData getAdditionalData(final RpcContext rpcContext, final IAdvDatabase db, final int contentId) throws JSONException, JSONRPCException {
        // The request carries the content id and the context JSON built against the ad database.
        final JSONObject jRequest = b.b(METHOD_CONTENT_GET_ADDITIONAL_DATA, contentId, rpcContext.createJson(false, db));
        // The client is created for a fixed endpoint, using both the base and the current app
        // version from the context.
        final b clientToUse = tryToCreateSignedClient("https://api.video-service.example/light/", rpcContext.baseAppVersion, rpcContext.getAppVersion(), jRequest);
        L.dTag("JSONRPC", "Request: ", jRequest);
        final JSONObject jObj = clientToUse.b(jRequest);
        L.dTag("JSONRPC", "Answer: ", jObj);
        // Errors are checked before the answer is parsed into AdditionalData.
        BaseRequester.checkErrors(jObj, METHOD_CONTENT_GET_ADDITIONAL_DATA);
        final AdditionalData result = Jsoner.read(jObj, AdditionalData.class);
        L.dTag("AdditionalData", "Files:");
        // The files are read only for logging, one entry per media file.
        for (final MediaFile mediaFile : result.files) {
            L.dTag("AdditionalData", mediaFile.toString());
        }
        return result;
    }
}
