/*
 * Contract for user and device identity. It covers credential checks, phone-number lookup, device
 * registration and re-registration, login, user info, messages, welcome screens, device
 * configuration and the cas token.
 */
package com.talnemex.tele2.repository;

import android.support.annotation.Nullable;

import com.talnemex.tele2.models.app.DeviceRegistrationModel;
import com.talnemex.tele2.models.app.ResponseApp;
import com.talnemex.tele2.models.app.ResponseArrayApp;
import com.talnemex.tele2.models.app.WelcomeScreen;
import com.talnemex.tele2.models.bradbury.DeviceConfig;
import com.talnemex.tele2.models.bradbury.Message;
import com.talnemex.tele2.models.bradbury.Msisdn;
import com.talnemex.tele2.models.bradbury.UserInfo;

/**
 * Provides data to deal with user.
 */
public interface UserRepository {

    boolean checkCredentials(String iid, String password);

    Msisdn getMsisdn();

    /**
     * Checks one phone number and returns a Boolean, or an error, inside ResponseApp.
     */
    ResponseApp<Boolean> checkAccountStatus(String msisdn);

    ResponseApp<UserInfo> registerDevice(DeviceRegistrationModel model);

    ResponseApp<UserInfo> reRegisterDevice(DeviceRegistrationModel model);

    UserInfo getUserInfo();

    /**
     * logEnabled is a nullable Boolean, so callers may pass no value for it.
     */
    ResponseApp<UserInfo> login(String params, Boolean logEnabled, String guid);

    Message fetchMessage(String id);

    ResponseArrayApp<WelcomeScreen> fetchWelcomeScreens(String lang);

    boolean isUserRegistered();

    /**
     * Accepts a null device id and may return null, so callers must handle a missing config.
     */
    @Nullable
    DeviceConfig getDeviceConfig2(@Nullable String deviceId);

    /**
     * Writes the logging flag into the device config and returns the resulting config, which may
     * be null.
     */
    @Nullable
    DeviceConfig updateDeviceConfig(@Nullable String deviceId, boolean enableLogging);

    /**
     * Return cas token;
     *
     * @param useTokenIfExists whether a token already in storage is returned
     * @return token value
     */
    String getToken(boolean useTokenIfExists);
}
