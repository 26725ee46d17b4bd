/*
 * Parses the server's version response into flat public fields: feature flags from the
 * capabilities object, tunables and ad data from the parameters object, top-level version
 * metadata, and the set of content formats the backend serves. All parsing happens in the JSON
 * constructor. It falls back to fixed defaults whenever a section or key is absent or JSON null,
 * and uses the private read overloads for single keys. While reading parameters it also picks the
 * first suitable device settings and ad campaign and loads the campaign banner, so it needs the
 * application context from Presenter. Callers then query the parsed state through the format and
 * ad accessors.
 */
package ru.valvonex.framework.model.value;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.BaseBuildConfiguration;
import ru.valvonex.framework.media.adv.AdvBannerProvider;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.BaseConstants;
import ru.valvonex.framework.utils.Jsoner;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.VerimatrixUtils;

/**
 * Информация о версии, получаемая с сервера.
 * У всех полей установлена аннотация @Value.
 */
public class VersionInfo implements Serializable {

    /**
     * Имя поля "capabilities"
     */
    private static final String CAPABILITIES = "capabilities";
    /**
     * Имя поля "content_formats"
     */
    private static final String CONTENT_FORMATS = "content_formats";
    /**
     * Имя поля "parameters"
     */
    private static final String PARAMETERS = "parameters";
    /**
     * Имя поля "ga_id"
     */
    private static final String GA_ID = "ga_id";
    private static final String DEVICE_SETTINGS = "device_settings";
    private static final String EXCLUDED_CAST_RECEIVERS = "excluded_cast_receivers";
    private static final String PAYWALL = "paywall";
    public static final String DEFAULT_GA = "";
    private static final String PUBLICATION_DATE = "publication_date";
    private static final String VERSION = "version";
    private static final String DESCRIPTION = "description";
    private static final String SUBSITE_ID = "subsite_id";
    private static final String LAST_VERSION_ID = "last_version_id";

    // Internal
    private final Set<ContentFormat> mAvailableContentFormats = new HashSet<>();
    /**
     * Filled together with the format set. A quality is added only when the same string also
     * resolves to a content format, so the two sets always grow from the same entries.
     */
    public final Set<ContentQuality> mAvailableContentQualities = new HashSet<>();

    // Capabilities
    /**
     * Возможности из capabilities.
     * Если какой-то параметр отсутствует в json, то у него значение false.
     */
    @Value
    public boolean enable_mraid;
    @Value
    public boolean enable_vigo;
    @Value
    public boolean allow_google_plus;
    @Value
    public boolean show_adv_refusing_button;
    @Value
    public boolean allow_sms_registration;
    @Value
    public boolean disabled_rebilling;
    /**
     * Отключить загрузку ConnectSDK.
     */
    @Value
    public boolean connectsdk_disabled;

    /**
     * Unlike the other capability flags, this key is read as a real boolean value instead of by
     * presence alone.
     */
    private static final String CONNECTSDK_DISABLED = "connectsdk_disabled";
    private static final boolean DEFAULT_CONNECT_SDK_DISABLED = false;

    private static final String CRITICAL_UPDATE = "critical_update";
    public static final boolean DEFAULT_CRITICAL_UPDATE = false;
    private static final String FAILED_VERSION = "failed_version";
    public static final boolean DEFAULT_FAILED_VERSION = false;
    private static final String ENABLE_MRAID = "enable_mraid";
    public static final boolean DEFAULT_ENABLE_MRAID = false;
    private static final String ENABLE_VIGO = "enable_vigo";
    public static final boolean DEFAULT_ENABLE_VIGO = false;
    private static final String SHOW_ADV_REFUSING_BUTTON = "show_adv_refusing_button";
    public static final boolean DEFAULT_SHOW_ADV_REFUSING_BUTTON = false;
    private static final String ALLOW_SMS_REGISTRATION = "allow_sms_registration";
    private static final boolean DEFAULT_ALLOW_SMS_REGISTRATION = false;
    private static final String DISABLED_REBILLING = "disabled_rebilling";
    private static final boolean DEFAULT_DISABLED_REBILLING = false;
    private static final String ALLOW_GOOGLE_PLUS = "allow_google_plus";

