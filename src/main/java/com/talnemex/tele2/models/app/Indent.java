/*
 * Models one purchasable service connection as read from JSON through Gson field names, with a
 * status string, start and end dates kept as raw strings, and a nested ServiceDescription that
 * supplies most of the display text. The status predicates compare mStatus with the STATUS_
 * constants. The description helpers turn a missing ServiceDescription into an empty string, false
 * or null, depending on the method. The object can also travel between Android components as a
 * Parcelable, where writeToParcel and the private Parcel constructor must agree on field order.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.util.DateTimeUtils;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;

public class Indent implements Parcelable {
    public static final String STATUS_PROCESSING = "Processing";
    public static final String STATUS_RUNNING = "Running";
    public static final String STATUS_ALERT = "Alert";
    public static final String STATUS_ON = "On";
    public static final String STATUS_OFF = "Off";
    public static final String STATUS_PENDING_OFF = "PendingOff";
    public static final String STATUS_SUSPEND = "Suspend";
    @SerializedName("Id")
    private int mId;
    @SerializedName("ServiceId")
    private int mServiceId;
    @SerializedName("IVIContentId")
    private int mIviContentId;
    /**
     * Null and empty are kept apart through parcelling: a null array is written as length -1 and
     * read back as null.
     */
    @SerializedName("AppVersions")
    @Nullable
    private int[] mAppVersions;
    @SerializedName("PaidType")
    private String mPaidType;
    @SerializedName("Trial")
    private boolean mTrial;
    @SerializedName("Status")
    private String mStatus;
    @SerializedName("StartAt")
    private String mStartAt;
    @SerializedName("EndAt")
    private String mEndAt;
    @SerializedName("Subscribe")
    private boolean mSubscribe;
    @SerializedName("Recurring")
    private boolean mRecurring;
    @SerializedName("ImagesUrl")
    private Image mPosterUrl;
    @SerializedName("Name")
    private String mAppMetricTitle;
    @SerializedName("Description")
    private ServiceDescription mServiceDescription;
    @SerializedName("Sort")
    private int mSort;
    @SerializedName("Price")
    private int mPrice;

    public Indent() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. mAppMetricTitle is parcelled last.
     */
    private Indent(Parcel in) {
        mId = in.readInt();
        mServiceId = in.readInt();
        mIviContentId = in.readInt();
        // Reads the length prefix written by writeToParcel. A -1 leaves mAppVersions null, and 0
        // gives an empty array. readIntArray then reads the length that writeIntArray stored,
        // which must match the array allocated here.
        int size = in.readInt();
        if (size >= 0) {
            mAppVersions = new int[size];
            in.readIntArray(mAppVersions);
        }
        mPaidType = in.readString();
        // Booleans travel as ints, 1 for true and 0 for false, so any value other than 1 reads
        // back as false.
        mTrial = (in.readInt() == 1);
        mStatus = in.readString();
        mStartAt = in.readString();
        mEndAt = in.readString();
        mSubscribe = (in.readInt() == 1);
        mRecurring = (in.readInt() == 1);
        // Nested Parcelables are rebuilt with their own class's loader so the framework can find
        // their CREATOR.
        mPosterUrl = in.readParcelable(Image.class.getClassLoader());
        mServiceDescription = in.readParcelable(ServiceDescription.class.getClassLoader());
        // mPrice is read before mSort, the same order writeToParcel uses, even though the fields
        // are declared the other way round.
        mPrice = in.readInt();
        mSort = in.readInt();
        mAppMetricTitle = in.readString();
    }

    /**
     * The Parcelable machinery looks up this static field to rebuild instances, and it delegates
     * to the private Parcel constructor.
     */
    public static final Creator<Indent> CREATOR = new Creator<Indent>() {
        @Override
        public Indent createFromParcel(Parcel in) {
            return new Indent(in);
        }

        @Override
        public Indent[] newArray(int size) {
            return new Indent[size];
        }
    };

    public int getId() {
        return mId;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public int getIviContentId() {
        return mIviContentId;
    }

    @Nullable
    public int[] getAppVersions() {
        return mAppVersions;
    }

    public String getPaidType() {
        return mPaidType;
    }

    public boolean isTrial() {
        return mTrial;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getStartAt() {
        return mStartAt;
    }

    public String getEndAt() {
        return mEndAt;
    }

    public int getSort() {
        return mSort;
    }

    public String getAppMetricTitle() {
        return mAppMetricTitle;
    }

    public void setAppMetricTitle(String appMetricTitle) {
        mAppMetricTitle = appMetricTitle;
    }

    /**
     * Parses mEndAt with DateTimeUtils.DATE_TIME_FORMAT. When the text doesn't match, the
     * ParseException's stack trace is printed and null is returned, so callers must handle a null
     * Date.
     */
    public Date getEndAtDate() {
        Date date = null;
        try {
            date = DateTimeUtils.DATE_TIME_FORMAT.parse(mEndAt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    public Image getPosterUrl() {
        return mPosterUrl;
    }

    public ServiceDescription getServiceDescription() {
        return mServiceDescription;
    }

    /**
     * Returns "" when there is no description; otherwise it returns the description's detail
     * subtitle unchanged.
     */
    public String getAlertStatusDialogTitle() {
        return mServiceDescription == null ? "" : mServiceDescription.getDetailSubTitle();
    }

    public int getPrice() {
        return mPrice;
    }

    /**
     * The TextUtils.isEmpty guard makes a null or empty status return false, and String.equals is
     * case-sensitive, so "on" does not match STATUS_ON; the other isStatus methods work the same
     * way against their own constants.
     */
    public boolean isStatusOn() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_ON);
    }

    public boolean isStatusAlert() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_ALERT);
    }

    public boolean isStatusOff() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_OFF);
    }

    public boolean isStatusPendingOff() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_PENDING_OFF);
    }

    public boolean isStatusSuspend() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_SUSPEND);
    }

    public boolean isStatusProcessing() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equals(STATUS_PROCESSING);
    }

    /**
     * Tests the status passed in, not mStatus. Processing, Running and Alert count as waiting, so
     * "Running" gives true, while "On" or null gives false.
     */
    public boolean isWaitingStatus(@Nullable String status) {
        return !TextUtils.isEmpty(status)
                && (status.equals(STATUS_PROCESSING) || status.equals(STATUS_RUNNING) || status.equals(STATUS_ALERT));
    }

    public void setId(int id) {
        mId = id;
    }

    public void setServiceId(int serviceId) {
        mServiceId = serviceId;
    }

    public void setIviContentId(int iviContentId) {
        mIviContentId = iviContentId;
    }

    public void setAppVersions(@Nullable int[] appVersions) {
        mAppVersions = appVersions;
    }

    public void setPaidType(String paidType) {
        mPaidType = paidType;
    }

    public void setTrial(boolean trial) {
        mTrial = trial;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setStartAt(String startAt) {
        mStartAt = startAt;
    }

    public void setEndAt(String endAt) {
        mEndAt = endAt;
    }

    public void setSubscribe(boolean subscribe) {
        mSubscribe = subscribe;
    }

    public void setRecurring(boolean recurring) {
        mRecurring = recurring;
    }

    /**
     * Wraps the string in a new Image, replacing any poster set before.
     */
    public void setPosterUrl(String posterUrl) {
        mPosterUrl = new Image(posterUrl);
    }

    public void setPosterUrl(Image posterUrl) {
        mPosterUrl = posterUrl;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        mServiceDescription = serviceDescription;
    }

    public void setPrice(int price) {
        mPrice = price;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    /**
     * These text getters read from ServiceDescription and pass the value through
     * Strings.nullToEmpty, so a missing description and a missing value both give "".
     */
    public String getErrorMessage() {
        String message = mServiceDescription != null ? mServiceDescription.getErrorMessage() : null;
        return Strings.nullToEmpty(message);
    }

    public String getTitle() {
        String title = mServiceDescription != null ? mServiceDescription.getTitle() : null;
        return Strings.nullToEmpty(title);
    }

    public String getSuspendError() {
        // The suspend error text comes from the description's list description.
        String error = mServiceDescription != null ? mServiceDescription.getListDescription() : null;
        return Strings.nullToEmpty(error);
    }

    public String getConnectButtonTitle() {
        String buttonTitle = mServiceDescription != null ? mServiceDescription.getConnectButton() : null;
        return Strings.nullToEmpty(buttonTitle);
    }

    public String getDisconnectButtonTitle() {
        String buttonTitle = mServiceDescription != null ? mServiceDescription.getDisconnectButton() : null;
        return Strings.nullToEmpty(buttonTitle);
    }

    /**
     * False when there is no description.
     */
    public boolean isButtonVisible() {
        return mServiceDescription != null && mServiceDescription.isButtonVisible();
    }

    /**
     * Unlike the text getters above, returns null rather than "" when there is no description, and
     * passes the description's value through as is; getRefreshButton behaves the same.
     */
    public String getRefreshText() {
        return mServiceDescription != null ? mServiceDescription.getRefreshText() : null;
    }

    public String getRefreshButton() {
        return mServiceDescription != null ? mServiceDescription.getRefreshButton() : null;
    }

    @Override
    public String toString() {
        return "Indent{" +
                "mId=" + mId +
                ", mServiceId=" + mServiceId +
                ", mIviContentId=" + mIviContentId +
                ", mAppVersions=" + Arrays.toString(mAppVersions) +
                ", mPaidType='" + mPaidType + '\'' +
                ", mTrial=" + mTrial +
                ", mStatus='" + mStatus + '\'' +
                ", mStartAt='" + mStartAt + '\'' +
                ", mEndAt='" + mEndAt + '\'' +
                ", mSubscribe=" + mSubscribe +
                ", mRecurring=" + mRecurring +
                ", mPosterUrl=" + mPosterUrl +
                ", mServiceDescription=" + mServiceDescription +
                ", mPrice=" + mPrice +
                ", mSort=" + mSort +
                '}';
    }

    /**
     * 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeInt(mServiceId);
        dest.writeInt(mIviContentId);
        if (mAppVersions != null) {
            dest.writeInt(mAppVersions.length);
            dest.writeIntArray(mAppVersions);
        } else {
            dest.writeInt(-1);
        }
        dest.writeString(mPaidType);
        dest.writeInt(mTrial ? 1 : 0);
        dest.writeString(mStatus);
        dest.writeString(mStartAt);
        dest.writeString(mEndAt);
        dest.writeInt(mSubscribe ? 1 : 0);
        dest.writeInt(mRecurring ? 1 : 0);
        // writeParcelable also accepts null, which readParcelable later returns as null; flags are
        // passed on to the nested objects.
        dest.writeParcelable(mPosterUrl, flags);
        dest.writeParcelable(mServiceDescription, flags);
        dest.writeInt(mPrice);
        dest.writeInt(mSort);
        dest.writeString(mAppMetricTitle);
    }
}
