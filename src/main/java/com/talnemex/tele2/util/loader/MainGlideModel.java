package com.talnemex.tele2.util.loader;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.f_2;
import com.talnemex.tele2.models.app.ChannelItem;
import com.talnemex.tele2.models.app.IBanner;
import com.talnemex.tele2.models.app.SerialEpisode;
import com.talnemex.tele2.models.app.ServiceItem;
import com.talnemex.tele2.models.app.VodItem;
import com.talnemex.tele2.models.ivi.CollectionIvi;
import com.talnemex.tele2.util.BradburyLogger;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.w;

/** Main model of Glide */
public class MainGlideModel implements com.bumptech.glide.e.a_2 {
    /**
     * Tag for debug output from this module; it is built once per class.
     */
    private final static String logTag = BradburyLogger.makeLogTag(MainGlideModel.class);

    @Override
    public void a(Context context, f_2 builder) {
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
        // 1024 * 1024 * 150 = 157,286,400 bytes. This is an int, so growing it past about 2,047 MB
        // would overflow.
        final int cacheSize150MegaBytes = 1024 * 1024 *150;
        builder.a(new com.bumptech.glide.load.b.b.f(context, cacheSize150MegaBytes));
        final com.bumptech.glide.load.b.b.i calculator = new com.bumptech.glide.load.b.b.i(context);
        final int memoryCacheSize = calculator.a();
        final int bitmapPoolSize = calculator.b();
        // Both values are halved with integer division, so an odd byte count drops its last byte.
        // For example, 24,000,001 becomes 12,000,000.
        final int customMemoryCacheSize = memoryCacheSize / 2;
        final int customBitmapPoolSize = bitmapPoolSize / 2;
        BradburyLogger.logDebug(logTag, " memoryCacheSize: " + formatSize(context, customMemoryCacheSize) + " bitmapPoolSize: " + formatSize(context, customBitmapPoolSize));
        builder.a(new com.bumptech.glide.load.b.b.g(customMemoryCacheSize));
        builder.a(new com.bumptech.glide.load.b.a.f(customBitmapPoolSize));
    }

    private String formatSize(Context context, int size) {
        return null;
    }

    @Override
    public void a(Context context, e_2 registry) {
        // The same 10-second value is passed to both timeout calls below, so changing it affects
        // both.
        final int timeoutSec = 10;

        w client = new w()
                .x()
                .a(timeoutSec, TimeUnit.SECONDS)
                .b(timeoutSec, TimeUnit.SECONDS)
                .a();

        // The HTTP stack is built once here and shared by every request made through this
        // registration.
        registry.a(com.bumptech.glide.load.c.d.class, InputStream.class, new com.bumptech.glide.integration.okhttp3.b.a_2(client));

        // Each app model type is mapped to the factory that builds its loader. GlideImageLoader
        // passes these model objects straight to the request manager, so any model type added
        // there needs an entry here.
        registry.a(ChannelItem.class, InputStream.class, new ChannelLoader.ChannelLoaderFactory());
        registry.a(IBanner.class, InputStream.class, new BannerLoader.BannerLoaderFactory());
        registry.a(VodItem.class, InputStream.class, new VodLoader.VodLoaderFactory());
        registry.a(CollectionIvi.class, InputStream.class, new CollectionLoader.CollectionLoaderFactory());
        registry.a(SerialEpisode.class, InputStream.class, new SerialEpisodeLoader.SerialEpisodeLoaderFactory());
        registry.a(ServiceItem.class, InputStream.class, new ServiceLoader.ServiceLoaderFactory());
    }
}