    /**
     * Обязательное обновление версии.
     */
    @Value
    public boolean critical_update;
    @Value
    public boolean failed_version;

    /**
     * Версия бэка
     */
    @Value
    public String version;

    /**
     * Описание версии
     */
    @Value
    public String description;

    /**
     * Дата публикации версии
     */
    @Value
    public String publication_date;

    @Value
    public String ga_id;

    @Value
    public int promo_count_main;
    @Value
    public int promo_count_blockbusters;
    @Value
    public int promo_count_subscription;

    private static final String ABTEST_EXOPLAYER_FOR_MP4 = "abtest_exoplayer_for_mp4";
    @Value
    public String abtest_exoplayer_for_mp4;

    private static final String CAMPAIGNS = "campaigns";

    /**
     * Идентификатор сайта
     */
    @Value
    public int subsite_id;

    @Value
    public int last_version_id;

    @Value
    public int cookie_lifetime;
    /**
     * -1 is stored in both cookie_lifetime and hit_lifetime when the parameters object lacks the
     * key.
     */
    public static final int LIFETIME_NOT_INITIALIZED = -1;
    /**
     * Время, когда запускается стартскрин на главной
     */
    @Value
    public int startscreen_promo_period;
    public static final int DEFAULT_STARTSCREEN_PROMO_PERIOD = -1;
    @Value
    public int hit_lifetime;
    @Value
    public boolean paywall;
    private static final boolean DEFAULT_PAYWALL = false;
    private static final String HIT_LIFETIME = "hit_lifetime";
    private static final String COOKIE_LIFETIME = "cookie_lifetime";
    private static final String STARTSCREEN_PROMO_PERIOD = "startscreen_promo_period";
    /**
     * Used only when parameters carry no extended_logging_users entry, so absent server data
     * leaves player logging as the build configures it.
     */
    public static final boolean DEFAULT_EXTENDED_LOGGING = BaseBuildConfiguration.NexPlayerSettings.fullLogs;
    private static final String EXTENDED_LOGGING_USERS = "extended_logging_users";

    @Value
    //Флаг, включающий дополнительное логирование в плеере
    public boolean extended_logging;

    @Value
    public String[] excluded_cast_receivers;

    private static final String PROMO_LIMIT_1 = "promo_limit_1";
    private static final String PROMO_LIMIT_2 = "promo_limit_2";
    private static final String PROMO_LIMIT_3 = "promo_limit_3";
    /**
     * Stored in all three promo counts when their key is missing. promo_limit_1, _2 and _3 fill
     * promo_count_main, promo_count_blockbusters and promo_count_subscription, in that order.
     */
    private static final int DEFAULT_PROMO_LIMIT = -1;

    @Value
    public DeviceSettings DeviceSettings;
    /**
     * Read through getAdvTimeoutParams, which substitutes AdvTimeoutParams.DEFAULT while this is
     * null.
     */
    @Value
    public AdvTimeoutParams AdvTimeoutParams_2;
    /**
     * Non-null only when a suitable campaign produced a non-empty banner URL and its loaded banner
     * was valid.
     */
    @Value
    public AdvCampaign AdvCampaign;

    /**
     * Leaves every field at its Java default (false, 0, null), not at the DEFAULT_ constants the
     * JSON constructor uses, and both format sets empty.
     */
    public VersionInfo() {
    }

