// Stand-in for ConnectSDK's core.MediaInfo: the URL, MIME type and title of a media item.
package com.connectsdk.core;

public class MediaInfo {
    private final String mUrl;
    private final String mMimeType;
    private final String mTitle;

    private MediaInfo(Builder builder) {
        mUrl = builder.mUrl;
        mMimeType = builder.mMimeType;
        mTitle = builder.mTitle;
    }

    public String getUrl() {
        return mUrl;
    }

    public static class Builder {
        private final String mUrl;
        private final String mMimeType;
        private String mTitle;

        public Builder(String url, String mimeType) {
            mUrl = url;
            mMimeType = mimeType;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
