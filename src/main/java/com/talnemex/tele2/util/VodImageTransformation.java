package com.talnemex.tele2.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Scales a poster to fill the target and crops it from the top, so the upper part of the poster
 * stays in view.
 */
public class VodImageTransformation extends BitmapTransformation {

    public VodImageTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform.getWidth() == outWidth && toTransform.getHeight() == outHeight) {
            return toTransform;
        }
        final float scale = Math.max((float) outWidth / toTransform.getWidth(),
                (float) outHeight / toTransform.getHeight());
        final float dx = (outWidth - toTransform.getWidth() * scale) / 2f;

        final Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), 0);
        new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    @Override
    public String getId() {
        return "com.talnemex.tele2.util.VodImageTransformation";
    }
}
