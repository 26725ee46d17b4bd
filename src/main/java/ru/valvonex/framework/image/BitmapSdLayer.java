/*
 * Answers model message 111111, which ImageFetcher sends on a memory-cache miss, by looking for
 * the image on disk. A callback that also implements ImageProcessorCallback is first offered a
 * processed copy stored under the URL plus its cache key. If there is no such callback, or the
 * copy is absent or unreadable, the raw image is read. A disk hit is reported and put in the
 * memory cache; a miss passes the callback on as message 111112, which BitmapNetLayer handles.
 */
package ru.valvonex.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import ru.valvonex.framework.image.callbacks.ImageFetcherCallback;
import ru.valvonex.framework.image.callbacks.ImageProcessorCallback;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class BitmapSdLayer implements Presenter.ModelLayerInterface {

    @Override
    public void init(final Context context) {
        // nothing
    }

    @Override
    public Presenter.LayerStatus getStatus() {
        return null;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean result = true;
        switch (msg.what) {

            case 111111:
                loadFromSd((ImageFetcherCallback) msg.obj);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private static void loadFromSd(final ImageFetcherCallback callback) {
        final String url = callback.getUrl();
        final ImageCache cache = ImageCache.getInstance();
        if (callback instanceof ImageProcessorCallback) {
            final ImageProcessorCallback imageProcessorCallback =
                    (ImageProcessorCallback) callback;
            // The lookup key is the two strings joined, e.g. URL "u" with cache key "k" gives
            // "uk".
            final String processedUrl = url + imageProcessorCallback.provideCacheKey();
            if (cache.existsInDiskCache(processedUrl)) {
                final Bitmap bitmap = cache.getFromDiscCache(processedUrl);
                if (bitmap != null) {
                    imageProcessorCallback.onTaskFinished(bitmap, url, false);
                    cache.addBitmapToMemCache(processedUrl, bitmap);
                    return;
                }
                // The entry was listed but could not be decoded, so deleteFromSD is called with
                // the processed key and the raw image is tried below.
                cache.deleteFromSD(processedUrl);
            }
        }
        // Returns null both when no file exists and when the file has expired.
        final Bitmap bitmap = cache.getFromDiscCache(url);
        if (bitmap != null) {
            callback.onImageLoadingEnded(bitmap, callback.getUrl(), false);
            cache.addBitmapToMemCache(url, bitmap);
        } else {
            Presenter.getInst().sendModelMessage(111112, callback);
        }
    }
}
