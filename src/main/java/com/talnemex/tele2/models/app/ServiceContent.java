/*
 * Gson-mapped model holding a service's numeric id and its nested Contents block, which lists TV
 * ids under "TV" and an IviContent under "IVI". The accessors shield callers from a missing
 * Contents object.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.models.bradbury.IviContent;

import java.util.ArrayList;
import java.util.List;

public class ServiceContent {

    @SuppressWarnings("unused")
    @SerializedName("ServiceId")
    private int mServiceId;

    @SuppressWarnings("unused")
    @SerializedName("Contents")
    private Contents mContents;

    public List<String> getTvIds() {
        // Without a Contents block a fresh empty list is returned, so items added to it are not
        // kept anywhere.
        return mContents != null ? mContents.getTv() : new ArrayList<>();
    }

    public IviContent getIviContent() {
        return mContents != null ? mContents.getIvi() : null;
    }

    public int getServiceId() {
        return mServiceId;
    }

    public Contents getContents() {
        return mContents;
    }

    @SuppressWarnings("unused")
    public final class Contents {
        @SerializedName("TV")
        private List<String> mTv = new ArrayList<>();

        @SerializedName("IVI")
        private IviContent mIvi;

        public List<String> getTv() {
            return mTv;
        }

        public IviContent getIvi() {
            return mIvi;
        }
    }
}
