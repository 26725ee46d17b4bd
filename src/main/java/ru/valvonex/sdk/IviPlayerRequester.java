/*
 * Builds and sends the player's HTTP API requests and turns their JSON answers into framework
 * value objects. Each call starts a RequestBuilder with the app version setter and the user A/B
 * bucket setter, then adds session and id parameters and, for some endpoints, the tele2 flag. The
 * call then hands the builder to the inherited request helpers. init() must run before any request
 * for its global setter to be applied, and IviSdkApplication calls it from its static initializer.
 */
package ru.valvonex.sdk;

import android.content.res.Resources;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.billing.ProductOptions;
import ru.valvonex.framework.model.ContentUtils;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.api.BaseRequester;
import ru.valvonex.framework.model.api.RequestBuilder;
import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.VersionInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.Jsoner;

class IviPlayerRequester extends BaseRequester {
    private static final String BASE_BILLING_URL = "https://api.player.example/mobileapi/billing/v1/";

    private static final String URL_VIDEO_INFO = "https://api.player.example/mobileapi/videoinfo/v5/";
    private static final String URL_BILLING_CONTENT_OPTIONS = BASE_BILLING_URL + "purchase/content/options/";
    private static final String URL_COMPILATION_INFO = "https://api.player.example/mobileapi/compilationinfo/v5/";
    private static final String URL_VIDEO_FROM_COMPILATION = "https://api.player.example/mobileapi/videofromcompilation/v5/";
    private static final String PARAM_TELE_2 = "tele2";

    /**
     * Replaces the base class's global custom setter. From then on, that hook puts tele2=1 on
     * every request builder it is applied to.
     */
    public static void init() {
        sGlobalCustomSetter = new RequestParamSetter() {
            @Override
            public void setParam(RequestBuilder requestBuilder) {
                requestBuilder.putParam(PARAM_TELE_2, 1);
            }
        };
    }

    static VersionInfo getIviVersionInfo(int appVersion, String platform, String deviceId)
            throws IOException, JSONException {
        // Uses the default parameter setters instead of the version and bucket setters, adding the
        // platform as "device" and the device id as "uid".
        final JSONObject response = getResponseResult(requestObject("https://api.player.example/mobileapi/appversioninfo/v5/", new RequestBuilder(getDefaultParamSetters(appVersion))
                .putParam("device", platform)
                .putParam("uid", deviceId)));
        // A null result from getResponseResult yields null instead of a VersionInfo.
        return ((response != null) ? new VersionInfo(response) : null);
    }

    static ShortContentInfo getVideoInfo(int appVersion, String auth, int videoId) throws JSONException, IOException {
        final RequestBuilder params = new RequestBuilder(
                new AppVersionSetter(appVersion),
                USER_AB_BUCKET_SETTER)
                .putParam("session", auth)
                .putParam("id", videoId);
        return Jsoner.read(requestObject(URL_VIDEO_INFO, params).optJSONObject("result"), ShortContentInfo.class);
    }

    static ShortContentInfo getCompilationInfo(int appVersion, String auth, int compilationId)
            throws IOException, JSONException {
        final RequestBuilder params = new RequestBuilder(
                new AppVersionSetter(appVersion),
                USER_AB_BUCKET_SETTER)
                .putParam("session", auth)
                .putParam("id", compilationId)
                .putParam(PARAM_TELE_2, 1);
        return Jsoner.read(requestObject(URL_COMPILATION_INFO, params).optJSONObject("result"), ShortContentInfo.class);
    }

    static ProductOptions getContentPurchaseOptions(int appVersion, String auth, int contentId, ErrorListener listener)
            throws IOException, JSONException {
        final RequestBuilder params = new RequestBuilder(
                new AppVersionSetter(appVersion),
                USER_AB_BUCKET_SETTER)
                .putParam("session", auth)
                .putParam("id", contentId);

        ProductOptions productOptions = null;
        final JSONObject out = requestObject(URL_BILLING_CONTENT_OPTIONS, params, listener);
        // An "error" key that is present but JSON null counts as success. When the key holds a
        // real value, the errors go to checkErrors with the listener and the method returns null.
        if (out.has("error") && !out.isNull("error")) {
            checkErrors(out, URL_BILLING_CONTENT_OPTIONS, listener);
        } else {
            productOptions = Jsoner.read(out.optJSONObject("result"), ProductOptions.class);
        }
        return productOptions;
    }

    /**
     * Same request without an error listener, so checkErrors receives null.
     */
    static ProductOptions getContentPurchaseOptions(int appVersion, String auth, int contentId)
            throws JSONException, IOException {
        return getContentPurchaseOptions(appVersion, auth, contentId, null);
    }

    /**
     * Default form that also fills each video's title_string.
     */
    static Video[] videosFromCompilation(int appVersion, String auth, int videoId, int hru, int seasonOrArtId,
                                         int iviBlockId) throws JSONException, IOException {
        return videosFromCompilation(appVersion, auth, videoId, hru, seasonOrArtId, iviBlockId, true);
    }

    @SuppressWarnings("SameParameterValue")
    static Video[] videosFromCompilation(int appVersion, String auth, int videoId, int hru,
                                         int seasonOrArtId, int iviBlockId, boolean setVideoTitleString) throws JSONException, IOException {
        final RequestBuilder params = new RequestBuilder(
                new AppVersionSetter(appVersion), USER_AB_BUCKET_SETTER)
                .putParam("session", auth)
                .putParam("id", videoId)
                .putParam(PARAM_TELE_2, 1);
        // -1 means no season filter
        if (hru != -1) params.putParam("season", hru);
        // The "from" and "to" range bounds come from seasonOrArtId and iviBlockId, and "season"
        // has already been added only when hru is not -1.
        final Video[] videos = requestTypedArray(URL_VIDEO_FROM_COMPILATION,
                params.putParam("from", seasonOrArtId).putParam("to", iviBlockId), Video.class);

        if (setVideoTitleString) {
            // Title strings use the application's Resources through the Presenter singleton, so
            // this branch needs that context.
            final Resources resources = Presenter.getInst().getApplicationContext().getResources();
            for (Video v : videos) {
                v.title_string = ContentUtils.getVideoTitleString(resources, v);
            }
        }

        return videos;
    }

}
