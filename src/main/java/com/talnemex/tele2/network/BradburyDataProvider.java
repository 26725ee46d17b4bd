/*
 * Defines the contract for reading and changing the app's server-side data: user registration and
 * info, banners, EPG schedules, live channels, purchases (indents), likes, menus, messages,
 * services and device config. Subclasses supply every data method. The base class only keeps the
 * Context, app key and device id passed at construction, and reads the install id from
 * AppPreferences on demand. Construction fails fast on an empty key, so any instance carries a
 * non-empty appKey and deviceId.
 */
package com.talnemex.tele2.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.talnemex.tele2.models.app.AppMenuItem;
import com.talnemex.tele2.models.app.BannerInfoBradbury;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.EpgItem;
import com.talnemex.tele2.models.app.Indent;
import com.talnemex.tele2.models.app.LikeInfo;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.ServiceContent;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.models.bradbury.PageScreen;
import com.talnemex.tele2.models.bradbury.RequiredAppVersion;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.util.AppPreferences;
import com.talnemex.tele2.util.BradburyLogger;

import java.util.List;
import java.util.Map;

public abstract class BradburyDataProvider {

    private String appKey;
    private String deviceId;
    private Context context;

    /**
     * Fields are assigned before the check. TextUtils.isEmpty treats null and "" alike, so a null
     * deviceId throws IllegalArgumentException and the debug log never runs. The Context is not
     * checked.
     */
    protected BradburyDataProvider(Context context, String appKey, String deviceId) {
        this.context = context;
        this.appKey = appKey;
        this.deviceId = deviceId;
        if(TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.deviceId))
            throw new IllegalArgumentException(" App key or deviceId empty ");
        // Runs only after validation passes, and logs both raw values at debug level.
        BradburyLogger.logDebug("BradburyDataProviderAbs"," Created with params mAppKey: " + appKey + "; mDeviceId: " + deviceId);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Returns the value given to the constructor. This is separate from getDeviceIdentifier, which
     * reads the install id from preferences.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Reads preferences on every call with no caching; the annotation allows null, so callers must
     * handle it.
     */
    @Nullable
    public String getDeviceIdentifier(){
        return AppPreferences.getInstallId(context);
    }

    public abstract ResponseApp<UserInfo> requestUserInfo2(DeviceRegistrationModel userRegisterIvi);

    public abstract ResponseApp<UserInfo> updateUserInfo2(String email, Boolean mPushEnable, String token);

    /**
     * Returns a boxed Boolean marked nullable, so a caller that unboxes it directly can hit a
     * NullPointerException.
     */
    @Nullable
    public abstract Boolean sendUserRating(int rating, String playerType);

    public abstract List<BannerInfoBradbury> getBanners();

    public abstract List<EpgItem> getRecommendedLive(int channelId);

    public abstract List<EpgItem> getEpg(String liveId);

    /**
     * Takes the same liveId, from, past and future values that
     * BradburyServiceApi.requestCurrentEpg sends as query parameters.
     */
    public abstract List<EpgItem> getCurrentEpg(String liveId, long from, int past, int future);

    /**
     * Mirrors the live, from and to query parameters of BradburyServiceApi.requestEpgByChannel.
     */
    public abstract List<EpgItem> getEpgByChannel(String liveId, long from, long to);

    public abstract List<Indent> requestIndentList(boolean b);

    public abstract boolean isLiked(String deviceId, String type);

    /**
     * The deviceId here is an argument, independent of the deviceId field held by the base class.
     */
    public abstract boolean removeLike2(String deviceId, String type, String channelId);

    public abstract boolean setLike(@NonNull String deviceId,
                                    @NonNull String type,
                                    @NonNull String uid, boolean key);

    public abstract List<Indent> getPurchasedIndents();

    public abstract Indent requestIndent(int id);

    public abstract ResponseApp<UserInfo> registerDeviceByMsisdn(DeviceRegistrationModel userRegisterIvi);

    public abstract ResponseArrayApp<LikeInfo> getLikedItems(String deviceId, String type);

    public abstract LikeInfo addLike2(String deviceId, String type,
                                      String channelId, int uid);

    public abstract ResponseArrayApp<Indent> requestIndents(boolean b);

    /**
     * The arguments correspond to the iid header and the device_model and os_version query values
     * of BradburyServiceApi.requestDeviceConfig. The result may be null.
     */
    @Nullable
    public abstract DeviceConfig getDeviceConfig(@NonNull String iid, @NonNull String deviceModel, @NonNull String osVersion);

    public abstract PageScreen getPageScreen(String screen);

    public abstract List<ChannelItem> getLiveChannels();

    public abstract ResponseApp<Indent> requestDeactivateService(int id);

    public abstract ResponseArrayApp<AppMenuItem> getMenu(String deviceId);

    public abstract Msisdn getMsisdn();

    public abstract ResponseApp<UserInfo> getUserInfo2();

    public abstract ResponseApp<Indent> requestCancelIndent(int id);

    public abstract ResponseArrayApp<LikeInfo> getLikedItemsByType(String type);

    public abstract ResponseApp<Indent> requestBuyIviContent2(int appVersion,
                                                              int price, String quality,
                                                              int iviContentid, String paidType);

    public abstract ResponseApp<Indent> requestActivateService(ServiceItem serviceItem);

    public abstract ResponseApp<Boolean> makeReadMessage2(String uid);

    public abstract Message getMessages();

    public abstract ResponseArrayApp<WelcomeScreen> getWelcomeBanners(String deviceId);

    /**
     * The only method here that declares a checked exception, so every caller must catch or
     * rethrow Exception.
     */
    public abstract RequiredAppVersion getRequiredAppVersion() throws Exception;

    public abstract Message getMessage(String uid);

    public abstract List<ServiceItem> getServices();

    public abstract List<ServiceContent> requestServiceContents();

    public abstract boolean enableLogging2(String iid);

    public abstract ResponseArrayApp<ServiceContent> requestServiceContentsResponse();

    /**
     * The key and value types match the Map<Integer,Double> payload of
     * BradburyServiceApi.requestLiveRating.
     */
    public abstract Map<Integer,Double> getLiveRatings(String id);

    public abstract ResponseApp<String> getCasToken(String iid);
}
