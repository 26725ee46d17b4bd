/*
 * Answers model message 111112 by downloading the bitmap for the callback's URL and reporting the
 * result. When a bitmap arrives, it is stored in the memory cache and queued for the disk cache.
 */
package ru.valvonex.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;

import ru.valvonex.framework.image.callbacks.ImageFetcherCallback;
import ru.valvonex.framework.model.Presenter;
import ru.valvonex.processor.ModelLayer;

@ModelLayer
public class BitmapNetLayer implements Presenter.ModelLayerInterface {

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
        // True tells the caller the message was handled; any other code returns false.
        boolean result = true;
        switch (msg.what) {

            case 111112:
                download((ImageFetcherCallback) msg.obj);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    private static void download(final ImageFetcherCallback callback) {
        final String url = callback.getUrl();
        final Bitmap bitmap = ImageUtils.downloadBitmap(url);
        // The callback is told first, with null after a failed download and isSynchronously false
        // so a view can fade the image in.
        callback.onImageLoadingEnded(bitmap, url, false);
        if (bitmap != null) {
            final ImageCache cache = ImageCache.getInstance();
            cache.addBitmapToMemCache(url, bitmap);
            cache.putToDiscCache(url, bitmap);
        }
    }
}
