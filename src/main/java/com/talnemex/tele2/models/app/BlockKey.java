/*
 * Key identifying a block by showcase id, block id, app version and paid types, and able to travel
 * through an Android Parcel. The fields are final and set once, either from the constructor or
 * from a parcel. equals and hashCode use showcase id, block id and version, not paid types, so
 * keys that differ only in paid types are equal and hash alike.
 */
package com.talnemex.tele2.models.app;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class BlockKey implements Parcelable {
    public final String mShowcaseId;
    public final String mBlockId;
    public final int mIviAppVersion;
    /**
     * Stored as the reference passed to the constructor.
     */
    public final String[] paidTypes;

    public BlockKey(String showcaseId,
                    String id,
                    int iviAppVersion,
                    String[] paidTypes) {
        mShowcaseId = showcaseId;
        mBlockId = id;
        mIviAppVersion = iviAppVersion;
        this.paidTypes = paidTypes;
    }

    /**
     * Reads in the exact order writeToParcel writes: showcase id, block id, paid types, version.
     * Changing one side without the other would misassign values.
     */
    protected BlockKey(Parcel in) {
        mShowcaseId = in.readString();
        mBlockId = in.readString();
        paidTypes = in.createStringArray();
        mIviAppVersion = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mShowcaseId);
        dest.writeString(mBlockId);
        // The array goes before the int, matching the read order in the parcel constructor.
        dest.writeStringArray(paidTypes);
        dest.writeInt(mIviAppVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BlockKey> CREATOR = new Creator<BlockKey>() {
        @Override
        public BlockKey createFromParcel(Parcel in) {
            return new BlockKey(in);
        }

        @Override
        public BlockKey[] newArray(int size) {
            return new BlockKey[size];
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

        final BlockKey blockKey = (BlockKey) o;

        if (mIviAppVersion != blockKey.mIviAppVersion) {
            return false;
        }
        if (mShowcaseId != null ? !mShowcaseId.equals(blockKey.mShowcaseId) : blockKey.mShowcaseId != null) {
            return false;
        }
        return mBlockId != null ? mBlockId.equals(blockKey.mBlockId) : blockKey.mBlockId == null;

    }

    @Override
    public int hashCode() {
        int result = mShowcaseId != null ? mShowcaseId.hashCode() : 0;
        result = 31 * result + (mBlockId != null ? mBlockId.hashCode() : 0);
        // With a null showcase id, a null block id and version 5, the result is 31 * (31 * 0 + 0)
        // + 5 = 5.
        result = 31 * result + mIviAppVersion;
        return result;
    }

    @Override
    public String toString() {
        // Prints the paid types' contents through Arrays.toString, not the array reference.
        return "BlockKey{" +
               "mShowcaseId='" + mShowcaseId + '\'' +
               ", mBlockId='" + mBlockId + '\'' +
               ", paidTypes=" + Arrays.toString(paidTypes) +
               ", mIviAppVersion=" + mIviAppVersion +
               '}';
    }
}
