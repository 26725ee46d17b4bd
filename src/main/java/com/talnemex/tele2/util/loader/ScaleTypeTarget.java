/*
 * Glide target that switches an ImageView's scale type with the load state: placeholders, cleared
 * loads and error drawables use the default scale type, and the loaded image uses the resource
 * scale type. Each callback lets the parent target set the drawable first and then changes the
 * scale type.
 */
package com.talnemex.tele2.util.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talnemex.tele2.util.BradburyLogger;

public class ScaleTypeTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget {
    private final static String logTag = BradburyLogger.makeLogTag(ScaleTypeTarget.class);

    private final ImageView.ScaleType defaultScaleType;
    private final ImageView.ScaleType resourceScaleType;

    /**
     * Note the argument order: resource scale type first, default second. For example,
     * GlideImageLoader.loadChannel shows the loaded logo with FIT_CENTER and its placeholder with
     * CENTER.
     */
    public ScaleTypeTarget(ImageView view, ImageView.ScaleType resourceScaleType, ImageView.ScaleType defaultScaleType) {
        super(view);
        this.defaultScaleType = defaultScaleType;
        this.resourceScaleType = resourceScaleType;
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
        super.onLoadCleared(drawable);
        getView().setScaleType(defaultScaleType);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        getView().setScaleType(defaultScaleType);
    }

    @Override
    public void onLoadStarted(Drawable drawable) {
        super.onLoadStarted(drawable);
        getView().setScaleType(defaultScaleType);
    }

    @Override
    public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource,
            com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> glideAnimation) {
        super.onResourceReady(resource, glideAnimation);
        getView().setScaleType(resourceScaleType);
    }

}