    public VersionInfo(JSONObject object) throws JSONException {
        // Each flag below is true when its key is merely present in capabilities, whatever its
        // value, so "enable_vigo": false still sets enable_vigo. Only connectsdk_disabled reads
        // the actual boolean.
        if (object.has(CAPABILITIES) && !object.isNull(CAPABILITIES)) {
            final JSONObject capabilities = object.getJSONObject(CAPABILITIES);
            critical_update = capabilities.has(CRITICAL_UPDATE);
            failed_version = capabilities.has(FAILED_VERSION);
            enable_mraid = capabilities.has(ENABLE_MRAID);
            enable_vigo = capabilities.has(ENABLE_VIGO);
            allow_google_plus = capabilities.has(ALLOW_GOOGLE_PLUS);
            show_adv_refusing_button = capabilities.has(SHOW_ADV_REFUSING_BUTTON);
            allow_sms_registration = capabilities.has(ALLOW_SMS_REGISTRATION);
            disabled_rebilling = capabilities.has(DISABLED_REBILLING);
            connectsdk_disabled = capabilities.optBoolean(CONNECTSDK_DISABLED, DEFAULT_CONNECT_SDK_DISABLED);
        } else {
            critical_update = DEFAULT_CRITICAL_UPDATE;
            failed_version = DEFAULT_FAILED_VERSION;
            enable_mraid = DEFAULT_ENABLE_MRAID;
            enable_vigo = DEFAULT_ENABLE_VIGO;
            show_adv_refusing_button = DEFAULT_SHOW_ADV_REFUSING_BUTTON;
            allow_sms_registration = DEFAULT_ALLOW_SMS_REGISTRATION;
            disabled_rebilling = DEFAULT_DISABLED_REBILLING;
            connectsdk_disabled = DEFAULT_CONNECT_SDK_DISABLED;
        }

        // A missing or null parameters object resets every parameter-derived field to its default
        // and leaves device settings, ad timeouts and the campaign null.
        if (object.has(PARAMETERS) && !object.isNull(PARAMETERS)) {
            final JSONObject parameters = object.getJSONObject(PARAMETERS);
            ga_id = read(parameters, GA_ID, DEFAULT_GA);
            // Present values are stored as given without range checks; only absence yields -1.
            cookie_lifetime = read(parameters, COOKIE_LIFETIME, LIFETIME_NOT_INITIALIZED);
            hit_lifetime = read(parameters, HIT_LIFETIME, LIFETIME_NOT_INITIALIZED);
            startscreen_promo_period = read(parameters, STARTSCREEN_PROMO_PERIOD, DEFAULT_STARTSCREEN_PROMO_PERIOD);
            promo_count_main = read(parameters, PROMO_LIMIT_1, DEFAULT_PROMO_LIMIT);
            promo_count_blockbusters = read(parameters, PROMO_LIMIT_2, DEFAULT_PROMO_LIMIT);
            promo_count_subscription = read(parameters, PROMO_LIMIT_3, DEFAULT_PROMO_LIMIT);
            abtest_exoplayer_for_mp4 = read(parameters, ABTEST_EXOPLAYER_FOR_MP4, null);
            paywall = read(parameters, PAYWALL, DEFAULT_PAYWALL);
            extended_logging = readIsExtendedLogging(parameters);
            // Receiver names are lowercased in place. Null or empty entries stay unchanged, and a
            // missing array leaves the field null.
            excluded_cast_receivers = Jsoner.optStringArray(parameters, EXCLUDED_CAST_RECEIVERS);
            if (!ArrayUtils.isEmpty(excluded_cast_receivers)) {
                for (int i = 0; i < excluded_cast_receivers.length; i++) {
                    if (!TextUtils.isEmpty(excluded_cast_receivers[i])) {
                        excluded_cast_receivers[i] = excluded_cast_receivers[i].toLowerCase();
                    }
                }
            }
            DeviceSettings = readDeviceSettings(parameters);
            // Jsoner maps the parameters object onto AdvTimeoutParams; a null result is later
            // replaced by the default in getAdvTimeoutParams.
            AdvTimeoutParams_2 = Jsoner.read(parameters, AdvTimeoutParams.class);

            // A campaign survives only if it gives a non-empty banner URL for this context and the
            // loaded banner passes hasValidBanner. The provider is then attached to it; in every
            // other case the campaign is discarded and AdvCampaign becomes null.
            AdvCampaign campaign = readAdvCampaign(parameters);
            if (campaign != null) {
                final Context appContext = Presenter.getInst().getApplicationContext();
                final String bannerUrl = campaign.getBannerUrl(appContext);

                if (!TextUtils.isEmpty(bannerUrl)) {
                    final AdvBannerProvider bannerProvider = AdvBannerProvider.loadSync(appContext, bannerUrl);
                    if (bannerProvider.hasValidBanner()) {
                        campaign.BannerProvider = bannerProvider;
                    } else {
                        campaign = null;
                    }
                } else {
                    campaign = null;
                }
            }

            AdvCampaign = campaign;
        } else {
            ga_id = DEFAULT_GA;
            cookie_lifetime = LIFETIME_NOT_INITIALIZED;
            hit_lifetime = LIFETIME_NOT_INITIALIZED;
            startscreen_promo_period = DEFAULT_STARTSCREEN_PROMO_PERIOD;
            promo_count_main = DEFAULT_PROMO_LIMIT;
            promo_count_blockbusters = DEFAULT_PROMO_LIMIT;
            promo_count_subscription = DEFAULT_PROMO_LIMIT;
            abtest_exoplayer_for_mp4 = null;
            paywall = DEFAULT_PAYWALL;
            extended_logging = DEFAULT_EXTENDED_LOGGING;
            excluded_cast_receivers = null;
            DeviceSettings = null;
            AdvTimeoutParams_2 = null;
            AdvCampaign = null;
        }
        // Top-level metadata is read whether or not capabilities or parameters existed; subsite_id
        // falls back to -1.
        publication_date = read(object, "publication_date", null);
        version = read(object, "version", null);
        description = read(object, "description", null);
        subsite_id = read(object, "subsite_id", -1);

        // The value is taken as a string and parsed, so both 42 and "42" give 42. A non-numeric
        // value such as "abc" gives -1 instead of aborting the whole parse.
        if (object.has("last_version_id") && !object.isNull("last_version_id")) {
            String str = object.getString("last_version_id");
            int el;

            try {
                el = Integer.parseInt(str);
            } catch (Exception ex) {
                el = -1;
            }
            last_version_id = el;
        } else {
            last_version_id = -1;
        }

        // Each format string must resolve to both a ContentQuality and a ContentFormat to be
        // recorded; other strings are skipped silently. Without a content_formats key both sets
        // stay as they were, which is empty for a new object.
        if (object.has(CONTENT_FORMATS) && !object.isNull(CONTENT_FORMATS)) {
            mAvailableContentFormats.clear();
            mAvailableContentQualities.clear();
            final JSONArray formatsArray = object.getJSONArray(CONTENT_FORMATS);
            for (int i = 0; i < formatsArray.length(); i++) {
                final String formatString = formatsArray.getString(i);
                final ContentQuality quality = ContentQuality.fromFormatName(formatString);
                final ContentFormat contentFormat = ContentFormat.fromName(formatString);
                if (quality != null && contentFormat != null) {
                    mAvailableContentQualities.add(quality);
                    mAvailableContentFormats.add(contentFormat);
                }
            }
        }
    }

