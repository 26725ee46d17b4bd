/*
 * Resolves a CollectionIvi's title image URL for Glide; BaseImageLoader supplies the User-Agent
 * header, and the factory registered in MainGlideModel builds a new loader on each build call.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.ivi.CollectionIvi;

import java.io.InputStream;

public class CollectionLoader extends BaseImageLoader {

    public CollectionLoader(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Object model, int width, int height) {
        // The raw base type makes the parameter Object, so passing anything but a CollectionIvi
        // throws ClassCastException.
        return getCollectionImageUrl((CollectionIvi) model, width, height);
    }

    public String getCollectionImageUrl(CollectionIvi model, int width, int height) {
        // The size arguments are unused; only the title image URL is returned.
        return model.getTitleImageUrl();
    }

    public static class CollectionLoaderFactory implements ModelLoaderFactory<CollectionIvi, InputStream> {

        @Override
        public ModelLoader<CollectionIvi, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new CollectionLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
