/*
 * Wraps one integer app version that Gson reads from and writes to the JSON key app_version.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class AppVersionIvi {

    @SerializedName("app_version")
    private int mAppVersion;

    public AppVersionIvi(int appVersion) {
        mAppVersion = appVersion;
    }

    public int getAppVersion() {
        return mAppVersion;
    }
}
