/*
 * Gson-mapped account profile with identifiers, phone number, email, push and rating flags, device
 * name, cohort and registration date. Most fields have setters; the registration date is stored as
 * the raw server string and converted to a Date only on request through DateTimeUtils.
 */
package com.talnemex.tele2.models.bradbury;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.util.BradburyLogger;
import com.talnemex.tele2.util.DateTimeUtils;

import java.text.ParseException;
import java.util.Date;

public class UserInfo {

    @SerializedName("UID")
    private String mUID;

    @SerializedName("IID")
    private String mIID;

    @SerializedName("MSISDN")
    private String mMSISDN;

    @SerializedName("Email")
    private String mEmail;

    /**
     * Primitive flags and mCohort default to false and 0 when the JSON omits them.
     */
    @SerializedName("Push")
    private boolean mPush;

    /**
     * Kept as text; getRegistrationDate returns it unchanged and getRegisteredDate parses it again
     * on every call.
     */
    @SerializedName("RegistrationDate")
    private String mRegistrationDate;

    @SerializedName("VerimatrixId")
    private String mVerimatrixId;

    @SerializedName("DeviceName")
    private String mDeviceName;

    @SerializedName("Cohort")
    private int mCohort;

    /**
     * Has no setter, so it is set only from JSON; toString leaves it out.
     */
    @SerializedName("RequestAppRating")
    private boolean mRequestAppRating;

    public UserInfo() {

    }

    public String getUID() {
        return mUID;
    }

    public String getIID() {
        return mIID;
    }

    public String getMSISDN() {
        return mMSISDN;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isPush() {
        return mPush;
    }

    public String getRegistrationDate() {
        return mRegistrationDate;
    }

    /**
     * Returns null when no date is stored or when parsing fails; a failure is logged through
     * BradburyLogger rather than thrown, so callers must handle null in both cases.
     */
    public Date getRegisteredDate() {
        Date registeredDate = null;
        if (mRegistrationDate == null) {
            return null;
        }
        // isoDateTimeFormat is the shared parser from DateTimeUtils; its pattern decides which
        // strings parse.
        try {
            registeredDate = DateTimeUtils.isoDateTimeFormat.parse(mRegistrationDate);
        } catch (ParseException e) {
            BradburyLogger.logError("UserInfo", "Throw parseException when convert registration date to Date");
        }
        return registeredDate;
    }

    public String getVerimatrixId() {
        return mVerimatrixId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setUID(String UID) {
        mUID = UID;
    }

    public void setIID(String IID) {
        mIID = IID;
    }

    public void setMSISDN(String MSISDN) {
        mMSISDN = MSISDN;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setPush(boolean push) {
        mPush = push;
    }

    public void setRegistrationDate(String registrationDate) {
        mRegistrationDate = registrationDate;
    }

    public void setVerimatrixId(String verimatrixId) {
        mVerimatrixId = verimatrixId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public int getCohort() {
        return mCohort;
    }

    public void setCohort(int cohort) {
        mCohort = cohort;
    }

    public boolean isRequestAppRating() {
        return mRequestAppRating;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "mUID='" + mUID + '\'' +
                ", mIID='" + mIID + '\'' +
                ", mMSISDN='" + mMSISDN + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", mPush=" + mPush +
                ", mRegistrationDate='" + mRegistrationDate + '\'' +
                ", mVerimatrixId='" + mVerimatrixId + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mCohort=" + mCohort +
                '}';
    }
}
