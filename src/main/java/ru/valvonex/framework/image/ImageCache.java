/*
 * Keeps decoded bitmaps at two levels behind one singleton: an in-memory LRU keyed by URL and
 * sized in bytes to a tenth of the maximum heap, and a directory named imgcache under the app
 * cache dir. Disk files are named from an MD5 hash of the key, and writes are queued on one
 * background thread and compressed as JPEG at quality 80. Reads delete and skip files older than
 * seven days. mCurrentCacheSize tracks the bytes on disk, starts from a directory scan, and
 * triggers trimming in saveToSD once it passes DEFAULT_DISK_CACHE_SIZE; the static DISC_CACHE_MAP
 * remembers keys seen on disk so existsInDiskCache can often skip the file system.
 */
package ru.valvonex.framework.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.util.LruCache;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import ru.valvonex.framework.model.Presenter;
import ru.valvonex.framework.utils.L;

public class ImageCache {

    private static final float DEFAULT_MEM_CACHE_PERCENT = 0.10f;
    /**
     * 1024 * 1024 * 50 * 4 = 209,715,200 bytes, which still fits in an int.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 50 * 4;

    /**
     * One thread runs the saves one at a time, in submission order.
     */
    private static final Executor DISC_CACHE_SAVER_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Object INSTANCE_LOCK = new Object();

    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int DEFAULT_COMPRESS_QUALITY = 80;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ImageCache sInstance;


    /**
     * 604,800,000 ms, i.e. seven days.
     */
    private static final long DISK_CACHE_TIME = 1000L * 60 * 60 * 24 * 7;
    /**
     * Synchronized because the saver thread writes to it while the read methods also use it.
     */
    private static final Collection<String> DISC_CACHE_MAP =
            Collections.synchronizedSet(new HashSet<String>());

    private final String mCachePath;
    private final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Running byte total of the cache files; saveToSD and removeFromCache update it under this
     * object's lock.
     */
    private volatile long mCurrentCacheSize;

    private ImageCache() {
        // Needs Presenter's application context, so the first getInstance call must come after
        // Presenter can supply it.
        mCachePath = getDiskCacheDir(Presenter.getInst().getApplicationContext(), "imgcache")
                .getAbsolutePath()
                + File.separator;
        mCurrentCacheSize = getCacheSize();

        final int memCacheSize =
                Math.round(DEFAULT_MEM_CACHE_PERCENT * Runtime.getRuntime().maxMemory());
        mMemoryCache = new BitmapLruCache(memCacheSize);

    }

    public static ImageCache getInstance() {
        if (sInstance == null) {
            synchronized (INSTANCE_LOCK) {
                if (sInstance == null) {
                    sInstance = new ImageCache();
                }
            }
        }
        return sInstance;
    }

