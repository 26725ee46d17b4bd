// Stand-in for ExoPlayer r1.5's util.ManifestFetcher: loads the manifest once, on its own thread, through the data source and the parser.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.upstream.UriLoadable;
import com.google.android.exoplayer.upstream.l;

import java.io.IOException;
import java.io.InputStream;

public class ManifestFetcher<T> {
    private final String mManifestUri;
    private final l mDataSource;
    private final UriLoadable.Parser<T> mParser;
    private volatile long mManifestLoadCompleteTimestamp;

    public ManifestFetcher(String manifestUri, l dataSource, UriLoadable.Parser<T> parser) {
        mManifestUri = manifestUri;
        mDataSource = dataSource;
        mParser = parser;
    }

    /**
     * Loads and parses the manifest on a new thread; the callback is called on the looper.
     */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        final Handler callbackHandler = new Handler(callbackLooper);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final T manifest;
                    final InputStream inputStream = mDataSource.open(mManifestUri);
                    try {
                        manifest = mParser.parse(mManifestUri, inputStream);
                    } finally {
                        inputStream.close();
                    }
                    mManifestLoadCompleteTimestamp = SystemClock.elapsedRealtime();
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifest(manifest);
                        }
                    });
                } catch (final IOException e) {
                    callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSingleManifestError(e);
                        }
                    });
                }
            }
        }, "ManifestFetcher").start();
    }

    /**
     * elapsedRealtime at which the manifest finished loading.
     */
    public long c() {
        return mManifestLoadCompleteTimestamp;
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }
}
