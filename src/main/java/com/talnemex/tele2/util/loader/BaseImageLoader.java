/*
 * Base for the model loaders that turn a model into a URL string: subclasses supply getUrl, and
 * every request they make carries the app's User-Agent header.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.talnemex.tele2.util.NetworkUtils2;

public abstract class BaseImageLoader<T> extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<T> {

    /**
     * Read once per loader instance, when it is constructed.
     */
    private final String userAgent = NetworkUtils2.getUserAgent();

    public BaseImageLoader(Context context) {
        super(context);
    }

    @Override
    protected com.bumptech.glide.load.model.Headers getHeaders(T model, int width, int height) {
        return new com.bumptech.glide.load.model.LazyHeaders.Builder()
                .addHeader("User-Agent", userAgent)
                .build();
    }

    @Override
    public abstract String getUrl(T model, int width, int height);
}
