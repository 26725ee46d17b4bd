package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A favourite of the user: a channel ("live"), a film ("movie") or a serial ("tvseries").
 */
public class LikeInfo {

    @SerializedName("Id")
    private int mId;

    @SerializedName("EntityId")
    private String mEntityId;

    @SerializedName("UserId")
    private int mUserId;

    @SerializedName("Date")
    private String mDate;

    @SerializedName("Type")
    private String mType;

    @SerializedName("AppVersions")
    private List<Integer> mAppVersions;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getEntityId() {
        return mEntityId;
    }

    public void setEntityId(String entityId) {
        mEntityId = entityId;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int userId) {
        mUserId = userId;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<Integer> getAppVersions() {
        return mAppVersions;
    }

    public void setAppVersions(List<Integer> appVersions) {
        mAppVersions = appVersions;
    }

    @Override
    public String toString() {
        return "LikeInfo{" +
                "mId=" + mId +
                ", mEntityId='" + mEntityId + '\'' +
                ", mType='" + mType + '\'' +
                '}';
    }
}
