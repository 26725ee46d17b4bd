/*
 * Ignores the asynchronous notification and instead holds one bitmap, which a caller stores with
 * putResult and takes once with removeResult; taking it clears it.
 */
package ru.valvonex.framework.image.callbacks;

import android.graphics.Bitmap;

public class SyncCallback extends BaseCallback {
    private Bitmap mResult;

    @Override
    public void onImageLoadingEnded(final Bitmap originalBitmap, final String url, final boolean fromMemCache) {}

    public Bitmap removeResult() {
        final Bitmap result = mResult;
        mResult = null;
        return result;
    }

    public void putResult(final Bitmap result) {
        mResult = result;
    }
}
