/*
 * Filter entry that carries an id, a display title and the HTTP parameters it applies, and can
 * travel through an Android Parcel. writeToParcel and the Parcel constructor must keep the same
 * field order (title, id, parameter array), and CREATOR is what the platform uses to rebuild
 * instances. getTitle and getHttpParams replace null with empty values, while equals and hashCode
 * compare the raw fields.
 */
package com.talnemex.tele2.models.app.filter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Strings;
import com.talnemex.tele2.models.app.HttpParam;

import java.util.Arrays;

public class FilterItemImpl implements IFilterItem {

    public static final Parcelable.Creator<FilterItemImpl> CREATOR = new Parcelable.Creator<FilterItemImpl>() {
        @Override
        public FilterItemImpl createFromParcel(Parcel in) {
            return new FilterItemImpl(in);
        }

        @Override
        public FilterItemImpl[] newArray(int size) {
            return new FilterItemImpl[size];
        }
    };
    private String mTitle;
    private String mFilterId;
    private HttpParam[] mHttpParam;

    public FilterItemImpl(String filterId, String title, HttpParam[] httpParams) {
        mFilterId = filterId;
        mTitle = title;
        mHttpParam = httpParams;
    }

    protected FilterItemImpl(Parcel in) {
        mTitle = in.readString();
        mFilterId = in.readString();
        // readParcelableArray returns a Parcelable[], so its elements are copied into a new
        // HttpParam[] instead of being cast; a null array written by writeToParcel stays null
        // here.
        Parcelable[] params = in.readParcelableArray(HttpParam.class.getClassLoader());
        mHttpParam = params != null ? Arrays.copyOf(params, params.length, HttpParam[].class) : null;
    }

    @Override
    public String getTitle() {
        return Strings.nullToEmpty(mTitle);
    }

    @Override
    public HttpParam[] getHttpParams() {
        // Returns the stored array itself, not a copy; when the array is null, each call gets a
        // fresh empty one.
        return mHttpParam != null ? mHttpParam : new HttpParam[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
        dest.writeString(mFilterId);
        dest.writeParcelableArray(mHttpParam, flags);
    }

    @Override
    public String getFilterId() {
        return mFilterId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterItemImpl that = (FilterItemImpl) o;

        // Raw fields are compared, so a null title and an empty title are unequal even though
        // getTitle returns "" for both.
        if (mFilterId != null ? !mFilterId.equals(that.mFilterId) : that.mFilterId != null)
            return false;
        if (mTitle != null ? !mTitle.equals(that.mTitle) : that.mTitle != null) return false;
        return Arrays.equals(mHttpParam, that.mHttpParam);

    }

    @Override
    public int hashCode() {
        int result = mFilterId != null ? mFilterId.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + Arrays.hashCode(mHttpParam);
        return result;
    }

    @Override
    public String toString() {
        return "FilterItemImpl{" +
                "mFilterId='" + mFilterId + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mHttpParam=" + Arrays.toString(mHttpParam) +
                '}';
    }
}
