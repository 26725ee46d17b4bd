/*
 * Holds one selectable time zone entry: an id, a city label, display offset text, a raw offset in
 * milliseconds, a selection flag and optional time text. getFormatOffset and getTimeZone both
 * derive from mRawOffset. equals and hashCode use only the id, city, offset text and raw offset,
 * so the selection flag and time text never affect equality or hashing.
 */
package com.talnemex.tele2.models.app;

import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class LocalTimeZone {
    private String mId;
    private String mCity;
    private String mOffset;
    /**
     * Milliseconds from UTC. The three-argument constructor leaves it 0, so it has to be set
     * through setRawOffset.
     */
    private int mRawOffset;
    private boolean mSelectedInList;
    private String mTime;

    public LocalTimeZone() {
    }

    public LocalTimeZone(String id, String city, String offset) {
        mId = id;
        mCity = city;
        mOffset = offset;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getOffset() {
        return mOffset;
    }

    public void setOffset(String offset) {
        mOffset = offset;
    }

    public int getRawOffset() {
        return mRawOffset;
    }

    public void setRawOffset(int rawOffset) {
        mRawOffset = rawOffset;
    }

    public String getTime() {
        return mTime;
    }

    /**
     * Prefixes a comma and a space for appending to other text: "14:05" gives ", 14:05", and null
     * or empty gives "".
     */
    public String getTimeWithCommaInStart() {
        return mTime != null && !mTime.isEmpty() ? String.format(", %s", mTime) : "";
    }

    public boolean isSelectedInList() {
        return mSelectedInList;
    }

    public void setSelectedInList(boolean selectedInList) {
        mSelectedInList = selectedInList;
    }

    /**
     * Gives whole hours with a sign and drops the minutes. 10800000 ms gives "+03". -16200000 ms
     * (-4.5 h) truncates to -4 and gives "-04". 0 gives "00" with no sign.
     */
    public String getFormatOffset() {
        String sign = getRawOffset() > 0 ? "+" :
                getRawOffset() < 0 ? "-" : "";
        return String.format(Locale.getDefault(), "%s%02d", sign,
                Math.abs(TimeUnit.HOURS.convert(getRawOffset(), TimeUnit.MILLISECONDS)));
    }

    /**
     * Builds a fixed-offset zone named mId from mRawOffset, with no daylight-saving rules.
     */
    public TimeZone getTimeZone() {
        return new SimpleTimeZone(mRawOffset, mId);
    }

    public void setTime(String time) {
        mTime = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalTimeZone item = (LocalTimeZone) o;

        if (mRawOffset != item.mRawOffset) return false;
        if (mId != null ? !mId.equals(item.mId) : item.mId != null) return false;
        if (mCity != null ? !mCity.equals(item.mCity) : item.mCity != null) return false;
        return !(mOffset != null ? !mOffset.equals(item.mOffset) : item.mOffset != null);

    }

    @Override
    public int hashCode() {
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mCity != null ? mCity.hashCode() : 0);
        result = 31 * result + (mOffset != null ? mOffset.hashCode() : 0);
        result = 31 * result + mRawOffset;
        return result;
    }
}
