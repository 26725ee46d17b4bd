/*
 * Adds a tracking envelope to every event: uid, lib, creation timestamp, a props object and, when
 * present, an A/B test object. Props are gathered from shared singletons (device, network, push,
 * campaign, session and user state) when toJson runs, not when the event is constructed. Each
 * concrete event then appends its own fields through fillJsonProps.
 */
package ru.valvonex.framework.model.groot;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.gcm.GcmHelper;
import ru.valvonex.framework.model.AppStartData;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.model.UserController;
import ru.valvonex.framework.model.cpa.CpaManager;
import ru.valvonex.framework.model.value.User;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.NetworkUtils;

public abstract class BaseGrootTrackData extends BaseGrootData {

    private static final String DEFAULT_LIB = "android";
    private static final String UID = "uid";
    private static final String LIB = "lib";
    private static final String TS = "ts";
    private static final String PROPS = "props";

    private final String mLib;
    private final int mAppVersion;
    /**
     * Wall-clock milliseconds taken at construction, so ts is the creation time even if the event
     * is serialised later.
     */
    private final long mTimestamp;

    protected BaseGrootTrackData(String name, int appVersion, int subsiteId, String lib) {
        super(name, subsiteId);
        mAppVersion = appVersion;
        mLib = lib;
        mTimestamp = System.currentTimeMillis();
    }

    /**
     * Lib defaults to "android".
     */
    protected BaseGrootTrackData(String name, int appVersion, int subsiteId) {
        this(name, appVersion, subsiteId,  DEFAULT_LIB);
    }


    /**
     * Runs inside BaseGrootData.toJson after name, subsite_id and ivi_id are written. Any
     * JSONException here makes toJson return an empty object.
     */
    @Override
    protected void fillJson(JSONObject json) throws JSONException {
        json.put(UID, mUid);
        json.put(LIB, mLib);
        json.put(TS, mTimestamp);
        json.put(PROPS, buildJsonProps());
        GrootManager groot = GrootManager.getInstance();
        JSONObject abTestsObject = groot.getAbTestsObject();
        // abTests is written only for a non-null object, so the key is absent rather than present
        // and empty.
        if (abTestsObject != null) {
            json.put("abTests", abTestsObject);
        }
    }

    /**
     * Values are read at serialisation time. JSONObject.put with a null value removes the key, so
     * campaign or session values that come back null do not appear at all.
     */
    private JSONObject buildJsonProps() throws JSONException {
        final JSONObject propsJson = new JSONObject();
        Context context = Presenter.getInst().getApplicationContext();

        propsJson.put("$os", "Android");
        propsJson.put("$os_version", android.os.Build.VERSION.RELEASE);
        propsJson.put("$manufacturer", android.os.Build.MANUFACTURER);
        propsJson.put("$brand", android.os.Build.BRAND);
        propsJson.put("$device_model", android.os.Build.MODEL);
        propsJson.put("$carrier", NetworkUtils.getOperatorName(context));
        propsJson.put("$radio", NetworkUtils.getNetworkType(context));
        // Flags are sent as 1 or 0, not true or false, as are svod_active, is_personalizable and
        // is_buyer below.
        propsJson.put("pushenabled", GcmHelper.isPushEnabled() ? 1 : 0);
        propsJson.put("cpu", Build.CPU_ABI);
        propsJson.put("zoom_level", BaseUtils.getDeviceFontScale(context.getResources()));

        //Это версия приложения
        propsJson.put("$app_version", mAppVersion);

        // startData is used without a null check, so GrootHelper must have start data before any
        // track event is serialised.
        final AppStartData startData = GrootHelper.getAppStartData();

        propsJson.put("$utm_campaign", startData.getUtmCampaign());
        propsJson.put("$utm_source", startData.getUtmSource());
        propsJson.put("$utm_term", startData.getUtmTerm());
        propsJson.put("$utm_medium", startData.getUtmMedium());
        propsJson.put("$utm_content", startData.getUtmContent());

        propsJson.put("$g_campaign", startData.getGCampaign());
        propsJson.put("$g_source", startData.getGSource());
        propsJson.put("$g_term", startData.getGTerm());
        propsJson.put("$g_medium", startData.getGMedium());
        propsJson.put("$g_content", startData.getGContent());

        // tapstream session id
        propsJson.put("tsid", CpaManager.getInstance().getTapstreamSessionId());

        // branch
        propsJson.put("branch_id", CpaManager.getInstance().getBranchId(context));

        final String blockId = GrootHelper.getCurrentBlockId();
        if (!TextUtils.isEmpty(blockId)) {
            propsJson.put("block_id", blockId);
        }

        final String refPage = GrootHelper.getRefPage();
        if (!TextUtils.isEmpty(refPage)) {
            propsJson.put("ref_page", refPage);
        }

        // delivery_type_id is sent only together with a non-empty delivery id.
        final String deliverId = GrootHelper.getCurrentDeliverId();
        if (!TextUtils.isEmpty(deliverId)) {
            propsJson.put("delivery_id", deliverId);
            propsJson.put("delivery_type_id", GrootHelper.getCurrentDeliveryTypeId());
        }

        final String collectionId = GrootHelper.getCollectionId();
        if (!TextUtils.isEmpty(collectionId)) {
            propsJson.put("collection_id", collectionId);
        }

        // Subscription status needs a current user. is_personalizable and is_buyer also need that
        // user to have properties.
        final User user = UserController.getInstance().getCurrentUser();
        if (user != null) {
            propsJson.put("svod_active", user.hasActiveSubscription() ? 1 : 0);
            if (user.properties != null) {
                propsJson.put("is_personalizable", user.properties.is_personalizable ? 1 : 0);
                propsJson.put("is_buyer", user.properties.is_buyer ? 1 : 0);
            }
        }
        // Subclass fields are added last, so any key they reuse overwrites the common value.
        fillJsonProps(propsJson);
        return propsJson;
    }

    protected abstract void fillJsonProps(JSONObject json) throws JSONException;

}
