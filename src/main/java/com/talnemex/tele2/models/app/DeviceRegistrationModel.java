/*
 * Request body for registering a device, written by Gson under the names in the SerializedName
 * annotations. The title is filled from DeviceUtils.getDeviceName() at construction. The other
 * four fields stay null until their setters run, and there are no getters.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.util.DeviceUtils;

public class DeviceRegistrationModel {
    @SerializedName("MSISDN")
    private String msisdn;
    @SerializedName("code")
    private String code;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("title")
    private String title;
    @SerializedName("verimatrix_id")
    private String verimatrixId;

    public DeviceRegistrationModel() {
        this.title = DeviceUtils.getDeviceName();
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setVerimatrixId(String verimatrixId) {
        this.verimatrixId = verimatrixId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
