/*
 * Holds a category parsed by Gson. Of its fields, only the genre list and the public title are
 * reachable from outside.
 */
package com.talnemex.tele2.models.ivi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryIvi {
    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("content_count")
    private int mContentCount;

    @SerializedName("compilation_count")
    private int mCompilationCount;

    @SerializedName("priority")
    private int mPriopity;

    @SerializedName("catalogue_count")
    private int mCatalogueCount;

    @SerializedName("genres")
    private List<GenreIvi> mGenreList;

    /**
     * Null when the JSON has no genres key, since the field has no default.
     */
    public List<GenreIvi> getGenreList() {return mGenreList;}
}
