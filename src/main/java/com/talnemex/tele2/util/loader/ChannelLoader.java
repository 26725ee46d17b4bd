package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.util.NetworkUtils2;

import java.io.InputStream;

/**
 * Typed counterpart of BaseImageLoader for ChannelItem. It sends the same User-Agent header.
 * Subclasses can override getHeaders and getChannelUrl.
 */
public class ChannelLoader extends com.bumptech.glide.load.c.b.a_2<ChannelItem> {

    private final String userAgent = NetworkUtils2.getUserAgent();

    public ChannelLoader(Context context) {
        super(context);
    }

    @Override
    protected com.bumptech.glide.load.c.e c(ChannelItem model, int width, int height) {
        return getHeaders(model, width, height);
    }

    /**
     * A new header set is built for each request, so it always holds the user agent captured when
     * this loader was created.
     */
    protected com.bumptech.glide.load.c.e getHeaders(ChannelItem model, int width, int height) {
        return new com.bumptech.glide.load.c.j.a_2()
                .a("User-Agent", userAgent)
                .a();
    }

    @Override
    protected String b(ChannelItem model, int width, int height) {
        return getChannelUrl(model, width, height);
    }

    /**
     * Width and height are ignored, so every requested size fetches the same URL.
     */
    protected String getChannelUrl(ChannelItem model, int width, int height) {
        return model.getImageUrl();
    }

    public static class ChannelLoaderFactory implements m<ChannelItem, InputStream> {

        @Override
        public l<ChannelItem, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new ChannelLoader(context);
        }

        @Override
        public void a() {
            //do nothing
        }
    }

}
