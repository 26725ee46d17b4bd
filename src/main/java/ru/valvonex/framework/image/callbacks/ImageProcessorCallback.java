/*
 * Post-processes loaded images on a shared pool and caches the results under the URL joined with
 * the subclass's cache key. onImageLoadingEnded first looks for an already processed bitmap in
 * memory. Otherwise it runs processImage on the pool, reports the result through onTaskFinished,
 * then stores it in memory and on disk. tryLoadProcessedImage offers a synchronous, memory-only
 * check before any loading starts.
 */
package ru.valvonex.framework.image.callbacks;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.image.ImageCache;
import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.utils.ComparableRunnable;

public abstract class ImageProcessorCallback extends BaseCallback {
    private static final String EXECUTOR_PROCESS_NAME = "process image fetcher tasks executor";
    private static final int AVAILABLE_PROCESSORS = Runtime.getRuntime().availableProcessors();
    /**
     * Fixed pool with one thread per available processor; the PriorityBlockingQueue needs
     * Comparable tasks.
     */
    private static final Executor PROCESS_IMAGE_FETCHER_TASKS_EXECUTOR = new ThreadPoolExecutor(
            AVAILABLE_PROCESSORS,
            AVAILABLE_PROCESSORS,
            0L,
            TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory(EXECUTOR_PROCESS_NAME)
    );

    @Override
    public final void onImageLoadingEnded(final Bitmap originalBitmap, final String url, final boolean fromMemCache) {
        if (url != null) {
            // For URL a.jpg and key 200x300 the key is a.jpg200x300; a null cache key is appended
            // as the text null.
            final String processedImageKey = url + provideCacheKey();
            final Bitmap bitmapFromMemCache = ImageCache.getInstance().getBitmapFromMemCache(processedImageKey);
            if (bitmapFromMemCache != null) {
                onTaskFinished(bitmapFromMemCache, url, fromMemCache);
            } else if (originalBitmap != null) {
                PROCESS_IMAGE_FETCHER_TASKS_EXECUTOR.execute(new ComparableRunnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap = processImage(originalBitmap);
                        if (bitmap != null) {
                            // The caller is notified before caching, so the result reaches it
                            // without waiting for the disk write.
                            onTaskFinished(bitmap, url, false);

                            final ImageCache imageCache = ImageCache.getInstance();
                            imageCache.addBitmapToMemCache(processedImageKey, bitmap);
                            imageCache.putToDiscCache(processedImageKey, bitmap);
                        } else {
                            // A null from processImage means no processing applies, so the
                            // unprocessed bitmap is delivered instead.
                            onTaskFinished(originalBitmap, url, false);
                        }
                    }
                });
            } else {
                // Every path ends in exactly one onTaskFinished call, including a failed load or a
                // null URL.
                onTaskFinished(null, url, false);
            }
        } else {
            onTaskFinished(null, null, false);
        }
    }

    public boolean tryLoadProcessedImage() {
        boolean isProcessed = false;

        final String url = getUrl();
        final String processedImageKey = url + provideCacheKey();
        final Bitmap bitmapFromMemCache = ImageCache.getInstance().getBitmapFromMemCache(processedImageKey);
        if (bitmapFromMemCache != null) {
            onTaskFinished(bitmapFromMemCache, url, true);
            isProcessed = true;
        }

        return isProcessed;
    }

    protected abstract Bitmap processImage(final Bitmap originalBitmap);

    public abstract void onTaskFinished(final Bitmap resultBitmap, final String url, final boolean fromMemCache);

    public abstract String provideCacheKey();
}
