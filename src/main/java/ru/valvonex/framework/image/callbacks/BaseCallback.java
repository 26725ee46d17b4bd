/*
 * Holds the URL for a callback, the plain storage ImageFetcherCallback asks for.
 */
package ru.valvonex.framework.image.callbacks;

public abstract class BaseCallback implements ImageFetcherCallback {
    private String mUrl;

    @Override
    public void setUrl(final String url) {
        mUrl = url;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }
}
