package com.galbero.logger.sysinfo;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Gets information about the device memory.
 */
public class MemoryInfo {

    /**
     * Gets the system memory stats.
     *
     * @param context The application context, must not be null.
     * @return The system memory stats.
     */
    @NonNull
    public static MemoryStats forSystem(@NonNull Context context) {
        final android.app.ActivityManager.MemoryInfo memoryInfo = new android.app.ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(memoryInfo);
        // Used memory is derived as total minus available, as reported by ActivityManager.
        return new MemoryStats(memoryInfo.totalMem, memoryInfo.availMem, memoryInfo.totalMem - memoryInfo.availMem);
    }

    /**
     * Gets the java runtime memory stats.
     *
     * @return The java runtime memory stats.
     */
    @Nullable
    public static MemoryStats forRuntime() {
        try {
            Runtime runtime = Runtime.getRuntime();
            // totalMemory is the heap the VM has reserved so far, not its maximum. Total 64 MB
            // with 16 MB free gives 48 MB used, uncollected garbage included.
            long totalBytes = runtime.totalMemory();
            long freeBytes = runtime.freeMemory();
            long usedBytes = totalBytes - freeBytes;
            return new MemoryStats(totalBytes, freeBytes, usedBytes);
        } catch (Exception e) {
            /* runtime stats can't be acquired */
            return null;
        }
    }

    /**
     * Unlike StorageStats, these fields are mutable.
     */
    public static class MemoryStats {
        public long totalBytes;
        public long availableBytes;
        public long usedBytes;

        private MemoryStats(long totalBytes, long availableBytes, long usedBytes) {
            this.totalBytes = totalBytes;
            this.availableBytes = availableBytes;
            this.usedBytes = usedBytes;
        }
    }
    
}
