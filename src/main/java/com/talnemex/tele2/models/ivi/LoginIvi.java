/*
 * Carries the session string and user id that Gson reads from the JSON keys session and id.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class LoginIvi {

    @SerializedName("session")
    private String session;
    @SerializedName("id")
    private String userId;

    public String getSession() {
        return session;
    }

    public String getUserId() {
        return userId;
    }
}
