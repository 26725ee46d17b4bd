/*
 * Describes what to play and is passed between Android components as a Parcelable. Callers fill a
 * Builder, and build() calls the private constructor and then sets seasonCount, the only non-final
 * field. The type is compared with VodItem's kind constants, and the episode fields with
 * VodItem.INVALID_ID. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class VodItemInfo implements Parcelable {

    public final int appVersion;
    public final int mType;
    public final String[] paidTypes;
    public final int contentId;
    public final int episodeId;
    public final int episodeSeason;

    /**
     * Only mutable field: build() sets it after construction, and setSeasonCount can change it
     * later.
     */
    public int seasonCount;

    private VodItemInfo(final int appVersion,
                        final int type,
                        final String[] paidTypes,
                        final int contentId,
                        final int episodeId,
                        final int episodeSeason) {
        this.appVersion = appVersion;
        mType = type;
        this.paidTypes = paidTypes;
        this.contentId = contentId;
        this.episodeId = episodeId;
        this.episodeSeason = episodeSeason;
    }

    public void setSeasonCount(final int seasonCount) {
        this.seasonCount = seasonCount;
    }

    public boolean isFilm() {
        return mType == VodItem.KIND_FILM;
    }

    public boolean isSerial() {
        return mType == VodItem.KIND_SERIAL;
    }

    /**
     * True only for the serial type when both the episode season and the episode id differ from
     * -1. A value of 0 passes this check.
     */
    public boolean isSerialWithEpisode() {
        return mType == VodItem.KIND_SERIAL && episodeSeason != VodItem.INVALID_ID && episodeId != VodItem.INVALID_ID;
    }

    /**
     * Examples: season 2 with seasonCount 3 gives true; season 3 of 3 gives false; season 0 gives
     * false whatever the count.
     */
    public boolean haveNextSeason() {
        return episodeSeason != 0 && episodeSeason < seasonCount;
    }

    /**
     * The read order must match writeToParcel field for field; moving one read without the
     * matching write shifts every later value.
     */
    protected VodItemInfo(Parcel in) {
        appVersion = in.readInt();
        mType = in.readInt();
        paidTypes = in.createStringArray();
        contentId = in.readInt();
        episodeId = in.readInt();
        episodeSeason = in.readInt();
        seasonCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(appVersion);
        dest.writeInt(mType);
        dest.writeStringArray(paidTypes);
        dest.writeInt(contentId);
        dest.writeInt(episodeId);
        dest.writeInt(episodeSeason);
        dest.writeInt(seasonCount);
    }

    public static final Parcelable.Creator<VodItemInfo> CREATOR = new Parcelable.Creator<VodItemInfo>() {
        public VodItemInfo createFromParcel(Parcel in) {
            return new VodItemInfo(in);
        }

        public VodItemInfo[] newArray(int size) {
            return new VodItemInfo[size];
        }
    };

    @Override
    public String toString() {
        return "VodItemInfo{" +
                "appVersion=" + appVersion +
                ", mType=" + mType +
                ", paidTypes=" + Arrays.toString(paidTypes) +
                ", contentId=" + contentId +
                ", episodeId=" + episodeId +
                ", episodeSeason=" + episodeSeason +
                ", seasonCount=" + seasonCount +
                '}';
    }

    /**
     * Unset fields stay 0 (paidTypes stays null), so calling build() without episodeId yields 0
     * rather than INVALID_ID.
     */
    public static final class Builder {
        private int appVersion;
        private int type;
        private String[] paidTypes;
        private int contentId;
        private int episodeId;
        private int episodeSeason;
        private int serialSeasonCount;

        public Builder() { }

        /**
         * Copies every field from info through the setters, sharing the same paidTypes array
         * rather than a copy. Setters called afterwards override the copied values.
         */
        public Builder copyFrom(final VodItemInfo info) {
            return appVersion(info.appVersion)
                    .type(info.mType)
                    .paidTypes(info.paidTypes)
                    .contentId(info.contentId)
                    .episodeId(info.episodeId)
                    .episodeSeason(info.episodeSeason)
                    .seasonCount(info.seasonCount);
        }

        public Builder appVersion(final int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder type(final int type) {
            this.type = type;
            return this;
        }

        public Builder paidTypes(final String[] paidTypes) {
            this.paidTypes = paidTypes;
            return this;
        }

        public Builder contentId(final int contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder episodeId(final int episodeId) {
            this.episodeId = episodeId;
            return this;
        }

        public Builder episodeSeason(final int episodeSeason) {
            this.episodeSeason = episodeSeason;
            return this;
        }

        /**
         * The method is named seasonCount but stores into serialSeasonCount, which build()
         * applies.
         */
        public Builder seasonCount(final int serialSeasonCount) {
            this.serialSeasonCount = serialSeasonCount;
            return this;
        }

        /**
         * seasonCount is not a constructor parameter, so it is applied to the new object just
         * after construction.
         */
        public VodItemInfo build() {
            final VodItemInfo info = new VodItemInfo(appVersion, type, paidTypes,
                    contentId, episodeId, episodeSeason);
            info.setSeasonCount(serialSeasonCount);
            return info;
        }
    }

}
