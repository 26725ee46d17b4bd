/*
 * Calls JSON-RPC methods on the video API to fetch full content data and to report watch history.
 * Each request is signed when keys exist for the chosen app version. Signing needs a server
 * timestamp, which timestampGet fetches and caches in static fields for eight minutes. The
 * timestamp is joined to the request JSON and hashed with a Blowfish CMAC, and the app version,
 * timestamp and hex signature go into the URL query. contentGet also writes the returned watch id
 * onto the RpcContext passed in.
 */
package ru.valvonex.framework.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import junit.framework.Assert;

import org.alexd.jsonrpc.JSONRPCException;
import org.alexd.jsonrpc.b;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.value.MediaFile;
import ru.valvonex.framework.model.value.RequestSignatureKeys;
import ru.valvonex.framework.model.value.RpcContext;
import ru.valvonex.framework.model.value.VideoFull;
import ru.valvonex.framework.utils.BlowfishCmac;
import ru.valvonex.framework.utils.HexUtils;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;

public class IviJsonRpc extends BaseIviJsonRpc {
    private static final String METHOD_TIMESTAMP_GET = "da.timestamp.get";
    private static final String METHOD_CONTENT_WATCHED = "da.content.watched";
    private static final String METHOD_CONTENT_GET = "da.content.get";
    /**
     * 480000 ms is eight minutes; a fetched timestamp is reused until then.
     */
    private static final long TIMESTAMP_LIFETIME_MILLIS = 480000L;
    /**
     * Static, so the cached timestamp and its expiry are shared by every instance.
     */
    private static long sTimestampLifetime = 0;
    private static String sTimestamp = null;

    @NonNull
    private String timestampGet() throws JSONRPCException {
        // Refetches when nothing is cached or the expiry has passed; the expiry moves only after a
        // successful fetch, so a call that throws leaves the next call to fetch again.
        if (TextUtils.isEmpty(sTimestamp) || sTimestampLifetime < System.currentTimeMillis()) {
            final b client = createClient("https://api.video.example/light/");

            L.dTag("JSONRPC", "Request: ", METHOD_TIMESTAMP_GET);
            sTimestamp = client.c(METHOD_TIMESTAMP_GET);
            // A null answer fails here after sTimestamp was set to null, so the next call sees it
            // empty and fetches again.
            Assert.assertNotNull(sTimestamp);
            L.dTag("JSONRPC", "Answer: ", sTimestamp);

            sTimestampLifetime = System.currentTimeMillis() + TIMESTAMP_LIFETIME_MILLIS;
        }
        return sTimestamp;
    }

    /**
     * The signed text is the timestamp followed directly by the JSON: timestamp "T" and json
     * {"id":1} give T{"id":1}; getBytes uses the platform default charset.
     */
    private static String calcSignWithTimestamp(@NonNull String timestamp, @NonNull String json, RequestSignatureKeys keys) {
        Assert.assertNotNull(json);
        final String toEncode = timestamp + json;
        return HexUtils.toHex(BlowfishCmac.calculateHash(toEncode.getBytes(), keys));
    }

    protected b tryToCreateSignedClient(@NonNull String url, int versionInfoAppVersion, int appVersion, @NonNull JSONObject request) throws JSONRPCException {
        // Keys are looked up by versionInfoAppVersion, while the URL carries appVersion; for
        // non-cast calls these come from different fields.
        final RequestSignatureKeys signatureKey = RequestSignatureKeysHolder.getKeys(versionInfoAppVersion);
        if (signatureKey != null) {
            final String timestamp = timestampGet();
            // The url must not already hold a query string, since this appends one starting with
            // "?"; the signature is lower-cased hex.
            url += "?app_version=" + appVersion + "&ts=" + timestamp + "&sign=" + calcSignWithTimestamp(timestamp, request.toString(), signatureKey).toLowerCase();
        } else {
            // Without keys the request still goes out, unsigned, to the bare url.
            L.dTag("JSONRPC", "Keys not found");
        }
        return createClient(url);
    }

    /**
     * Same as contentGet with advForCast set to true.
     */
    public VideoFull contentGetForCastAfterCheck(RpcContext rpcContext, IAdvDatabase db, int contentId) throws JSONRPCException, JSONException {
        return contentGet(rpcContext, db, contentId, true);
    }

    public VideoFull contentGet(RpcContext rpcContext, IAdvDatabase db, int videoId, boolean advForCast) throws JSONException, JSONRPCException {
        // For cast, the cast app version serves both key lookup and the URL; otherwise keys use
        // baseAppVersion and the URL uses getAppVersion().
        final int versionInfoAppVersion = advForCast ? rpcContext.castAppVersion : rpcContext.baseAppVersion;
        final int appVersion = advForCast ? rpcContext.castAppVersion : rpcContext.getAppVersion();
        // Params are the video id and the context JSON built for cast or not; this same JSONObject
        // is signed and then sent, so it must not change in between.
        final JSONObject request = b.b(METHOD_CONTENT_GET, videoId, rpcContext.createJson(advForCast, db));
        //Signed client
        final b client = tryToCreateSignedClient("https://api.video.example/light/", versionInfoAppVersion, appVersion, request);
        L.dTag("JSONRPC", "Request: ", request);

        final JSONObject result = client.b(request);
        L.dTag("JSONRPC", "Answer: ", result);

        // The answer is checked for errors before it is parsed into VideoFull.
        BaseRequester.checkErrors(result, METHOD_CONTENT_GET);
        final VideoFull content = Jsoner.read(result, VideoFull.class);

        // Side effect: later users of this rpcContext see the watch id from this answer.
        rpcContext.watchid = content.watchid;

        L.dTag("VideoFull", "Files:");
        for (final MediaFile mediaFile : content.files) {
            L.dTag("VideoFull", mediaFile.toString());
        }

        return content;
    }

    /**
     * Sends watch histories with a version number, choosing versions and signing exactly as
     * contentGet does; nothing is returned, and the answer is only checked for errors.
     */
    public void contentWatched(RpcContext rpcContext, JSONObject watchHistories, long version, boolean advForCast) throws JSONRPCException {
        final int versionInfoAppVersion = advForCast ? rpcContext.castAppVersion : rpcContext.baseAppVersion;
        final int appVersion = advForCast ? rpcContext.castAppVersion : rpcContext.getAppVersion();
        final JSONObject request = b.b(METHOD_CONTENT_WATCHED, version, watchHistories);
        //Signed client
        final b client = tryToCreateSignedClient("https://api.video.example/light/", versionInfoAppVersion, appVersion, request);
        L.dTag("JSONRPC", "Request: ", request);

        final JSONObject result = client.b(request);
        L.dTag("JSONRPC", "Answer: ", result);

        BaseRequester.checkErrors(result, METHOD_CONTENT_WATCHED);
    }
}
