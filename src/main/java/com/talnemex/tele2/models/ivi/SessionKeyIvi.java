/*
 * Holds the session token that Gson reads from the JSON key session.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class SessionKeyIvi {

    @SerializedName("session")
    private String mSessionToken;

    public String getSessionToken() {
        return mSessionToken;
    }
}
