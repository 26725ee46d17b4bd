/*
 * Resolves a VodItem's poster URL for Glide through a factory registered in MainGlideModel. It
 * does not override getHeaders, so unlike the BaseImageLoader subclasses it adds no User-Agent
 * header.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.app.VodItem;

import java.io.InputStream;

public class VodLoader extends com.bumptech.glide.load.model.stream.BaseGlideUrlLoader<VodItem> {

    public VodLoader(Context context) {
        super(context);
    }

    @Override
    protected String getUrl(VodItem model, int width, int height) {
        return getVodPosterUrl(model, width, height);
    }

    protected String getVodPosterUrl(VodItem model, int width, int height) {
        // Width and height are ignored, so one poster URL serves every size.
        return model.getPosterUrl();
    }

    public static class VodLoaderFactory implements ModelLoaderFactory<VodItem, InputStream> {

        @Override
        public ModelLoader<VodItem, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            // Builds a new loader on each call; teardown has nothing to release.
            return new VodLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
