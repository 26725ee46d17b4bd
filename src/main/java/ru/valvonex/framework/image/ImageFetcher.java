/*
 * Routes image requests. A null URL is ignored, a null callback becomes a disk prefetch, and an
 * ImageProcessorCallback may satisfy itself. A memory-cache hit is delivered before loadImage
 * returns, and a miss is posted as model message 111111 for BitmapSdLayer. The instance is a lazy
 * singleton that close() discards together with pending prefetches.
 */
package ru.valvonex.framework.image;

import android.graphics.Bitmap;

import ru.valvonex.framework.image.callbacks.ImageFetcherCallback;
import ru.valvonex.framework.image.callbacks.ImageProcessorCallback;
import ru.valvonex.framework.image.callbacks.SyncCallback;
import ru.valvonex.framework.model.Presenter;

public class ImageFetcher {

    private static final Object sInstanceLock = new Object();
    private static volatile ImageFetcher sInstance = null;
    private final ImageCache mImageCache;

    protected ImageFetcher() {
        mImageCache = ImageCache.getInstance();
    }

    public static ImageFetcher getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceLock) {
                if (sInstance == null) {
                    sInstance = new ImageFetcher();
                }
            }
        }
        return sInstance;
    }

    public void close() {
        // The next getInstance builds a new fetcher; a caller still holding the old one can keep
        // using it.
        sInstance = null;
        Prefetcher.cancelPendingPrefetches();
    }

    public void loadImage(final String url, final ImageFetcherCallback callback) {
        if (url == null) {
            return;
        }

        if (callback == null) {
            Prefetcher.tryPrefetchFromDisk(url);
            return;
        }

        // Stored on the callback first, because the layers later read the URL back through getUrl.
        callback.setUrl(url);

        if (callback instanceof ImageProcessorCallback) {
            if (((ImageProcessorCallback) callback).tryLoadProcessedImage()) {
                return;
            }
        }

        final Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            if (callback instanceof SyncCallback) {
                ((SyncCallback) callback).putResult(bitmap);
            } else {
                // isSynchronously is true here, so BaseAsyncImageView sets the bitmap without
                // fading it in.
                callback.onImageLoadingEnded(bitmap, url, true);
            }
        } else {
            Presenter.getInst().sendModelMessage(111111, callback);
        }
    }
}
