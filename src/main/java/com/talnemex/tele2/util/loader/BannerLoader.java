/*
 * Resolves a banner's image URL for Glide: the factory builds a loader, whose getUrl casts the
 * model to IBanner and returns its image URL, while BaseImageLoader adds the User-Agent header to
 * the request.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.app.IBanner;

import java.io.InputStream;

public class BannerLoader extends BaseImageLoader {

    public BannerLoader(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Object model, int width, int height) {
        // The raw base type makes the parameter Object, so any model that is not an IBanner throws
        // ClassCastException here.
        return getBannerUrl((IBanner) model, width, height);
    }

    public String getBannerUrl(IBanner model, int width, int height) {
        return model.getImageUrl();
    }

    public static class BannerLoaderFactory implements ModelLoaderFactory<IBanner, InputStream> {

        @Override
        public ModelLoader<IBanner, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new BannerLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
