/*
 * Bitmap helpers: decoding a stream with shared ARGB_8888 options, downloading a bitmap through
 * NetworkUtils, loading through ImageFetcher with a SyncCallback, and choosing a sample size for
 * downscaled decodes.
 */
package ru.valvonex.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import ru.valvonex.framework.image.callbacks.SyncCallback;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class ImageUtils {
    /**
     * Shared by every decode in this class and by ImageCache.getFromDiscCache, so changing it
     * affects both paths.
     */
    public static final BitmapFactory.Options DEFAULT_BITMAP_OPTIONS = new BitmapFactory.Options();

    static {
        DEFAULT_BITMAP_OPTIONS.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    public static Bitmap decodeSampledBitmapFromStream(final InputStream is)
            throws IOException {
        // Any decode exception is logged and yields null, and the stream is closed in every case,
        // so callers must not reuse it.
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(is, null, DEFAULT_BITMAP_OPTIONS);
        } catch (Exception e) {
            L.e(e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignore) {
                }
            }
        }
        return bitmap;
    }

    public static Bitmap downloadBitmap(final String url) {
        // The decode runs inside the handler passed to NetworkUtils.handleConnection, on the
        // connection's input stream.
        return NetworkUtils.handleConnection(url, new NetworkUtils.InputHandler<Bitmap>() {

            @Override
            public Bitmap handleInput(final InputStream is) throws IOException {
                return decodeSampledBitmapFromStream(is);
            }
        });
    }

    /**
     * On a memory-cache hit, loadImage stores the bitmap with putResult before returning, so
     * removeResult can read it; on a miss the callback is posted as message 111111 instead. A null
     * link returns at once without making a request.
     */
    public static Bitmap loadSync(final String link) {
        final SyncCallback syncImageFetcherCallback = new SyncCallback();
        final ImageFetcher imageFetcher = ImageFetcher.getInstance();
        imageFetcher.loadImage(link, syncImageFetcherCallback);
        return syncImageFetcherCallback.removeResult();
    }

    /**
     * Needs outWidth and outHeight already filled, e.g. by a bounds-only decode. Starts from the
     * smaller of the rounded height and width ratios, then grows while the sampled pixel count
     * exceeds twice the requested area. E.g. 1000x100 for 100x100: ratios 1 and 10 give 1; 100,000
     * pixels exceed the 20,000 cap, 2 still leaves 25,000, and 3 leaves about 11,111, so 3 is
     * returned.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth,
            final int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image no larger than the request in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
