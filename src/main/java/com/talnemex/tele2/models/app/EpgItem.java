/*
 * Describes one program-guide entry read by Gson, with start and end times in UTC seconds and
 * lazily cached millisecond copies. getStartUTCMillis and getEndUTCMillis convert the seconds on
 * first call and keep the result; initUTCMillis forces both conversions at once. Equality and
 * hashing use id, program id, channel id, title, entity type, rating and the seconds fields, never
 * the cached millisecond values.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

public class EpgItem {
    @SerializedName("Id")
    private int mId;
    @SerializedName("EntityType")
    private String mEntityType;
    @SerializedName("ProgramId")
    private int mProgramId;
    /**
     * Starts at -1 until set from JSON or through setStartUtcSeconds.
     */
    @SerializedName("StartAt")
    private long mStartUtcSeconds = -1;
    @SerializedName("EndAt")
    private long mEndUtcSeconds = -1;
    @SerializedName("LiveId")
    private String mChannelId;
    @SerializedName("Title")
    private String mTitle;
    private double mLiveRating;

    /**
     * Caches of the converted times; -1 means not yet computed.
     */
    private long mStartUtcMillis = -1;
    private long mEndUtcMillis = -1;

    public int getId() {
        return mId;
    }

    public int getProgramId() {
        return mProgramId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Converts once and caches the result: a StartAt of 1500 gives 1,500,000 millis. After that,
     * setStartUtcSeconds calls no longer change the returned value. An unset start of -1 seconds
     * becomes -1000 and is cached like any other value.
     */
    public long getStartUTCMillis() {
        if (mStartUtcMillis == -1) {
            mStartUtcMillis = TimeUnit.SECONDS.toMillis(mStartUtcSeconds);
        }
        return mStartUtcMillis;
    }

    /**
     * Uses the same one-time conversion and caching as the start time, applied to EndAt.
     */
    public long getEndUTCMillis() {
        if (mEndUtcMillis == -1) {
            mEndUtcMillis = TimeUnit.SECONDS.toMillis(mEndUtcSeconds);
        }
        return mEndUtcMillis;
    }

    /**
     * Сконвертировать секунды в милисекунды
     */
    public void initUTCMillis() {
        // Called only for their side effect: each getter fills its cache if it is still -1.
        getStartUTCMillis();
        getEndUTCMillis();
    }

    public long getStartUtcSeconds() {
        return mStartUtcSeconds;
    }

    public long getEndUtcSeconds() {
        return mEndUtcSeconds;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setProgramId(int programId) {
        mProgramId = programId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setEndUtcSeconds(long endUtcSeconds) {
        mEndUtcSeconds = endUtcSeconds;
    }

    public void setStartUtcSeconds(long startUtcSeconds) {
        mStartUtcSeconds = startUtcSeconds;
    }

    public String getEntityType() {
        return mEntityType;
    }

    public void setEntityType(String entityType) {
        mEntityType = entityType;
    }

    public double getLiveRating() {
        return mLiveRating;
    }

    public void setLiveRating(double liveRating) {
        mLiveRating = liveRating;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EpgItem epgItem = (EpgItem) o;
        // The rating is compared with Double.compare, so two NaN ratings count as equal while 0.0
        // and -0.0 do not.
        return mId == epgItem.mId
                && mProgramId == epgItem.mProgramId
                && mStartUtcSeconds == epgItem.mStartUtcSeconds
                && mEndUtcSeconds == epgItem.mEndUtcSeconds
                && Double.compare(epgItem.mLiveRating, mLiveRating) == 0
                && (mChannelId != null ? mChannelId.equals(epgItem.mChannelId) : epgItem.mChannelId == null)
                && (mTitle != null ? mTitle.equals(epgItem.mTitle) : epgItem.mTitle == null)
                && (mEntityType != null ? mEntityType.equals(epgItem.mEntityType) : epgItem.mEntityType == null);
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = mId;
        result = 31 * result + (mChannelId != null ? mChannelId.hashCode() : 0);
        result = 31 * result + mProgramId;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        // Folds the 64-bit seconds into an int by XORing the high half into the low half, as
        // Long.hashCode does.
        result = 31 * result + (int) (mStartUtcSeconds ^ (mStartUtcSeconds >>> 32));
        result = 31 * result + (int) (mEndUtcSeconds ^ (mEndUtcSeconds >>> 32));
        result = 31 * result + (mEntityType != null ? mEntityType.hashCode() : 0);
        temp = Double.doubleToLongBits(mLiveRating);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    /**
     * Lists only id, channel id, program id and title; times, entity type and rating are left out.
     */
    @Override
    public String toString() {
        return "EpgItem{" +
                "mId=" + mId +
                ", mChannelId='" + mChannelId + '\'' +
                ", mProgramId=" + mProgramId +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
