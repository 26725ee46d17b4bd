package ru.valvonex.framework.utils;

/**
 * Credentials of one login attempt; the auth type tells which of them are set.
 */
public class AuthorizationContainer extends LoginPasswordContainer {

    public enum AuthType {
        LOGIN_PASSWORD, PHONE_CODE, FACEBOOK, VKONTAKTE, GOOGLE_PLUS, TWITTER
    }

    private final AuthType mAuthType;
    protected String mAccessToken = null;
    protected String mSid = null;

    public AuthorizationContainer(AuthType authType) {
        mAuthType = authType;
    }

    @Override
    public Type getType() {
        return Type.AUTH;
    }

    public AuthType getAuthType() {
        return mAuthType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getSid() {
        return mSid;
    }
}
