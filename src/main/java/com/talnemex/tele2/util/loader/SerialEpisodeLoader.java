/*
 * Resolves a SerialEpisode's poster URL for Glide: the factory builds a loader, getUrl casts the
 * model and returns the poster URL, and BaseImageLoader adds the User-Agent header.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.app.SerialEpisode;

import java.io.InputStream;

public class SerialEpisodeLoader extends BaseImageLoader {

    public SerialEpisodeLoader(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Object model, int width, int height) {
        // Any model that is not a SerialEpisode throws ClassCastException here.
        return getEpisodeUrl((SerialEpisode) model, width, height);
    }

    public String getEpisodeUrl(SerialEpisode model, int width, int height) {
        // The requested width and height do not change the URL.
        return model.getPosterUrl();
    }

    public static class SerialEpisodeLoaderFactory implements ModelLoaderFactory<SerialEpisode, InputStream> {

        @Override
        public ModelLoader<SerialEpisode, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new SerialEpisodeLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
