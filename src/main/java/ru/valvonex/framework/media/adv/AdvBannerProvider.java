/*
 * Fetches a banner bitmap for a URI, first from a disk cache directory and otherwise from the
 * network, and saves a network result into the cache in the background. load does this on the
 * AsyncTask thread pool and hands a decoded banner to the listener on the main thread, while
 * loadSync does the same work on the caller's thread. Each provider holds one result in mBanner,
 * which stays null until loading finishes, and also stays null when both the cache and the network
 * fail.
 */
package ru.valvonex.framework.media.adv;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.valvonex.framework.image.ImageCache;
import ru.valvonex.framework.utils.L;
import ru.valvonex.framework.utils.NetworkUtils;

public class AdvBannerProvider {

    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value for that format.
     */
    private static final int BANNER_QUALITY = 100;

    private static final String BANNERS_CACHE_DIR = "banners";

    public interface OnLoadListener {
        void onLoad(Bitmap banner);
    }

    /**
     * Volatile because it is written on a background thread and read from other threads, such as a
     * hasValidBanner call on the main thread.
     */
    private volatile Bitmap mBanner = null;

    private AdvBannerProvider() {

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AdvBannerProvider load(final Context context, final String uri, final OnLoadListener listener) {
        final AdvBannerProvider provider = new AdvBannerProvider();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                provider.loadBanner(context, uri);
                return provider.getBanner();
            }

            @Override
            protected void onPostExecute(Bitmap banner) {
                if (listener != null && banner != null) {
                    listener.onLoad(banner);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return provider;
    }

    /**
     * Blocks the calling thread on disk and network I/O, so the returned provider already holds
     * its result.
     */
    public static AdvBannerProvider loadSync(Context context, String uri) {
        final AdvBannerProvider provider = new AdvBannerProvider();
        provider.loadBanner(context, uri);
        return provider;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadBanner(Context context, final String uri) {
        File cacheDir = ImageCache.getDiskCacheDir(context, BANNERS_CACHE_DIR);
        // Uri.encode escapes slashes and other reserved characters, so each URI maps to a single
        // flat file name inside the cache directory.
        final File cacheFile = new File(cacheDir, Uri.encode(uri));
        // A cached file that fails to decode gives null and falls through to the network fetch.
        mBanner = cacheFile.exists() ? BitmapFactory.decodeFile(cacheFile.getPath()) : null;

        if (mBanner == null) {
            L.i("Banner for uri \"", uri, "\" was not found in cache; trying to load from network...");
            mBanner = NetworkUtils.handleConnection(uri, new NetworkUtils.InputHandler<Bitmap>() {
                @Override
                public Bitmap handleInput(InputStream stream) {
                    return BitmapFactory.decodeStream(stream);
                }
            });
            if (mBanner != null) {
                // The cache write runs in a separate task, so loadBanner returns the bitmap
                // without waiting for the PNG encode and the disk write.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        L.i("Banner for uri \"", uri, "\" was loaded from network; trying to save in cache...");
                        OutputStream stream = null;
                        try {
                            stream = new BufferedOutputStream(new FileOutputStream(cacheFile));
                            mBanner.compress(Bitmap.CompressFormat.PNG, BANNER_QUALITY, stream);
                            L.i("Banner for uri \"", uri, "\" was loaded from network and saved in cache");
                        } catch (FileNotFoundException e) {
                            L.e(e);
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException e) {
                                    // ignore
                                }
                            }
                        }
                        return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            L.i("Banner for uri \"", uri, "\" was found in cache");
        }
    }

    /**
     * A banner counts as valid only if it is present, not recycled, and at least one pixel in each
     * dimension.
     */
    public boolean hasValidBanner() {
        return mBanner != null && !mBanner.isRecycled() && mBanner.getWidth() > 0 && mBanner.getHeight() > 0;
    }

    public Bitmap getBanner() {
        return mBanner;
    }
}
