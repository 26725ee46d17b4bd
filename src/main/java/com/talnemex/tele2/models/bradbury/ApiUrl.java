/*
 * Gson-mapped description of one endpoint, split into name, protocol, host and path strings that
 * callers read through plain accessors.
 */
package com.talnemex.tele2.models.bradbury;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ApiUrl {
    public static final String LOGS = "logs";

    /**
     * Fields start as empty strings and the only constructor takes no arguments, so Gson runs the
     * initializers and a key missing from the JSON leaves "" rather than null.
     */
    @SerializedName("name")
    @NonNull
    private String mName = "";

    @SerializedName("protocol")
    @NonNull
    private String mProtocol = "";

    @SerializedName("host")
    @NonNull
    private String mHost = "";

    @SerializedName("path")
    @NonNull
    private String mPath = "";

    ApiUrl() {
    }

    @NonNull
    public String name() {
        return mName;
    }

    @NonNull
    public String protocol() {
        return mProtocol;
    }

    @NonNull
    public String host() {
        return mHost;
    }

    @NonNull
    public String path() {
        return mPath;
    }

    @Override
    public String toString() {
        return "ApiUrl { " +
                "name='" + mName +
                "',scheme='" + mProtocol +
                "',authority='" + mHost +
                "',path='" + mPath + " " +
                '}';
    }
}
