/*
 * Wraps one phone number string that Gson writes or reads under the single key "MSISDN".
 */
package com.talnemex.tele2.models.bradbury;

import com.google.gson.annotations.SerializedName;

public class Msisdn {

    @SerializedName("MSISDN")
    private String msisdn;

    public Msisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
