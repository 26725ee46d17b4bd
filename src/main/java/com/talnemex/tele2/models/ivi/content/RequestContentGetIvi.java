/*
 * Builds the JSON body of a content request: Gson writes a fixed method name and a params array,
 * and each addRequestParameter call adds one Parameter entry under the annotated keys.
 */
package com.talnemex.tele2.models.ivi.content;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RequestContentGetIvi {
    @SerializedName("method")
    private final String mMethod;
    @SerializedName("params")
    List<Parameter> mParameters;

    public RequestContentGetIvi() {
        mMethod = "da.content.get";
        mParameters = new ArrayList<>();
    }

    /**
     * Appends rather than replaces, so two calls produce a params array with two entries; the
     * fields are copied as given, with no null or range check.
     */
    public void addRequestParameter(String uid, String session, int contentId, String watchId, int appVersion) {
        Parameter parameter = new Parameter();
        parameter.mUid = uid;
        parameter.mSession = session;
        parameter.mContentId = contentId;
        parameter.mWatchid = watchId;
        parameter.mAppVersion = appVersion;
        mParameters.add(parameter);
    }

    /**
     * Each field maps to the JSON key in its annotation, e.g. mAppVersion is written as
     * "app_version" and mContentId as "contentid".
     */
    private class Parameter {
        @SerializedName("uid")
        private String mUid;
        @SerializedName("session")
        private String mSession;
        @SerializedName("contentid")
        private int mContentId;
        @SerializedName("watchid")
        private String mWatchid;
        @SerializedName("app_version")
        private int mAppVersion;
    }
}
