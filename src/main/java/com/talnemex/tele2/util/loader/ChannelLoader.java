/*
 * Turns a ChannelItem into a Glide request for its image URL with the app's User-Agent header. It
 * repeats BaseImageLoader's header logic but is typed to ChannelItem, so getUrl needs no cast.
 * MainGlideModel registers its factory for ChannelItem models.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.util.NetworkUtils2;

import java.io.InputStream;

public class ChannelLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<ChannelItem> {

    private final String userAgent = NetworkUtils2.getUserAgent();

    public ChannelLoader(Context context) {
        super(context);
    }

    @Override
    protected com.bumptech.glide.load.model.Headers getHeaders(ChannelItem model, int width, int height) {
        return new com.bumptech.glide.load.model.LazyHeaders.Builder()
                .addHeader("User-Agent", userAgent)
                .build();
    }

    @Override
    protected String getUrl(ChannelItem model, int width, int height) {
        return getChannelUrl(model, width, height);
    }

    /**
     * Width and height are ignored, so the same URL is requested whatever size the target view
     * has.
     */
    protected String getChannelUrl(ChannelItem model, int width, int height) {
        return model.getImageUrl();
    }

    public static class ChannelLoaderFactory implements ModelLoaderFactory<ChannelItem, InputStream> {

        @Override
        public ModelLoader<ChannelItem, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new ChannelLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