    /**
     * If fromName yields null, the result is false, since the constructor only ever adds non-null
     * formats.
     */
    public boolean isContentFormatAvailable(String formatString) {
        return isContentFormatAvailable(ContentFormat.fromName(formatString));
    }

    public boolean isContentFormatAvailable(ContentFormat contentFormat) {
        return mAvailableContentFormats.contains(contentFormat);
    }

    /**
     * Shared by the three read overloads: a missing key or JSON null returns defaultValue. A
     * present value of an incompatible type throws JSONException, which propagates out of the
     * constructor.
     */
    private boolean read(JSONObject jsonObject, String name, boolean defaultValue) throws JSONException {
        return jsonObject.has(name) && !jsonObject.isNull(name) ? jsonObject.getBoolean(name) : defaultValue;
    }

    private int read(JSONObject jsonObject, String name, int defaultValue) throws JSONException {
        return jsonObject.has(name) && !jsonObject.isNull(name) ? jsonObject.getInt(name) : defaultValue;
    }

    private String read(JSONObject jsonObject, String name, String defaultValue) throws JSONException {
        return jsonObject.has(name) && !jsonObject.isNull(name) ? jsonObject.getString(name) : defaultValue;
    }

    /**
     * Turns extended logging on only when this device's id appears in extended_logging_users. A
     * present but empty list yields false, not the build default, which applies only when the key
     * is absent or null.
     */
    private boolean readIsExtendedLogging(JSONObject jsonObject) throws JSONException {
        boolean isExtendedLogging;
        if (jsonObject.has(EXTENDED_LOGGING_USERS) && !jsonObject.isNull(EXTENDED_LOGGING_USERS)) {
            isExtendedLogging = false;
            String[] loggingUsers = Jsoner.optStringArray(jsonObject, EXTENDED_LOGGING_USERS);
            if (!ArrayUtils.isEmpty(loggingUsers)) {
                // The device id is computed only when there is a non-empty list to compare it
                // with.
                String deviceId = VerimatrixUtils.getDeviceId(Presenter.getInst().getApplicationContext(), BaseConstants.sBaseAppVersion);
                for (String extendedLoggingUser : loggingUsers) {
                    if (TextUtils.equals(extendedLoggingUser, deviceId)) {
                        isExtendedLogging = true;
                        break;
                    }
                }
            }
        } else {
            isExtendedLogging = DEFAULT_EXTENDED_LOGGING;
        }
        return isExtendedLogging;
    }

