/*
 * Gson-mapped lists of app versions and paid types; both start empty so absent keys give empty
 * lists, and the getters return the live lists for callers to read or change.
 */
package com.talnemex.tele2.models.bradbury;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IviContent {

    @SerializedName("AppVersions")
    private List<Integer> mAppVersions = new ArrayList<>();

    @SerializedName("PaidTypes")
    private List<String> mPaidTypes = new ArrayList<>();

    public IviContent() {
    }

    public List<Integer> getAppVersions() {
        return mAppVersions;
    }

    public List<String> getPaidTypes() {
        return mPaidTypes;
    }
}
