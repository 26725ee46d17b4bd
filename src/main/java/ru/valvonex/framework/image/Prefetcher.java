/*
 * Copies images from the disk cache into the memory cache in the background, one at a time.
 * tryPrefetchFromDisk queues a task per URL and records it in a map keyed by URL, so a repeat
 * request replaces the pending task rather than adding another. Each task drops its map entry when
 * it starts; cancelPendingPrefetches empties the queue and the map together under one lock.
 */
package ru.valvonex.framework.image;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ru.valvonex.framework.model.NamedThreadFactory;
import ru.valvonex.framework.utils.ComparableRunnable;

public class Prefetcher {
    /**
     * One thread over an unbounded PriorityBlockingQueue, which orders its elements as Comparable,
     * hence the ComparableRunnable task type.
     */
    private static final Executor PREFETCH_EXECUTOR = new ThreadPoolExecutor(
            1,
            1,
            0L,
            TimeUnit.MILLISECONDS,
            new PriorityBlockingQueue<Runnable>(),
            new NamedThreadFactory("prefetcher executor")
    );

    private static final Map<String, Runnable> PREFETCHING_TASKS = new HashMap<>();

    public static void cancelPendingPrefetches() {
        synchronized (PREFETCHING_TASKS) {
            ((ThreadPoolExecutor) PREFETCH_EXECUTOR).getQueue().clear();
            PREFETCHING_TASKS.clear();
        }
    }

    public static void tryPrefetchFromDisk(final String url) {
        if (url != null) {
            if (ImageCache.getInstance().getBitmapFromMemCache(url) == null) {
                synchronized (PREFETCHING_TASKS) {
                    ((ThreadPoolExecutor) PREFETCH_EXECUTOR).remove(PREFETCHING_TASKS.remove(url));
                    final PrefetchRunnable runnable = new PrefetchRunnable(url);
                    PREFETCHING_TASKS.put(url, runnable);
                    PREFETCH_EXECUTOR.execute(runnable);
                }
            }
        }
    }

    public static class PrefetchRunnable extends ComparableRunnable<PrefetchRunnable> {
        private final String mUrl;

        public PrefetchRunnable(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            synchronized (PREFETCHING_TASKS) {
                PREFETCHING_TASKS.remove(mUrl);
            }
            // Checked again because the bitmap may have reached memory while the task waited in
            // the queue.
            if (ImageCache.getInstance().getBitmapFromMemCache(mUrl) == null) {
                final Bitmap bitmap = ImageCache.getInstance().getFromDiscCache(mUrl);
                if (bitmap != null) {
                    ImageCache.getInstance().addBitmapToMemCache(mUrl, bitmap);
                }
            }
        }
    }
}
