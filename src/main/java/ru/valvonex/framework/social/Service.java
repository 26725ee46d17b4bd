package ru.valvonex.framework.social;

/**
 * What a social network login gave back.
 */
public class Service {
    private String mToken;
    public String sid;
    public String userId;
    public String mid;

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }
}
