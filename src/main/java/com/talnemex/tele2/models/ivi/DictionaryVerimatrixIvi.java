/*
 * Holds a dictionary record parsed by Gson, with size, seed, count, validity and collision fields.
 * It can be duplicated through a field-by-field copy constructor. Only the collisions value has a
 * setter, so copying first lets collisions be replaced without altering the source object.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class DictionaryVerimatrixIvi {

    @SerializedName("size")
    private int mSize;

    @SerializedName("seed")
    private String mSeed;

    @SerializedName("xored")
    private int xored;

    /**
     * Bound to the JSON key sign. The getSing getter and toString use the field name as it stands.
     */
    @SerializedName("sign")
    private String sing;

    @SerializedName("valid_thru")
    private int mValidThru;

    @SerializedName("verimatrix_id")
    private String mVerimatrixId;

    @SerializedName("count")
    private int mCount;

    @SerializedName("collisions")
    private String mCollisions;

    public DictionaryVerimatrixIvi() {}

    /**
     * Copy constructor
     * @param source - source
     */
    public DictionaryVerimatrixIvi(DictionaryVerimatrixIvi source) {
        // Copies each field through the source's getters. The strings are shared references, which
        // suffices because Java strings are immutable. A null source throws NullPointerException
        // at the first getter call.
        mSize            = source.getSize();
        mSeed            = source.getSeed();
        xored            = source.getXored();
        sing             = source.getSing();
        mValidThru       = source.getValidThru();
        mVerimatrixId    = source.getVerimatrixId();
        mCount           = source.getCount();
        mCollisions      = source.getCollisions();
    }

    @Override
    public String toString() {
        return "DictionaryVerimatrixIvi{" +
                "mSize=" + mSize +
                ", mSeed='" + mSeed + '\'' +
                ", xored=" + xored +
                ", sing='" + sing + '\'' +
                ", mValidThru=" + mValidThru +
                ", mVerimatrixId='" + mVerimatrixId + '\'' +
                ", mCount=" + mCount +
                ", mCollisions='" + mCollisions + '\'' +
                '}';
    }

    public int getSize() {
        return mSize;
    }

    public String getSeed() {
        return mSeed;
    }

    public int getXored() {
        return xored;
    }

    public String getSing() {
        return sing;
    }

    public int getValidThru() {
        return mValidThru;
    }

    public String getVerimatrixId() {
        return mVerimatrixId;
    }

    public int getCount() {
        return mCount;
    }

    /**
     * The only setter; every other field stays as parsed or copied.
     */
    public void setCollisions(String collisions) {
        this.mCollisions = collisions;
    }

    public String getCollisions() {
        return mCollisions;
    }
}
