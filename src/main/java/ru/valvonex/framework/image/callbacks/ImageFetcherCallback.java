/*
 * Contract for receiving a loaded bitmap with its URL and whether it came from memory.
 */
package ru.valvonex.framework.image.callbacks;

import android.graphics.Bitmap;

public interface ImageFetcherCallback {
    void onImageLoadingEnded(final Bitmap originalBitmap, final String url, final boolean fromMemCache);
    void setUrl(String url);
    String getUrl();
}
