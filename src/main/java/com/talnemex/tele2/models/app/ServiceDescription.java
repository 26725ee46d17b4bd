/*
 * Holds the display texts for one service, such as titles, descriptions, button captions, status
 * and refresh texts, as Gson reads them from the JSON keys named on each field, plus an integer
 * button visibility flag. Setters let code fill or change an instance by hand. The Parcelable
 * methods flatten it to an Android Parcel and rebuild it through CREATOR, so the private Parcel
 * constructor must read values in exactly the order writeToParcel writes them. equals and hashCode
 * work over the same set of fields, so equal instances always hash alike.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServiceDescription implements Parcelable {

    @SerializedName("Title")
    private String mTitle;

    @SerializedName("DetailDescription")
    private String mDetailDescription;

    @SerializedName("DetailSubTitle")
    private String mDetailSubTitle;

    @SerializedName("DisconnectTitle")
    private String mDisconnectTitle;

    @SerializedName("DisconnectDescription")
    private String mDisconnectDescription;

    @SerializedName("ConnectTitle")
    private String mConnectTitle;

    @SerializedName("ConnectDescription")
    private String mConnectDescription;

    @SerializedName("ConnectButton")
    private String mConnectButton;

    @SerializedName("DisconnectButton")
    private String mDisconnectButton;

    /**
     * Filled from the JSON key ErrorConnectMessage, not ErrorMessage.
     */
    @SerializedName("ErrorConnectMessage")
    private String mErrorMessage;

    @SerializedName("ListDescription")
    private String mListDescription;

    @SerializedName("Status")
    private String mStatus;

    /**
     * Arrives as an integer rather than a boolean; only the value 1 counts as visible, see
     * isButtonVisible.
     */
    @SerializedName("ButtonVisible")
    private int mButtonVisible;

    @SerializedName("RefreshText")
    private String mRefreshText;

    @SerializedName("RefreshButton")
    private String mRefreshButton;

    /**
     * Leaves every text null and the flag 0; callers fill it through the setters.
     */
    public ServiceDescription() {
    }

    /**
     * Rebuilds an instance for CREATOR, and each read must match writeToParcel in order and type.
     * For example, the twelfth value is read with readInt because the twelfth write is writeInt.
     * Swapping two string reads would silently put one text into another field.
     */
    private ServiceDescription(Parcel in) {
        mTitle = in.readString();
        mListDescription = in.readString();
        mDetailDescription = in.readString();
        mDetailSubTitle = in.readString();
        mDisconnectTitle = in.readString();
        mDisconnectDescription = in.readString();
        mConnectTitle = in.readString();
        mConnectDescription = in.readString();
        mConnectButton = in.readString();
        mDisconnectButton = in.readString();
        mStatus = in.readString();
        mButtonVisible = in.readInt();
        mRefreshText = in.readString();
        mRefreshButton = in.readString();
    }

    public String getTitle() {
        return mTitle;
    }

    public String getListDescription() {
        return mListDescription;
    }

    public String getDetailDescription() {
        return mDetailDescription;
    }

    public String getDetailSubTitle() {
        return mDetailSubTitle;
    }

    public String getDisconnectTitle() {
        return mDisconnectTitle;
    }

    public String getDisconnectDescription() {
        return mDisconnectDescription;
    }

    public String getConnectTitle() {
        return mConnectTitle;
    }

    public String getConnectDescription() {
        return mConnectDescription;
    }

    public String getConnectButton() {
        return mConnectButton;
    }

    public String getDisconnectButton() {
        return mDisconnectButton;
    }

    /**
     * Only the exact value 1 yields true; 0, 2 or -1 all give false.
     */
    public boolean isButtonVisible() {
        return mButtonVisible == 1;
    }

    /**
     * Takes the raw integer, so only passing 1 makes isButtonVisible return true.
     */
    public void setButtonVisible(int buttonVisible) {
        mButtonVisible = buttonVisible;
    }

    public int getButtonVisible() {
        return mButtonVisible;
    }


    public void setTitle(String title) {
        mTitle = title;
    }

    public void setListDescription(String listDescription) {
        mListDescription = listDescription;
    }

    public void setDetailDescription(String detailDescription) {
        mDetailDescription = detailDescription;
    }

    public void setDetailSubTitle(String detailSubTitle) {
        mDetailSubTitle = detailSubTitle;
    }

    public void setDisconnectTitle(String disconnectTitle) {
        mDisconnectTitle = disconnectTitle;
    }

    public void setDisconnectDescription(String disconnectDescription) {
        mDisconnectDescription = disconnectDescription;
    }

    public void setConnectTitle(String connectTitle) {
        mConnectTitle = connectTitle;
    }

    public void setConnectDescription(String connectDescription) {
        mConnectDescription = connectDescription;
    }

    public void setConnectButton(String connectButton) {
        mConnectButton = connectButton;
    }

    public void setDisconnectButton(String disconnectButton) {
        mDisconnectButton = disconnectButton;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getRefreshText() {
        return mRefreshText;
    }

    /**
     * The parameter shadows the field name, so the this. prefix is what makes the assignment reach
     * the field.
     */
    public void setRefreshText(String mRefreshText) {
        this.mRefreshText = mRefreshText;
    }

    public String getRefreshButton() {
        return mRefreshButton;
    }

    public void setRefreshButton(String mRefreshButton) {
        this.mRefreshButton = mRefreshButton;
    }

    /**
     * Compares the text fields with null-safe equality, where two nulls match, and the button flag
     * by value. The instanceof check lets an instance of a subclass compare equal to this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceDescription))
            return false;

        ServiceDescription that = (ServiceDescription) o;

        // Each check returns false on the first differing field, so later checks run only when
        // every earlier one matched.
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null)
            return false;
        if (mListDescription != null ? !mListDescription.equals(that.mListDescription) : that.mListDescription != null)
            return false;
        if (mDetailDescription != null ? !mDetailDescription.equals(that.mDetailDescription) : that.mDetailDescription != null)
            return false;
        if (mDetailSubTitle != null ? !mDetailSubTitle.equals(that.mDetailSubTitle) : that.mDetailSubTitle != null)
            return false;
        if (mDisconnectTitle != null ? !mDisconnectTitle.equals(that.mDisconnectTitle) : that.mDisconnectTitle != null)
            return false;
        if (mDisconnectDescription != null ? !mDisconnectDescription.equals(that.mDisconnectDescription) : that.mDisconnectDescription != null)
            return false;
        if (mConnectTitle != null ? !mConnectTitle.equals(that.mConnectTitle) : that.mConnectTitle != null)
            return false;
        if (mConnectDescription != null ? !mConnectDescription.equals(that.mConnectDescription) : that.mConnectDescription != null)
            return false;
        if (mConnectButton != null ? !mConnectButton.equals(that.mConnectButton) : that.mConnectButton != null)
            return false;
        if (mDisconnectButton != null ? !mDisconnectButton.equals(that.mDisconnectButton) : that.mDisconnectButton != null)
            return false;
        if (mButtonVisible != that.mButtonVisible)
            return false;
        if (mRefreshText != null ? !mRefreshText.equals(that.mRefreshText) : that.mRefreshText != null)
            return false;
        if (mRefreshButton != null ? !mRefreshButton.equals(that.mRefreshButton) : that.mRefreshButton != null)
            return false;
        // Status is checked last and its result is returned directly, with two nulls counting as
        // equal.
        return mStatus != null ? mStatus.equals(that.mStatus) : that.mStatus == null;

    }

    /**
     * Folds each field's hash into a running total multiplied by 31, with a null adding 0. It uses
     * the same fields equals compares, so equal objects hash alike. With every text null and
     * mButtonVisible 1, result stays 0 through each step and ends as 31 * 0 + 1 = 1.
     */
    @Override
    public int hashCode() {
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mListDescription != null ? mListDescription.hashCode() : 0);
        result = 31 * result + (mDetailDescription != null ? mDetailDescription.hashCode() : 0);
        result = 31 * result + (mDetailSubTitle != null ? mDetailSubTitle.hashCode() : 0);
        result = 31 * result + (mDisconnectTitle != null ? mDisconnectTitle.hashCode() : 0);
        result = 31 * result + (mDisconnectDescription != null ? mDisconnectDescription.hashCode() : 0);
        result = 31 * result + (mConnectTitle != null ? mConnectTitle.hashCode() : 0);
        result = 31 * result + (mConnectDescription != null ? mConnectDescription.hashCode() : 0);
        result = 31 * result + (mConnectButton != null ? mConnectButton.hashCode() : 0);
        result = 31 * result + (mDisconnectButton != null ? mDisconnectButton.hashCode() : 0);
        result = 31 * result + (mRefreshText != null ? mRefreshText.hashCode() : 0);
        result = 31 * result + (mRefreshButton != null ? mRefreshButton.hashCode() : 0);
        result = 31 * result + (mStatus != null ? mStatus.hashCode() : 0);
        result = 31 * result + mButtonVisible;
        return result;
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen strings and one int. This order is the contract the private Parcel
     * constructor reads back, so a new field must be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mListDescription);
        dest.writeString(mDetailDescription);
        dest.writeString(mDetailSubTitle);
        dest.writeString(mDisconnectTitle);
        dest.writeString(mDisconnectDescription);
        dest.writeString(mConnectTitle);
        dest.writeString(mConnectDescription);
        dest.writeString(mConnectButton);
        dest.writeString(mDisconnectButton);
        dest.writeString(mStatus);
        dest.writeInt(mButtonVisible);
        dest.writeString(mRefreshText);
        dest.writeString(mRefreshButton);
    }

    /**
     * The Parcelable contract requires this public static field; it rebuilds single instances and
     * typed arrays when the object is read from a Parcel.
     */
    public static final Creator<ServiceDescription> CREATOR = new Creator<ServiceDescription>() {
        @Override
        public ServiceDescription createFromParcel(Parcel in) {
            return new ServiceDescription(in);
        }

        @Override
        public ServiceDescription[] newArray(int size) {
            return new ServiceDescription[size];
        }
    };
}
