package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.c.l;
import com.bumptech.glide.load.c.m;
import com.talnemex.tele2.models.ivi.CollectionIvi;

import java.io.InputStream;

/**
 * Resolves collection images from the title image URL of CollectionIvi.
 */
public class CollectionLoader extends BaseImageLoader {

    public CollectionLoader(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Object model, int width, int height) {
        // A model that is not a CollectionIvi throws ClassCastException. The factory below only
        // builds this loader for CollectionIvi.
        return getCollectionImageUrl((CollectionIvi) model, width, height);
    }

    public String getCollectionImageUrl(CollectionIvi model, int width, int height) {
        return model.getTitleImageUrl();
    }

    public static class CollectionLoaderFactory implements m<CollectionIvi, InputStream> {

        @Override
        public l<CollectionIvi, InputStream> a(Context context, com.bumptech.glide.load.c.c multiFactory) {
            return new CollectionLoader(context);
        }

        @Override
        public void a() {
            //do nothing
        }
    }

}
