/*
 * Live TV channel filled from JSON keys with capitalised names, plus a list of EPG entries.
 * foundCurrentEpg scans that list for the entry whose span contains the current time. foundNextEpg
 * then looks for the entry that starts exactly when the current one ends. The item can go through
 * a Parcel, where writeToParcel and the parcel constructor handle nine fields in the same order.
 * equals and hashCode compare every field, including the EPG list.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.primitives.Longs;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelItem implements Parcelable {

    @SerializedName("Number")
    private int mNumber;

    @SerializedName("Title")
    private String mTitle;

    @SerializedName("LiveUrl")
    private String liveUrl;

    @SerializedName("ScreenshotUrl")
    private String screenshotUrl;

    @SerializedName("NdvrUrl")
    private String ndvrUrl;

    @SerializedName("WideScreen")
    private boolean wideScreen;

    @SerializedName("ImageUrl")
    private String imageUrl;

    @SerializedName("NdvrDepth")
    private String ndvrDepth;

    @SerializedName("Id")
    private String mId;
    /**
     * Null until setEpgs is called, and both EPG lookups return null while it is null.
     */
    private ArrayList<EpgItem> mEpgs;

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(final int number) {
        mNumber = number;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(final String liveUrl) {
        this.liveUrl = liveUrl;
    }

    public String getScreenshotUrl() {
        return screenshotUrl;
    }

    public void setScreenshotUrl(final String screenshotUrl) {
        this.screenshotUrl = screenshotUrl;
    }

    public String getNdvrUrl() {
        return ndvrUrl;
    }

    public void setNdvrUrl(final String ndvrUrl) {
        this.ndvrUrl = ndvrUrl;
    }

    public boolean isWideScreen() {
        return wideScreen;
    }

    public void setWideScreen(final boolean wideScreen) {
        this.wideScreen = wideScreen;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNdvrDepth() {
        return ndvrDepth;
    }

    public void setNdvrDepth(final String ndvrDepth) {
        this.ndvrDepth = ndvrDepth;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this channel.
     */
    public List<EpgItem> getEpgs() {
        return mEpgs;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this channel. A
     * null argument makes the ArrayList constructor throw NullPointerException.
     */
    public void setEpgs(final List<EpgItem> epgItems) {
        mEpgs = new ArrayList<>(epgItems);
    }

    /**
     * Checks a half-open span: start at or before now, end after now. For start 1000 and end 2000,
     * a time of 1999 matches and 2000 does not. The first match in list order wins, and the result
     * is null when the list is null, empty or has no match.
     */
    public EpgItem foundCurrentEpg() {
        if (mEpgs != null && !mEpgs.isEmpty()) {
            final long currentTimeMillis = System.currentTimeMillis();
            for (final EpgItem epg : mEpgs) {
                if (epg.getStartUTCMillis() <= currentTimeMillis &&
                    epg.getEndUTCMillis() > currentTimeMillis) {
                    return epg;
                }
            }
        }
        return null;
    }

    /**
     * The next entry must start at exactly the same millisecond the current one ends. An entry
     * starting 1 ms later is not found and null is returned. Iterating mEpgs here is reached only
     * when foundCurrentEpg found an entry, so the list is non-null.
     */
    public EpgItem foundNextEpg() {
        final EpgItem curEpg = foundCurrentEpg();
        if (curEpg != null) {
            for (final EpgItem epg : mEpgs) {
                if (Longs.compare(epg.getStartUTCMillis(), curEpg.getEndUTCMillis()) == 0) {
                    return epg;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mNumber);
        dest.writeString(mTitle);
        dest.writeString(liveUrl);
        dest.writeString(screenshotUrl);
        dest.writeString(ndvrUrl);
        // The boolean is written as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(wideScreen ? (byte) 1 : (byte) 0);
        dest.writeString(imageUrl);
        dest.writeString(ndvrDepth);
    }

    /**
     * Declared explicitly because the Parcel constructor exists. Java adds no default constructor
     * once another one is declared.
     */
    public ChannelItem() {
    }

    /**
     * Mirrors the write order of writeToParcel field by field. mEpgs is not read here and stays
     * null, so both EPG lookups on the result return null.
     */
    protected ChannelItem(Parcel in) {
        mId = in.readString();
        mNumber = in.readInt();
        mTitle = in.readString();
        liveUrl = in.readString();
        screenshotUrl = in.readString();
        ndvrUrl = in.readString();
        wideScreen = in.readByte() != 0;
        imageUrl = in.readString();
        ndvrDepth = in.readString();
    }

    public static final Creator<ChannelItem> CREATOR = new Creator<ChannelItem>() {
        @Override
        public ChannelItem createFromParcel(Parcel source) {
            return new ChannelItem(source);
        }

        @Override
        public ChannelItem[] newArray(int size) {
            return new ChannelItem[size];
        }
    };

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ChannelItem that = (ChannelItem) o;

        if (mNumber != that.mNumber) {
            return false;
        }
        if (wideScreen != that.wideScreen) {
            return false;
        }
        if (mId != null ? !mId.equals(that.mId) : that.mId != null) {
            return false;
        }
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) {
            return false;
        }
        if (liveUrl != null ? !liveUrl.equals(that.liveUrl) : that.liveUrl != null) {
            return false;
        }
        if (screenshotUrl != null ? !screenshotUrl.equals(that.screenshotUrl) : that.screenshotUrl != null) {
            return false;
        }
        if (ndvrUrl != null ? !ndvrUrl.equals(that.ndvrUrl) : that.ndvrUrl != null) {
            return false;
        }
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null) {
            return false;
        }
        if (ndvrDepth != null ? !ndvrDepth.equals(that.ndvrDepth) : that.ndvrDepth != null) {
            return false;
        }
        return mEpgs != null ? mEpgs.equals(that.mEpgs) : that.mEpgs == null;
    }

    @Override
    public int hashCode() {
        // Folds each field in with a multiplier of 31, with null counting as 0 and wideScreen as 1
        // or 0, in the order equals compares them.
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + mNumber;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (liveUrl != null ? liveUrl.hashCode() : 0);
        result = 31 * result + (screenshotUrl != null ? screenshotUrl.hashCode() : 0);
        result = 31 * result + (ndvrUrl != null ? ndvrUrl.hashCode() : 0);
        result = 31 * result + (wideScreen ? 1 : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (ndvrDepth != null ? ndvrDepth.hashCode() : 0);
        result = 31 * result + (mEpgs != null ? mEpgs.hashCode() : 0);
        return result;
    }
}