    /**
     * Returns the first non-null device_settings entry whose checkSuitable() passes, or null. A
     * malformed array is logged and treated as absent instead of failing the parse.
     */
    private DeviceSettings readDeviceSettings(JSONObject jsonObject) throws JSONException {
        DeviceSettings result = null;
        DeviceSettings[] deviceSettingsArray;
        try {
            deviceSettingsArray = Jsoner.readArray(jsonObject, DEVICE_SETTINGS, DeviceSettings.class, false);
        } catch (JSONException e) {
            L.e(e);
            deviceSettingsArray = null;
        }
        if (!ArrayUtils.isEmpty(deviceSettingsArray)) {
            for (DeviceSettings deviceSettings : deviceSettingsArray) {
                if (deviceSettings != null && deviceSettings.checkSuitable()) {
                    result = deviceSettings;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Находит первую подходящую рекламную кампанию.
     *
     * @return рекламная кампания или null
     */
    private AdvCampaign readAdvCampaign(JSONObject jsonObject) {
        AdvCampaign advCampaign = null;
        AdvCampaign[] all;
        try {
            // Same first-suitable scan as readDeviceSettings over the campaigns array; a
            // JSONException is logged and yields no campaign.
            all = Jsoner.readArray(jsonObject, CAMPAIGNS, AdvCampaign.class, false);
        } catch (JSONException e) {
            L.e(e);
            all = null;
        }
        if (!ArrayUtils.isEmpty(all)) {
            for (AdvCampaign campaign : all) {
                if (campaign != null && campaign.checkSuitable()) {
                    advCampaign = campaign;
                    break;
                }
            }
        }

        return advCampaign;
    }

    /**
     * Rechecks banner validity at call time rather than relying on the check made while parsing.
     */
    public boolean hasAdvCampaignBanner() {
        return AdvCampaign != null
                && AdvCampaign.BannerProvider != null
                && AdvCampaign.BannerProvider.hasValidBanner();
    }

    /**
     * Возвращение таймаутов для рекламы.
     */
    public AdvTimeoutParams getAdvTimeoutParams() {
        // Never returns null as long as AdvTimeoutParams.DEFAULT is set.
        return AdvTimeoutParams_2 != null ? AdvTimeoutParams_2 : AdvTimeoutParams.DEFAULT;
    }


    /**
     * Null-safe static form, so callers holding a possibly absent VersionInfo still get the
     * default timeouts.
     */
    @NonNull
    public static AdvTimeoutParams getAdvTimeoutParams(VersionInfo versionInfo) {
        return versionInfo != null ? versionInfo.getAdvTimeoutParams() : AdvTimeoutParams.DEFAULT;
    }
}
