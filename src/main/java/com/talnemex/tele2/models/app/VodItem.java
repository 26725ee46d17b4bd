/*
 * Holds the data of one item as Gson fills it from the JSON keys named in the @SerializedName
 * annotations, together with extra values attached later through setters. Most accessors just read
 * or replace a field. A few derive a value from a list: the first poster path, the first product's
 * content id, or the first trailer entry. When the list is null or empty they fall back to null or
 * INVALID_ID. The kind field uses the same KIND_FILM and KIND_SERIAL constants that VodItemInfo
 * compares its type against.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;
import com.talnemex.tele2.models.ivi.AdditionalVodItemIvi;
import com.talnemex.tele2.models.ivi.CountryIvi;
import com.talnemex.tele2.models.ivi.GenreIvi;
import com.talnemex.tele2.models.ivi.ImageIvi;
import com.talnemex.tele2.models.ivi.ProductIvi;

import java.util.ArrayList;
import java.util.List;

public class VodItem {

    /**
     * Sentinel that getContentId and getTrailerId return when nothing is found;
     * VodItemInfo.isSerialWithEpisode also checks episode fields against it.
     */
    public static final int INVALID_ID = -1;

    /**
     * Values expected in mKind. isSerial tests only KIND_SERIAL, so any other value, including the
     * default 0, counts as not a serial.
     */
    public static final int KIND_FILM = 1;
    public static final int KIND_SERIAL = 2;

    @SerializedName("id")
    private long mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    @SerializedName("year")
    private String mYear;

    @SerializedName("years")
    private List<String> mYears;

    @SerializedName("imdb_rating")
    private String mRatingImdb;

    @SerializedName("kp_rating")
    private String mRatingKinopoisk;

    @SerializedName("duration")
    private String mDuration;

    @SerializedName("restrict")
    private String mAgeLimit;

    @SerializedName("products")
    private List<ProductIvi> mProducts;

    @SerializedName("additional_data")
    private List<AdditionalVodItemIvi> mAdditionalData;

    /**
     * Holds only the numeric genre ids from JSON. The GenreIvi objects in mGenres are set
     * separately, and nothing in this class keeps the two in step.
     */
    @SerializedName("genres")
    private List<Integer> mGenresIds;

    /**
     * Numeric id from JSON, kept apart from the CountryIvi object that setCountry attaches.
     */
    @SerializedName("country")
    private int mCountryId;

    @SerializedName("content_paid_types")
    private List<String> mPaidTypes;

    @SerializedName("poster_originals")
    private List<ImageIvi> mImages;

    @SerializedName("kind")
    private int mKind;

    private String mFilmFormat;
    private String mMinSeePrice;

    /**
     * Starts as an empty list, so getGenres returns a non-null list unless setGenres later passes
     * null.
     */
    private List<GenreIvi> mGenres = new ArrayList<>();

    private CountryIvi mCountry;

    /**
     * Only the first image counts as the poster. The method returns null when the list is null or
     * empty, so callers must handle a missing poster.
     */
    public String getPosterUrl() {
        if (mImages != null && !mImages.isEmpty()) {
            return mImages.get(0).getPath();
        }
        return null;
    }

    /**
     * Appends to the end, so an existing first image stays the poster. Null input is ignored, the
     * list is created on first use, and duplicates (judged by ImageIvi's equals) are skipped.
     * Example: with [A], adding B gives [A, B] and the poster is still A; adding A again changes
     * nothing.
     */
    public void addPosterUrl(ImageIvi imageIvi) {
        if (imageIvi != null) {
            if (mImages == null) {
                mImages = new ArrayList<>();
            }
            if (!mImages.contains(imageIvi)) {
                mImages.add(imageIvi);
            }
        }
    }

    /**
     * Replaces the whole list, and null is accepted; getPosterUrl then reports no poster.
     */
    public void setImages(List<ImageIvi> images) {
        mImages = images;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public List<String> getYears() {
        return mYears;
    }

    public void setYears(List<String> years) {
        mYears = years;
    }

    public String getRatingImdb() {
        return mRatingImdb;
    }

    public void setRatingImdb(String ratingImdb) {
        mRatingImdb = ratingImdb;
    }

    public String getRatingKinopoisk() {
        return mRatingKinopoisk;
    }

    public void setRatingKinopoisk(String ratingKinopoisk) {
        mRatingKinopoisk = ratingKinopoisk;
    }

    public String getDuration() {
        return mDuration;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public String getAgeLimit() {
        return mAgeLimit;
    }

    public void setAgeLimit(String ageLimit) {
        mAgeLimit = ageLimit;
    }

    public String getFilmFormat() {
        return mFilmFormat;
    }

    public void setFilmFormat(String filmFormat) {
        mFilmFormat = filmFormat;
    }

    public List<GenreIvi> getGenres() {
        return mGenres;
    }

    public void setGenres(List<GenreIvi> genres) {
        mGenres = genres;
    }

    public String getMinSeePrice() {
        return mMinSeePrice;
    }

    public void setMinSeePrice(String minSeePrice) {
        mMinSeePrice = minSeePrice;
    }

    public int getKind() {
        return mKind;
    }

    public void setKind(int kind) {
        mKind = kind;
    }

    /**
     * Reads the first product only and returns INVALID_ID (-1) when products are null or empty.
     * The result is an int, unlike the long mId.
     */
    public int getContentId() {
        if (mProducts != null && !mProducts.isEmpty()) {
            return mProducts.get(0).getContentId();
        }
        return INVALID_ID;
    }

    public List<String> getPaidTypes() {
        return mPaidTypes;
    }

    public void setPaidTypes(List<String> paidTypes) {
        mPaidTypes = paidTypes;
    }

    /**
     * Scans in order and returns the id of the first entry flagged as a trailer. Example: entries
     * [not trailer, trailer 7, trailer 9] give 7; with no trailer entries or a null list, the
     * result is -1.
     */
    public int getTrailerId() {
        if (mAdditionalData != null) {
            for (AdditionalVodItemIvi additionalVodItemIvi : mAdditionalData) {
                if (additionalVodItemIvi.isTrailer()) {
                    return additionalVodItemIvi.getAdditionalDataId();
                }
            }
        }
        return INVALID_ID;
    }

    public List<AdditionalVodItemIvi> getAdditionalData() {
        return mAdditionalData;
    }

    public void setAdditionalData(List<AdditionalVodItemIvi> additionalData) {
        mAdditionalData = additionalData;
    }

    public List<Integer> getGenresIds() {
        return mGenresIds;
    }

    public CountryIvi getCountry() {
        return mCountry;
    }

    public int getCountryId() {
        return mCountryId;
    }

    public void setCountry(CountryIvi country) {
        mCountry = country;
    }

    public boolean isSerial() {
        return mKind == KIND_SERIAL;
    }

    @Override
    public String toString() {
        // Prints every field, including ones without getters such as mProducts; list fields print
        // through their elements' own toString.
        return "VodItem{"
                + "mId=" + mId
                + ", mTitle='" + mTitle + '\''
                + ", mDescription='" + mDescription + '\''
                + ", mYear='" + mYear + '\''
                + ", mYears=" + mYears
                + ", mRatingImdb='" + mRatingImdb + '\''
                + ", mRatingKinopoisk='" + mRatingKinopoisk + '\''
                + ", mDuration='" + mDuration + '\''
                + ", mAgeLimit='" + mAgeLimit + '\''
                + ", mProducts=" + mProducts
                + ", mAdditionalData=" + mAdditionalData
                + ", mGenresIds=" + mGenresIds
                + ", mCountryId=" + mCountryId
                + ", mPaidTypes=" + mPaidTypes
                + ", mImages=" + mImages
                + ", mKind=" + mKind
                + ", mFilmFormat='" + mFilmFormat + '\''
                + ", mMinSeePrice='" + mMinSeePrice + '\''
                + ", mGenres=" + mGenres
                + ", mCountry=" + mCountry
                + '}';
    }

}
