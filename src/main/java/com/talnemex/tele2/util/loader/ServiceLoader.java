/*
 * Resolves a ServiceItem's poster image URL for Glide, with the User-Agent header from
 * BaseImageLoader; its factory is registered for ServiceItem models in MainGlideModel.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.talnemex.tele2.models.app.ServiceItem;

import java.io.InputStream;

public class ServiceLoader extends BaseImageLoader {

    public ServiceLoader(Context context) {
        super(context);
    }

    @Override
    public String getUrl(Object model, int width, int height) {
        return getServiceImageUrl((ServiceItem) model, width, height);
    }

    public String getServiceImageUrl(ServiceItem model, int width, int height) {
        // A missing poster image gives an empty string instead of a null dereference; otherwise
        // the poster's image URL is used whatever the requested size.
        return model.getPosterImage() != null ? model.getPosterImage().getImageUrl() : "";
    }

    public static class ServiceLoaderFactory implements ModelLoaderFactory<ServiceItem, InputStream> {

        @Override
        public ModelLoader<ServiceItem, InputStream> build(Context context, com.bumptech.glide.load.model.GenericLoaderFactory multiFactory) {
            return new ServiceLoader(context);
        }

        @Override
        public void teardown() {
            //do nothing
        }
    }

}
