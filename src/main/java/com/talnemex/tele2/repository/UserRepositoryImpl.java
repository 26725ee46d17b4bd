/*
 * Implements user and device operations on top of BradburyDataProvider. AppDataSource holds the
 * stored user info and token, and LocalMainMediaCache holds the device config. getUserInfo,
 * registerDevice and reRegisterDevice read storage first, call the network only when no user info
 * is stored, and save a successful result. isUserRegistered and getToken both go through
 * getUserInfo, so either may trigger a user-info fetch. getToken also reads the Expires header of
 * the token response and passes it to storage together with the token.
 */
package com.talnemex.tele2.repository;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.talnemex.tele2.menu.AppDataSource;
import com.talnemex.tele2.models.LocalMainMediaCache;
import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.models.bradbury.UserInfo;
import com.talnemex.tele2.network.BradburyDataProvider;
import com.talnemex.tele2.util.BradburyLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Headers;

public class UserRepositoryImpl implements UserRepository {

    private static final String TAG = BradburyLogger.makeLogTag(UserRepositoryImpl.class);

    private final BradburyDataProvider api;

    private final AppDataSource storage;

    public UserRepositoryImpl(@NonNull BradburyDataProvider api, @NonNull AppDataSource storage) {
        this.api = api;
        this.storage = storage;
    }

    @Override
    public boolean checkCredentials(String iid, String password) {
        // Delegates directly to api.isLiked with the same two arguments; nothing is stored.
        return api.isLiked(iid, password);
    }

    @Override
    public Msisdn getMsisdn() {
        return api.getMsisdn();
    }

    @Override
    public ResponseApp<Boolean> checkAccountStatus(String msisdn) {
        return api.makeReadMessage2(msisdn);
    }

    @Override
    public ResponseApp<UserInfo> registerDevice(DeviceRegistrationModel model) {
        // Starts as an empty response, so the stored-user branch can fill it without any network
        // call.
        ResponseApp<UserInfo> result = new ResponseApp<>();
        UserInfo userInfo = storage.getUserInfo();
        if (userInfo == null) {
            // The empty response is replaced by the provider's response. On failure that response
            // is returned as is and nothing is saved; a null from the provider is returned as
            // null.
            result = api.requestUserInfo2(model);
            if (result != null && result.isSuccessful()) {
                storage.saveUserInfo(result.getResult());
            }
        } else {
            // Stored user info short-circuits registration: the model is never sent.
            result.setResult(userInfo);
        }
        return result;
    }

    @Override
    public ResponseApp<UserInfo> reRegisterDevice(DeviceRegistrationModel model) {
        ResponseApp<UserInfo> result = new ResponseApp<>();
        UserInfo userInfo = storage.getUserInfo();
        if (userInfo == null) {
            // Same flow as registerDevice, but a missing user is registered through
            // registerDeviceByMsisdn.
            result = api.registerDeviceByMsisdn(model);
            if (result != null && result.isSuccessful()) {
                storage.saveUserInfo(result.getResult());
            }
        } else {
            result.setResult(userInfo);
        }
        return result;
    }

    @Override
    public UserInfo getUserInfo() {
        UserInfo userInfo = storage.getUserInfo();
        if (userInfo == null) {
            // Falls back to the network. If that fails, the method returns null instead of an
            // error response.
            ResponseApp<UserInfo> response = fetchUserInfo();
            if (response != null && response.isSuccessful()) {
                userInfo = response.getResult();
            }
        }

        return userInfo;
    }

    /**
     * Public but not part of UserRepository. It calls the provider every time and overwrites the
     * stored user info on success.
     */
    public ResponseApp<UserInfo> fetchUserInfo() {
        ResponseApp<UserInfo> result = api.getUserInfo2();
        if (result != null && result.isSuccessful()) {
            storage.saveUserInfo(result.getResult());
        }
        return result;
    }

    @Override
    public ResponseApp<UserInfo> login(String params, Boolean logEnabled, String guid) {
        return api.updateUserInfo2(params, logEnabled, guid);
    }

    @Override
    public Message fetchMessage(String id) {
        return api.getMessage(id);
    }

