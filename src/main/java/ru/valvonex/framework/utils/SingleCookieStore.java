/*
 * Holds one process-wide cookie store and passes every cookie operation on to a fixed pair of
 * cookie processors. The first getInstance call runs the constructor, which installs a
 * CookieManager that accepts all cookies as the default CookieHandler and then lets each processor
 * load cookies into that store. Later calls give each processor a URL together with either that
 * shared store or an Apache client's own store. Each processor can also add its cookie to an
 * outgoing request.
 */
package ru.valvonex.framework.utils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URL;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class SingleCookieStore {
    private final CookieStore mCookieStore;
    private final CookieProcessor[] mCookieProcessors;

    public static SingleCookieStore getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** Lazily initialized holder of the singleton instance. */
    private static class InstanceHolder {
        /**
         * The holder class loads only when getInstance first reads this field, so JVM class
         * initialization builds the instance once, lazily, without explicit locking.
         */
        public static final SingleCookieStore INSTANCE = new SingleCookieStore();
    }

    private SingleCookieStore() {
        mCookieProcessors = new CookieProcessor[]{
                new CookieProcessor.AdriverCookieProcessor(),
                new CookieProcessor.AdfoxCookieProcessor()
        };

        final CookieManager cookieManager = new CookieManager();
        mCookieStore = cookieManager.getCookieStore();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Replacing the default handler affects every URLConnection in the process, not only calls
        // made through this class.
        CookieHandler.setDefault(cookieManager);

        // The processor array is filled before this loop, so each processor can seed the shared
        // store during construction.
        for (CookieProcessor processor : mCookieProcessors) {
            processor.loadCookies(mCookieStore);
        }
    }

    public void processCookies(URL url)  {
        for (CookieProcessor processor : mCookieProcessors) {
            processor.processCookies(url, mCookieStore);
        }
    }

    public void processCookies(URL url, DefaultHttpClient client) {
        for (CookieProcessor processor : mCookieProcessors) {
            // Here the processors work on the Apache client's own cookie store rather than the
            // shared one.
            processor.processCookies(url, client.getCookieStore());
        }
    }

    public void applyCookies(HttpUriRequest request) {
        for (CookieProcessor processor : mCookieProcessors) {
            processor.applyCookie(request);
        }
    }
}
