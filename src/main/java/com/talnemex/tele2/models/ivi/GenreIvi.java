/*
 * Models a genre parsed by Gson, with id, title, category id and an hru string. It has value
 * equality, so genres can be compared or used as keys in hash-based collections.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

public class GenreIvi {
    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("category_id")
    private int mCategoryId;

    @SerializedName("hru")
    private String mHru;

    public String getTitle() {return mTitle;}

    public int getId() {return mId;}

    public int getCategoryId() {return mCategoryId;}

    public String getHru() {return mHru;}

    public void setHru(String hru) {this.mHru = hru; }

    public void setId(int mId) {
        this.mId = mId;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    /**
     * Compares id, category id and title, and treats two null titles as equal. The hru value is
     * ignored, so genres that differ only in hru are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GenreIvi genreIvi = (GenreIvi) o;

        if (mId != genreIvi.mId) return false;
        if (mCategoryId != genreIvi.mCategoryId) return false;
        return !(mTitle != null ? !mTitle.equals(genreIvi.mTitle) : genreIvi.mTitle != null);

    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals with the multiplier 31, where a null title adds
        // 0, so equal genres hash alike.
        int result = mId;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + mCategoryId;
        return result;
    }
}
