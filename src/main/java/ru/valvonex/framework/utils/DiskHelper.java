/*
 * Reports free and total space in kilobytes for the internal data partition and the primary
 * external storage, from StatFs block counts. The external queries return -1 when that storage is
 * not mounted. getDbAvailableSpace picks one of the two free-space figures by where the app
 * package is installed.
 */
package ru.valvonex.framework.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

import ru.valvonex.framework.model.Presenter;

public class DiskHelper {

    public static final String TAG = DiskHelper.class.getSimpleName();

    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only mount is a different state and gives
        // false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static long getAvailableInternalSize() throws Exception {

        final File path = Environment.getDataDirectory();
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSize();
        final long availableBlocks = stat.getAvailableBlocks();
        // Both factors are long, so the byte count is formed without int overflow before
        // converting; e.g. 1000 blocks of 4096 bytes give 4,096,000 bytes, which is 4000 KB.
        return availableBlocks * blockSize / 1024;
    }

    public static long getTotalInternalSize() throws Exception {
        final File path = Environment.getDataDirectory();
        final StatFs stat = new StatFs(path.getPath());
        final long blockSize = stat.getBlockSize();
        final long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / 1024;
    }

    public static long getAvailableExternalSize() throws Exception {
        // Stays -1 when external storage is not mounted, telling callers that no figure is
        // available.
        long result = -1;

        if (isExternalStorageMounted()) {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(path.getPath());
            final long blockSize = stat.getBlockSize();
            final long availableBlocks = stat.getAvailableBlocks();
            result = availableBlocks * blockSize / 1024;
        }

        return result;
    }

    public static long getTotalExternalSize() throws Exception {
        long result = -1;
        if (isExternalStorageMounted()) {
            final File path = Environment.getExternalStorageDirectory();
            final StatFs stat = new StatFs(path.getPath());
            final long blockSize = stat.getBlockSize();
            final long totalBlocks = stat.getBlockCount();
            result = totalBlocks * blockSize / 1024;
        }

        return result;
    }

    public static long getDbAvailableSpace() throws Exception {
        final Context appContext = Presenter.getInst().getApplicationContext();
        final ApplicationInfo applicationInfo = appContext.getApplicationInfo();

        // A package under /mnt/ or /sdcard/ is taken as installed on external storage, so external
        // free space is returned, which may be -1.
        if (applicationInfo.sourceDir.startsWith("/mnt/") || applicationInfo.sourceDir.startsWith("/sdcard/")) {
            return getAvailableExternalSize();
        } else {
            return getAvailableInternalSize();
        }
    }
}
