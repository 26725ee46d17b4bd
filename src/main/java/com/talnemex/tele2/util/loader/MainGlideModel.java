/*
 * Configures Glide for the app. applyOptions sets the decode format, a disk cache, and memory
 * caches sized at half of Glide's computed defaults. registerComponents routes URL downloads
 * through OkHttp and maps each app model type to the loader that turns it into an image URL. As a
 * GlideModule these run when Glide builds its singleton, so the settings apply to every request.
 */
package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Main model of Glide */
public class MainGlideModel implements com.bumptech.glide.module.GlideModule {
    private final static String logTag = BradburyLogger.makeLogTag(MainGlideModel.class);

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // ARGB_8888 keeps full colour and alpha at four bytes per pixel.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
        // 1024 * 1024 * 150 = 157,286,400 bytes, kept in the app's internal cache directory.
        final int cacheSize150MegaBytes = 1024 * 1024 *150;
        builder.setDiskCache(new com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory(context, cacheSize150MegaBytes));
        final com.bumptech.glide.load.engine.cache.MemorySizeCalculator calculator = new com.bumptech.glide.load.engine.cache.MemorySizeCalculator(context);
        final int memoryCacheSize = calculator.getMemoryCacheSize();
        final int bitmapPoolSize = calculator.getBitmapPoolSize();
        // Halves Glide's computed sizes: a calculated memory cache of 16 MB becomes 8 MB, and the
        // bitmap pool is halved the same way.
        final int customMemoryCacheSize = memoryCacheSize / 2;
        final int customBitmapPoolSize = bitmapPoolSize / 2;
        BradburyLogger.logDebug(logTag, " memoryCacheSize: " + formatSize(context, customMemoryCacheSize) + " bitmapPoolSize: " + formatSize(context, customBitmapPoolSize));
        builder.setMemoryCache(new com.bumptech.glide.load.engine.cache.LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool(customBitmapPoolSize));
    }

    private String formatSize(Context context, int size) {
        return null;
    }

    @Override
    public void registerComponents(Context context, Glide registry) {
        // Applies to both the connect and the read timeout, so a stalled image download fails
        // after 10 seconds and reaches the requests' error paths.
        final int timeoutSec = 10;

        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(timeoutSec, TimeUnit.SECONDS)
                .readTimeout(timeoutSec, TimeUnit.SECONDS)
                .build();

        // Every model loader in this package produces GlideUrls, so all their downloads use this
        // client.
        registry.register(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader.Factory(client));

        // Glide picks a loader by the class of the model passed to load(), which lets
        // GlideImageLoader pass model objects directly.
        registry.register(ChannelItem.class, InputStream.class, new ChannelLoader.ChannelLoaderFactory());
        registry.register(IBanner.class, InputStream.class, new BannerLoader.BannerLoaderFactory());
        registry.register(VodItem.class, InputStream.class, new VodLoader.VodLoaderFactory());
        registry.register(CollectionIvi.class, InputStream.class, new CollectionLoader.CollectionLoaderFactory());
        registry.register(SerialEpisode.class, InputStream.class, new SerialEpisodeLoader.SerialEpisodeLoaderFactory());
        registry.register(ServiceItem.class, InputStream.class, new ServiceLoader.ServiceLoaderFactory());
    }
}
