/*
 * Models one service in a list. It is built either by Gson from JSON keys or from an Indent, whose
 * id, description, trial and recurring flags, poster, sort and metric title are copied once in the
 * constructor. The Indent is kept, and connection state and price are read from it on every call
 * rather than from copies. Texts come from the attached ServiceDescription, falling back to an
 * empty string when it is absent. A ServiceContent can be attached later through
 * setServiceContent.
 */
package com.talnemex.tele2.models.app;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServiceItem {

    @SuppressWarnings("unused")
    @SerializedName("Id")
    private int mId;

    @SuppressWarnings("unused")
    @SerializedName("Priority")
    private int mPriority;

    @SuppressWarnings("unused")
    @SerializedName("Visible")
    private boolean mVisible;

    @SuppressWarnings("unused")
    @SerializedName("Trial")
    private boolean mTrial;

    @SuppressWarnings("unused")
    @SerializedName("Subscribe")
    private boolean mSubscribe;

    @SuppressWarnings("unused")
    @SerializedName("Recurring")
    private boolean mRecurring;

    @SuppressWarnings("unused")
    @SerializedName("ImageUrl")
    private Image mPosterImage;

    @SuppressWarnings("unused")
    @SerializedName("Description")
    private ServiceDescription mServiceDescription;

    @SuppressWarnings("unused")
    @SerializedName("Price")
    private int mPrice;

    @SuppressWarnings("unused")
    @SerializedName("Sort")
    private int mSort;

    @SuppressWarnings("unused")
    @SerializedName("Name")
    private String mAppMetricTitle;

    /**
     * Only the no-argument constructor creates this list; an item built from an Indent returns
     * null from getAvailableChannel.
     */
    private List<String> mAvailableChannel;

    public Indent getInputIndent() {
        return mInputIndent;
    }

    /**
     * Set only by the Indent constructor; when non-null it becomes the source of price and
     * connection status.
     */
    private Indent mInputIndent;

    private ServiceContent mServiceContent;

    /**
     * Guava's checkNotNull throws a NullPointerException for a null argument before any field is
     * set.
     */
    public ServiceItem(@NonNull Indent indent) {
        Preconditions.checkNotNull(indent, " indent ");
        setId(indent.getServiceId());
        setServiceDescription(indent.getServiceDescription());
        setTrial(indent.isTrial());
        setRecurring(indent.isRecurring());
        setPosterUrl(indent.getPosterUrl());
        setSort(indent.getSort());
        setAppMetricTitle(indent.getAppMetricTitle());
        // Fields copied above stay fixed if the Indent later changes, whereas isConnected, isAlert
        // and getPrice keep reading this reference.
        mInputIndent = indent;
    }

    public ServiceItem() {
        mAvailableChannel = new ArrayList<>();
    }

    public boolean isConnected() {
        // False whenever no Indent is attached.
        return mInputIndent != null && mInputIndent.isStatusOn();
    }

    public boolean isAlert() {
        return mInputIndent != null && mInputIndent.isStatusAlert();
    }

    public String getStatusLabel() {
        // Unlike the text getters below, this returns null rather than an empty string when no
        // description is attached.
        return mServiceDescription != null ? mServiceDescription.getStatus() : null;
    }

    public boolean isConnectedWithPaddingOff() {
        // True when the Indent reports either status on or pending off; false without an Indent.
        return mInputIndent != null &&
                (mInputIndent.isStatusOn() || mInputIndent.isStatusPendingOff());
    }

    public String getConnectTitle() {
        // Falls back to an empty string without a description, but a present description may still
        // return its own null field.
        return mServiceDescription != null ? mServiceDescription.getConnectTitle() : "";
    }

    public String getTitle() {
        return mServiceDescription != null ? mServiceDescription.getTitle() : "";
    }

    public ServiceDescription getServiceDescription() {
        return mServiceDescription;
    }

    public String getShortDescription() {
        return mServiceDescription != null ? mServiceDescription.getListDescription() : "";
    }

    public String getConnectionDescription() {
        return mServiceDescription != null ? mServiceDescription.getConnectDescription() : "";
    }

    public String getConnectionBtn() {
        return mServiceDescription != null ? mServiceDescription.getConnectButton() : "";
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setPosterUrl(String posterUrl) {
        // Wraps the text in a new Image, replacing any earlier poster.
        mPosterImage = new Image(posterUrl);
    }

    public void setPosterUrl(Image image) {
        mPosterImage = image;
    }

    public Image getPosterImage() {
        return mPosterImage;
    }

    public List<String> getAvailableChannel() {
        return mAvailableChannel;
    }

    public void setTrial(boolean trial) {
        mTrial = trial;
    }

    public void setRecurring(boolean recurring) {
        mRecurring = recurring;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        mServiceDescription = serviceDescription;
    }

    public void setServiceContent(ServiceContent serviceContent) {
        mServiceContent = serviceContent;
    }

    public String getAppMetricTitle() {
        return mAppMetricTitle;
    }

    public void setAppMetricTitle(String appMetricTitle) {
        mAppMetricTitle = appMetricTitle;
    }

    public int getSort() {
        return mSort;
    }

    public void setSort(int sort) {
        mSort = sort;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setSubscribe(boolean subscribe) {
        mSubscribe = subscribe;
    }

    public ServiceContent getServiceContent() {
        return mServiceContent;
    }

    public int getPrice() {
        // With an Indent the price comes from it and mPrice is ignored. For example, an Indent
        // price of 300 with mPrice 0 gives 300.
        return mInputIndent != null ? mInputIndent.getPrice() : mPrice;
    }

    public boolean isButtonVisible() {
        return mServiceDescription != null && mServiceDescription.isButtonVisible();
    }

    /**
     * Writes to the same place getPrice reads, so with an Indent, mPrice keeps its old value and
     * only the Indent's price changes.
     */
    public void setPrice(int price) {
        if (mInputIndent != null)
            mInputIndent.setPrice(price);
        else
            mPrice = price;
    }

    public boolean isTrial() {
        return mTrial;
    }

    public boolean isSubscribe() {
        return mSubscribe;
    }

    public boolean isRecurring() {
        return mRecurring;
    }

    /**
     * Requires the exact same class and compares thirteen fields. mAppMetricTitle is left out, so
     * two items differing only in it are equal. ServiceContent defines no equals, so attached
     * contents match only when they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceItem that = (ServiceItem) o;

        if (mId != that.mId) return false;
        if (mPriority != that.mPriority) return false;
        if (mVisible != that.mVisible) return false;
        if (mTrial != that.mTrial) return false;
        if (mSubscribe != that.mSubscribe) return false;
        if (mRecurring != that.mRecurring) return false;
        if (mPrice != that.mPrice) return false;
        if (mSort != that.mSort) return false;
        if (mPosterImage != null ? !mPosterImage.equals(that.mPosterImage) : that.mPosterImage != null)
            return false;
        if (mServiceDescription != null ? !mServiceDescription.equals(that.mServiceDescription) : that.mServiceDescription != null)
            return false;
        if (mInputIndent != null ? !mInputIndent.equals(that.mInputIndent) : that.mInputIndent != null)
            return false;
        if (mServiceContent != null ? !mServiceContent.equals(that.mServiceContent) : that.mServiceContent != null)
            return false;
        return mAvailableChannel != null ? mAvailableChannel.equals(that.mAvailableChannel) : that.mAvailableChannel == null;

    }

    /**
     * Uses the same fields as equals, with booleans counted as 1 or 0; int overflow just wraps,
     * which is harmless for a hash. For example, id 2 with everything else zero, false or null
     * gives 2 multiplied by 31 twelve times.
     */
    @Override
    public int hashCode() {
        int result = mId;
        result = 31 * result + mPriority;
        result = 31 * result + (mVisible ? 1 : 0);
        result = 31 * result + (mTrial ? 1 : 0);
        result = 31 * result + (mSubscribe ? 1 : 0);
        result = 31 * result + (mRecurring ? 1 : 0);
        result = 31 * result + (mPosterImage != null ? mPosterImage.hashCode() : 0);
        result = 31 * result + mPrice;
        result = 31 * result + mSort;
        result = 31 * result + (mServiceDescription != null ? mServiceDescription.hashCode() : 0);
        result = 31 * result + (mInputIndent != null ? mInputIndent.hashCode() : 0);
        result = 31 * result + (mServiceContent != null ? mServiceContent.hashCode() : 0);
        result = 31 * result + (mAvailableChannel != null ? mAvailableChannel.hashCode() : 0);
        return result;
    }
}
