package com.talnemex.tele2.models.ivi;

/**
 * A country of the catalogue, built from the countries dictionary or the database.
 */
public class CountryIvi {
    private int mId;

    private String mTitle;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String toString() {
        return "CountryIvi{" +
                "mId=" + mId +
                ", mTitle='" + mTitle + '\'' +
                '}';
    }
}
