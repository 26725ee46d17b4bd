/*
 * Groups five base URLs and refuses to exist with any of them empty. The constructor stores all
 * five and only then calls checkParams. checkParams throws IllegalArgumentException if any value
 * is null or "". So every getter of a built holder returns a non-empty string.
 */
package com.talnemex.tele2.models.app;

import android.text.TextUtils;

public final class BaseUrlHolder {
    private final String mScreenUrl;
    private final String mTele2Url;
    private final String mEpgUrl;
    private final String mLikeUrl;
    private String mVangaUrl;

    public BaseUrlHolder(final String screenUrl,
                         final String tele2Url,
                         final String epgUrl,
                         final String likeUrl,
                         final String vangaUrl) {
        mScreenUrl = screenUrl;
        mTele2Url = tele2Url;
        mEpgUrl = epgUrl;
        mLikeUrl = likeUrl;
        mVangaUrl = vangaUrl;
        // Must run after the assignments, because checkParams reads the fields rather than the
        // parameters.
        checkParams();
    }

    private void checkParams() {
        if (TextUtils.isEmpty(mScreenUrl)
            || TextUtils.isEmpty(mTele2Url)
            || TextUtils.isEmpty(mEpgUrl)
            || TextUtils.isEmpty(mVangaUrl)
            || TextUtils.isEmpty(mLikeUrl)
                ) {
            throw new IllegalArgumentException(" Some url empty ");
        }
    }

    public String getScreenUrl() {
        return mScreenUrl;
    }

    public String getTele2Url() {
        return mTele2Url;
    }

    public String getEpgUrl() {
        return mEpgUrl;
    }

    public String getLikeUrl() {
        return mLikeUrl;
    }

    public String getVangaUrl() {
        return mVangaUrl;
    }
}
