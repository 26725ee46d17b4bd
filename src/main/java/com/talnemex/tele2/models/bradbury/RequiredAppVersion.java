/*
 * Gson-mapped version requirements plus a list of endpoint URLs; version numbers arrive as
 * strings, and the minimum one can be read raw or as an Integer.
 */
package com.talnemex.tele2.models.bradbury;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RequiredAppVersion {

    @SerializedName("MinimumClientVersion")
    private String minimumClientVersion;

    @SerializedName("CurrentClientVersion")
    private String currentClientVersion;

    @SerializedName("ApiUrls")
    @NonNull
    private List<ApiUrl> mApiUrls = new ArrayList<>();

    public RequiredAppVersion() {
    }

    /**
     * Parses only non-empty all-digit text: "42" gives 42, while "4.2", "" or null give null. A
     * digit string beyond Integer.MAX_VALUE, such as "3000000000", passes the check and makes
     * parseInt throw NumberFormatException.
     */
    public Integer getMinimumClientVersion() {
        return (!TextUtils.isEmpty(minimumClientVersion) && TextUtils.isDigitsOnly(minimumClientVersion))
                ? Integer.parseInt(minimumClientVersion) : null;
    }

    public String getCurrentVer() {
        return currentClientVersion;
    }

    public String getMinimumVerRaw() {
        return minimumClientVersion;
    }

    @NonNull
    public List<ApiUrl> getApiUrls() {
        return mApiUrls;
    }

    @Override
    public String toString() {
        return "RequiredAppVersion{" +
                "minimumClientVersion='" + minimumClientVersion + '\'' +
                ", currentClientVersion='" + currentClientVersion + '\'' +
                '}';
    }
}
