/*
 * Loads a bitmap into one ImageView, downscaled to a target width, and keeps stale results off the
 * view. The constructor stamps the view with a fresh integer tag. When a result arrives,
 * onTaskFinished hands it to the main thread, and applyBitmap sets it only if the view still
 * carries that same tag, so a newer callback on the same view wins. Sizes come from setSizes or,
 * lazily, from the view's own size, and they also form the cache key for the scaled image.
 */
package ru.valvonex.framework.image.callbacks;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import ru.valvonex.framework.R;

public class ApplyImageToViewCallback extends ImageProcessorCallback {
    private static final AtomicInteger TAGS_COUNTER = new AtomicInteger();
    private static final Handler MAIN_THREAD_HANDLER = new Handler(Looper.getMainLooper());

    private int mDefaultDrawableResId;

    private ImageView mImageView;
    private String mCacheKey;
    private final Integer mTag;

    private int mWidth;
    private int mHeight;

    public ApplyImageToViewCallback(final ImageView imageView) {
        mImageView = imageView;
        // Each instance gets its own Integer, so the identity check in applyBitmap tells it apart
        // from any later callback bound to the same view.
        mTag = TAGS_COUNTER.incrementAndGet();
        mImageView.setTag(mTag);
    }

    public void setDefaultDrawableResId(final int defaultDrawableResId) {
        mDefaultDrawableResId = defaultDrawableResId;
    }

    public void setSizes(final int width, final int height) {
        initSizes(width, height);
    }

    private void initSizes(final int width, final int height) {
        // Zero or negative sizes, as a view reports before layout, are ignored and leave the key
        // null, so a later provideCacheKey call can try again.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
            mCacheKey = width + "x" + height;
        }
    }

    @Override
    public String provideCacheKey() {
        if (mCacheKey == null) {
            final ImageView imageView = mImageView;
            if (imageView != null) {
                initSizes(imageView.getWidth(), imageView.getHeight());
            }
        }
        return mCacheKey;
    }

    @Override
    protected Bitmap processImage(final Bitmap originalBitmap) {
        final ImageView imageView = mImageView;
        if (imageView != null) {
            final int originHeight = originalBitmap.getHeight();
            final int originWidth = originalBitmap.getWidth();

            final int scaledWidth = mWidth;
            final int scaledHeight = mHeight;

            // Only shrinks: the target must be smaller than the original in both dimensions.
            // Height follows the original aspect ratio, not mHeight; for a 1000x500 original and a
            // 200x300 target, the height is 0.5 * 200 = 100. Returning null lets the caller use
            // the original.
            if (scaledWidth > 0 && scaledHeight > 0
                    && scaledWidth < originWidth && scaledHeight < originHeight) {
                final int calculatedHeight = (int) (((float) originHeight / originWidth) * scaledWidth);
                return Bitmap.createScaledBitmap(
                        originalBitmap,
                        scaledWidth,
                        calculatedHeight,
                        true
                );
            }
        }

        return null;
    }

    @Override
    public void onTaskFinished(final Bitmap resultBitmap, final String url, final boolean fromMemCache) {
        final ImageView imageView = mImageView;
        // Cleared so each callback applies at most one result; later calls find null and do
        // nothing.
        mImageView = null;

        if (imageView != null) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                applyBitmap(imageView, resultBitmap, fromMemCache);
            } else {
                MAIN_THREAD_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        applyBitmap(imageView, resultBitmap, fromMemCache);
                    }
                });
            }
        }
    }

    private void applyBitmap(final ImageView imageView, final Bitmap bitmap, final boolean fromMemCache) {
        if (imageView.getTag() == mTag) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                if (!fromMemCache){
                    imageView.setAlpha(0f);
                    imageView.animate().alpha(1f);
                }
                // keep a reference to the applied drawable on the view
                imageView.setTag(R.id.rfc822, imageView.getDrawable());
            } else if (mDefaultDrawableResId != 0) {
                imageView.setImageResource(mDefaultDrawableResId);
            }
            onImageApplied();
        }
    }

    protected void onImageApplied() {}
}
