package com.galbero.logger.sysinfo;

import android.os.StatFs;
import android.support.annotation.NonNull;

/**
 * Gets information about the device storage.
 */
public class StorageInfo {

    /**
     * Gets the storage stats for path
     *
     * @param path The path to determine storage stats for.
     * @return The storage stats.
     */
    @NonNull
    public static StorageStats forPath(@NonNull String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        // blockSize is a long, so the products are computed in long. For example, 4096 × 1,000,000
        // = 4,096,000,000, beyond int range.
        long totalBytes = blockSize * stat.getBlockCount();
        // Available blocks count only space usable by apps, so usedBytes also includes blocks
        // reserved by the filesystem.
        long availableBytes = blockSize * stat.getAvailableBlocks();
        long usedBytes = totalBytes - availableBytes;
        return new StorageStats(totalBytes, availableBytes, usedBytes);
    }

    public static class StorageStats {
        public final long totalBytes;
        public final long availableBytes;
        public final long usedBytes;

        private StorageStats(long totalBytes, long availableBytes, long usedBytes) {
            this.totalBytes = totalBytes;
            this.availableBytes = availableBytes;
            this.usedBytes = usedBytes;
        }
    }
}