    @Override
    public ResponseArrayApp<WelcomeScreen> fetchWelcomeScreens(String lang) {
        return api.getWelcomeBanners(lang);
    }

    @Override
    public boolean isUserRegistered() {
        UserInfo userInfo = getUserInfo();
        // Needs user info, possibly fetched, and then true from api.enableLogging2 for its UID.
        // Without user info it returns false without making the second call.
        return userInfo != null && api.enableLogging2(userInfo.getUID());
    }

    @Nullable
    @Override
    public DeviceConfig getDeviceConfig2(@Nullable String deviceId) {
        // A cached config is returned without a network call. Otherwise whatever the provider
        // returns, null included, is passed to saveDeviceConfig.
        DeviceConfig deviceConfig = LocalMainMediaCache.getInstance().getDeviceConfig();
        if (deviceConfig == null) {
            // nullToEmpty turns a null model or device id into an empty string. SDK_INT is sent as
            // its decimal string, so 28 becomes "28".
            String model = Strings.nullToEmpty(Build.MODEL);
            String fwVersion = Strings.nullToEmpty(Integer.toString(Build.VERSION.SDK_INT));
            String id = Strings.nullToEmpty(deviceId);
            deviceConfig = api.getDeviceConfig(model, fwVersion, id);
            LocalMainMediaCache.getInstance().saveDeviceConfig(deviceConfig);
        }
        return deviceConfig;
    }

    @Nullable
    @Override
    public DeviceConfig updateDeviceConfig(@Nullable String deviceId, boolean sendLog) {
        String model = Strings.nullToEmpty(Build.MODEL);
        String fwVersion = Strings.nullToEmpty(Integer.toString(Build.VERSION.SDK_INT));
        String id = Strings.nullToEmpty(deviceId);
        DeviceConfig config = LocalMainMediaCache.getInstance().getDeviceConfig();
        // The config changes only when api.setLike reports success. If no config was cached, a new
        // one is created that holds only the sendLog flag.
        if (api.setLike(model, fwVersion, id, sendLog)) {
            if (config == null) {
                config = new DeviceConfig();
            }
            config.setSendLog(sendLog);
        }
        // Saved even when setLike fails, so the cache keeps its previous value, which may be null.
        LocalMainMediaCache.getInstance().saveDeviceConfig(config);
        return config;
    }

    @Override
    public String getToken(boolean useTokenIfExists) {
        String token = null;
        Date lastSeen = null;

        // With useTokenIfExists, the value from storage.getMsisdn is returned when it is
        // non-empty, and no request is made.
        if (useTokenIfExists) {
            token = storage.getMsisdn();
        }
        // A null or empty stored value, or useTokenIfExists set to false, falls through to a fresh
        // request.
        if(!TextUtils.isEmpty(token)) {
            return token;
        }

        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // The token is requested with the user's IID. Without user info the method returns
            // null.
            ResponseApp<String> result = api.getCasToken(userInfo.getIID());
            if (result != null && result.isSuccessful()) {
                Headers headers = result.getHeaders();
                if (headers != null) {
                    // lastSeen stays null when the Expires header is missing or empty.
                    String lastSeenStr = headers.get("Expires");
                    BradburyLogger.logDebug(TAG, " cas token expires: " + lastSeenStr);
                    if (!TextUtils.isEmpty(lastSeenStr)) {
                        // An unparseable header makes parseHttpDate return 0, so lastSeen becomes
                        // the epoch instant, not null.
                        long millisecond = parseHttpDate(lastSeenStr);
                        lastSeen = new Date(millisecond);
                    }
                }
                token = result.getResult();
                // Stored only on success; a failed request leaves storage unchanged and the method
                // returns null.
                storage.setLastSeen(token, lastSeen);
            }
        }
        return token;
    }

    /**
     * Parses day name, day, month name, year, time and zone with a US locale so English names
     * match, and with the formatter's zone set to UTC. Empty or unparseable input returns 0.
     */
    private long parseHttpDate(String date) {
        long millisecond = 0;
        if (!TextUtils.isEmpty(date)) {
            try {
                SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date d = df.parse(date);
                millisecond = d.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return millisecond;
    }
}
