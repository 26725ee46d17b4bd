/*
 * Banner filled from JSON whose link string is parsed into a Uri on first use and then cached.
 * isFilm, isSerial and isLive each require the link scheme to equal TELE2_SCHEME, then compare the
 * host to one of three fixed hosts. getIdContent takes a numeric id from the last path segment of
 * the same Uri.
 */
package com.talnemex.tele2.models.app;

import android.net.Uri;
import android.text.TextUtils;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;

public class BannerInfoBradbury implements IBanner {
    private static final String HOST_SERIAL = "compilation";
    private static final String HOST_FILM = "video";
    private static final String HOST_LIVE = "tv";

    public static final String TELE2_SCHEME = "tele2tv";

    @SerializedName("id")
    private String mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("link")
    private String mLink = "";
    @SerializedName("image")
    private String mImageUrl;

    /**
     * Built lazily by initUriIfNeed and never rebuilt. This class has no setter for mLink, so the
     * cache matches the link.
     */
    private Uri mUriLink;

    public BannerInfoBradbury(final String title) {
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getImageUrl() {
        return mImageUrl;
    }

    public String getLink() {
        return mLink;
    }

    public boolean isFilm() {
        return isSchemeSupport() && getHost().equals(HOST_FILM);
    }

    public boolean isSerial() {
        return isSchemeSupport() && getHost().equals(HOST_SERIAL);
    }

    public boolean isLive() {
        return isSchemeSupport() && getHost().equals(HOST_LIVE);
    }

    /**
     * For a link with scheme TELE2_SCHEME, host "video" and path "/123", the last segment "123"
     * gives 123. A segment like "abc" or an empty one gives -1. A digit run beyond int range makes
     * parseInt throw NumberFormatException.
     */
    public int getIdContent() {
        initUriIfNeed();
        final String idString = Strings.nullToEmpty(mUriLink.getLastPathSegment());
        if (!TextUtils.isEmpty(idString) && TextUtils.isDigitsOnly(idString)) {
            return Integer.parseInt(idString);
        } else {
            return -1;
        }
    }

    private void initUriIfNeed() {
        if (mUriLink == null) {
            mUriLink = Uri.parse(mLink);
        }
    }

    private boolean isSchemeSupport() {
        initUriIfNeed();
        return TELE2_SCHEME.equals(mUriLink.getScheme());
    }

    private String getHost() {
        initUriIfNeed();
        // A missing host becomes "", so the equals calls in the type checks never run on null.
        return Strings.nullToEmpty(mUriLink.getHost());
    }

    public Uri getUriLink() {
        initUriIfNeed();
        return mUriLink;
    }

    @Override
    public String toString() {
        return "BannerInfoBradbury{" +
               "mId='" + mId + '\'' +
               ", mTitle='" + mTitle + '\'' +
               ", mLink='" + mLink + '\'' +
               ", mImageUrl='" + mImageUrl + '\'' +
               ", mUriLink=" + mUriLink +
               '}';
    }
}
