/*
 * Holds the token that Gson reads from the JSON key token; toString prints it under the label
 * IviUserRegister.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class UserRegisterIvi {

    @SerializedName("token")
    private String mToken;

    @Override
    public String toString() {
        return "IviUserRegister{" +
                "mToken='" + mToken + '\'' +
                '}';
    }

    public String getToken() {
        return mToken;
    }
}
