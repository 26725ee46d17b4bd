/*
 * Menu entry filled from JSON by Gson. The key "type" goes to the id and "title" to the title.
 * equals and hashCode both use id and title with null-aware comparison, so items with the same
 * pair are equal and hash alike. equals checks with instanceof, so a subclass instance can equal a
 * base instance.
 */
package com.talnemex.tele2.models.app;

import com.google.gson.annotations.SerializedName;

public class AppMenuItem {
    @SerializedName("type")
    private String mId;

    @SerializedName("title")
    private String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(final String title) {
        mTitle = title;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }


    @Override
    public String toString() {
        return "AppMenuItem{" +
               "mId='" + mId + '\'' +
               ", mTitle='" + mTitle + '\'' +
               '}';
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppMenuItem)) {
            return false;
        }

        final AppMenuItem that = (AppMenuItem) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null) {
            return false;
        }
        return mTitle != null ? mTitle.equals(that.mTitle) : that.mTitle == null;

    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so id "tv" with a null title hashes to 31 * "tv".hashCode().
        int result = mId != null ? mId.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        return result;
    }
}