    public void addBitmapToMemCache(final String key, final Bitmap bitmap) {
        // Null keys and null bitmaps are ignored, since LruCache rejects them.
        if (key != null && bitmap != null && mMemoryCache != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(final String key) {
        if (mMemoryCache != null) {
            return mMemoryCache.get(key);
        }
        return null;
    }

    public void clearCache() {
        clearMemCache();
        clearDiscCache();
    }

    public void clearMemCache() {
        if (mMemoryCache != null) {
            mMemoryCache.evictAll();
        }
    }

    public static File getDiskCacheDir(final Context context, final String uniqueName) {
        // The internal cache dir is used when available; external storage is only a fallback when
        // getCacheDir returns null.
        String cachePath = context.getCacheDir() == null ? null : context.getCacheDir().getPath();
        if (cachePath == null && hasExternal()) {
            cachePath = getExternalCacheDir(context).getPath();
        }
        final File cacheDir = new File(cachePath + File.separator + uniqueName + File.separator);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    public static boolean hasExternal() {
        // True when external storage is mounted, or when it is built in rather than removable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !isExternalStorageRemovable();
    }

    /**
     * Returns a full file path, not just a name: the cache dir, then 32 hex digits of the MD5,
     * then ".JPEG", the format's enum name. If MD5 is unavailable, the decimal hashCode replaces
     * the digest; getBytes uses the platform default charset.
     */
    private String hashKeyForDisk(final String key) {
        final StringBuilder sb = new StringBuilder(mCachePath);
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
            sb.append(cacheKey);
        } catch (NoSuchAlgorithmException e) {
            sb.append(String.valueOf(key.hashCode()));
        }
        sb.append("." + DEFAULT_COMPRESS_FORMAT);
        return sb.toString();
    }

    private static String bytesToHexString(final byte[] bytes) {
        final StringBuilder sb = new StringBuilder();
        for (final byte b : bytes) {
            // Masking with 0xFF maps the signed byte to 0..255, e.g. -1 becomes ff; one-digit
            // results get a leading zero, so 10 gives 0a and every byte yields two characters.
            final String hex = Integer.toHexString(0xFF & b);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static int getBitmapSize(final Bitmap bitmap) {
        // Bytes per row times rows, e.g. a 100x50 ARGB_8888 bitmap is 400 * 50 = 20,000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @TargetApi(9) public static boolean isExternalStorageRemovable() {
        // Before API 9 there is no such query, so external storage is assumed to be removable.
        if (Build.VERSION.SDK_INT >= 9) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

    @TargetApi(8) public static File getExternalCacheDir(final Context context) {
        // The path is composed by hand from the package name under the external storage root.
        final String cacheDir =
                "/Android/data/" + context.getPackageName() + "/cache/";
        return new File(Environment.getExternalStorageDirectory().getPath()
                + cacheDir);
    }

    /**
     * Free bytes = block size * available blocks; any failure is logged and reported as 0.
     */
    @TargetApi(9) public static long getUsableSpace(final File path) {
        long ucount = 0L;
        try {
            final StatFs stats = new StatFs(path.getPath());
            final long count = stats.getBlockSize();
            final long available = stats.getAvailableBlocks();
            ucount = available * count;
        } catch (Exception e) {
            L.ee("Error");
        }
        return ucount;
    }

    public void putToDiscCache(final String url, final Bitmap bitmap) {
        // Null arguments are dropped; hashing and writing both run on the saver thread, so the
        // file appears some time after this returns.
        if (url != null && bitmap != null) {
            DISC_CACHE_SAVER_EXECUTOR.execute(new Runnable() {

                @Override
                public void run() {
                    final String key = hashKeyForDisk(url);
                    saveToSD(key, bitmap);
                }
            });
        }
    }

    public Bitmap getFromDiscCache(final String url) {
        final String key = hashKeyForDisk(url);
        // Expired files are deleted and reported as a miss; a missing file also gives null.
        if (cacheTimeExpired(key)) {
            deleteFromSD(key);
            DISC_CACHE_MAP.remove(key);
        } else {
            final File f = new File(key);
            if (f.exists()) {
                return BitmapFactory.decodeFile(key, ImageUtils.DEFAULT_BITMAP_OPTIONS);
            }
        }
        return null;
    }

    /**
     * Synchronized, so the trimming, the write and the size update happen as one step per call.
     */
    private synchronized boolean saveToSD(final String key, final Bitmap bitmap) {
        if (mCachePath != null) {
            try {
                if (mCurrentCacheSize > DEFAULT_DISK_CACHE_SIZE) {
                    // Free space so that about 1/6 of DEFAULT_DISK_CACHE_SIZE remains.
                    removeOldImages(mCurrentCacheSize - DEFAULT_DISK_CACHE_SIZE / 6);
                }
                final File f = new File(key);
                f.createNewFile();
                final FileOutputStream os = new FileOutputStream(f);
                bitmap.compress(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY, os);
                os.close();

                // The size is added only after the stream is closed, so f.length() covers the
                // whole file.
                mCurrentCacheSize += f.length();
                DISC_CACHE_MAP.add(key);
            } catch (IOException e) {
                Log.e("error", "error ImageCacheClient", e);
            }
            return true;
        }
        return false;
    }

    private boolean cacheTimeExpired(final String key) {
        final File file = new File(key);
        final long diff = (System.currentTimeMillis() - file.lastModified());
        // exists() is checked because lastModified is 0 for a missing file, which would make any
        // missing key look expired.
        return file.exists() && diff > DISK_CACHE_TIME;
    }

    /**
     * Takes a full file path as produced by hashKeyForDisk, not a URL, and does not change
     * mCurrentCacheSize.
     */
    public boolean deleteFromSD(final String key) {
        final File file = new File(key);
        return file.delete();
    }

    /**
     * Deletes files in listFiles order, which is unspecified, until at least overSize bytes are
     * freed; a file that fails to delete counts as 0. The counter is clamped at 0 here, so it does
     * not go negative.
     */
    public void removeOldImages(final long overSize) {
        final File dir = new File(mCachePath);
        final File[] files = dir.listFiles();
        long size = 0L;
        for (final File file : files) {
            long fileSize = file.length();
            if (!file.delete()) {
                fileSize = 0;
            }
            size += fileSize;
            if (size >= overSize) {
                break;
            }
        }
        if (size > mCurrentCacheSize) {
            mCurrentCacheSize = 0;
        } else {
            mCurrentCacheSize -= size;
        }
    }

    private long getCacheSize() {
        // Counts only regular files; an unreadable or missing directory gives 0.
        long cacheSize = 0;
        final File dir = new File(mCachePath);
        final File[] files = dir.listFiles();
        if (files != null) {
            for (final File file : files) {
                if (file.isFile()) {
                    cacheSize += file.length();
                }
            }
        }
        return cacheSize;
    }

    public boolean removeFromCache(final String url) {
        try {
            final String key = hashKeyForDisk(url);
            final File file = new File(key);
            // The length is read before deletion because a deleted file reports 0.
            final long fileLen = file.length();
            if (file.delete()) {
                synchronized (this) {
                    mCurrentCacheSize -= fileLen;
                }
                DISC_CACHE_MAP.remove(key);
                return true;
            }
        } catch (Exception e) {
            Log.e("error", "error delete from cache", e);
            return false;
        }
        return false;
    }

    public void clearDiscCache() {
        final File dir = new File(mCachePath);
        final File[] files = dir.listFiles();
        // Only files that were actually deleted are subtracted from the counter.
        for (final File file : files) {
            if (file.isFile()) {
                final long fileLen = file.length();
                if (file.delete()) {
                    mCurrentCacheSize -= fileLen;
                }
            }
        }
        DISC_CACHE_MAP.clear();
    }

    public boolean existsInDiskCache(final String key) {
        // A hit in the set avoids a file check; a file found on disk is added to the set so the
        // next call takes the fast path.
        if (DISC_CACHE_MAP.contains(key)) {
            return true;
        } else {
            final File f = new File(hashKeyForDisk(key));
            final boolean result = f.exists();
            if (result) {
                DISC_CACHE_MAP.add(key);
            }
            return result;
        }
    }

    /**
     * Measures entries in bytes, so the limit passed to the constructor is a byte budget; a zero
     * size counts as 1, so every entry uses some of it.
     */
    private static class BitmapLruCache extends LruCache<String, Bitmap> {

        private BitmapLruCache(final int memCacheSize) {
            super(memCacheSize);
        }

        @Override
        protected int sizeOf(final String key, final Bitmap bitmap) {
            final int size = getBitmapSize(bitmap);
            return size == 0 ? 1 : size;
        }
    }
}
