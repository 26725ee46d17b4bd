package com.talnemex.tele2.util.loader;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.talnemex.tele2.util.BradburyLogger;

/**
 * Switches the ImageView scale type with the load state. The loaded image uses resourceScaleType;
 * every other callback restores defaultScaleType.
 */
public class ScaleTypeTarget extends com.bumptech.glide.g.b.d {
    private final static String logTag = BradburyLogger.makeLogTag(ScaleTypeTarget.class);

    private final ImageView.ScaleType defaultScaleType;
    private final ImageView.ScaleType resourceScaleType;

    public ScaleTypeTarget(ImageView view, ImageView.ScaleType resourceScaleType, ImageView.ScaleType defaultScaleType) {
        super(view);
        this.defaultScaleType = defaultScaleType;
        this.resourceScaleType = resourceScaleType;
    }

    @Override
    public void c(Drawable drawable) {
        // The superclass runs first, so the scale type is set after the drawable has been handed
        // over.
        super.c(drawable);
        a().setScaleType(defaultScaleType);
    }

    @Override
    public void a(Exception e, Drawable errorDrawable) {
        // On failure the view returns to the default scale type.
        super.a(e, errorDrawable);
        a().setScaleType(defaultScaleType);
    }

    @Override
    public void b(Drawable drawable) {
        super.b(drawable);
        a().setScaleType(defaultScaleType);
    }

    @Override
    public void a(com.bumptech.glide.load.resource.a.b resource,
            com.bumptech.glide.g.a.c<? super com.bumptech.glide.load.resource.a.b> glideAnimation) {
        super.a(resource, glideAnimation);
        // Only the successful resource gets resourceScaleType.
        a().setScaleType(resourceScaleType);
    }

}
