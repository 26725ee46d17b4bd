package com.galbero.logger;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galbero.logger.sysinfo.AppVersion;
import com.galbero.logger.sysinfo.BatteryInfo;
import com.galbero.logger.sysinfo.MemoryInfo;
import com.galbero.logger.sysinfo.NetworkInfo2;
import com.galbero.logger.sysinfo.StorageInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Locale;

class LogFormatter
{
    @NonNull
    private final Context context;

    LogFormatter(@NonNull Context context)
    {
        this.context = context;
    }

    @NonNull
    public String formatDebug(@NonNull Date date, @Nullable String who, @NonNull String message, @Nullable Bundle extras)
    {
        return formatEntry("D", date, who, message, extras);
    }

    @NonNull
    public String formatInfo(@NonNull Date date, @Nullable String who, @NonNull String message, @Nullable Bundle extras)
    {
        return formatEntry("I", date, who, message, extras);
    }

    @NonNull
    public String formatError(@NonNull Date date, @Nullable String who, @NonNull String message, @Nullable Bundle extras)
    {
        // No throwable is passed, so stackTraceOf returns an empty string and the message is
        // followed only by a line separator.
        return formatErrorDetails(date, who, message, null, extras);
    }

    @NonNull
    public String formatException(@NonNull Date date, @Nullable String who, @NonNull Throwable exception, @Nullable Bundle extras)
    {
        // The throwable's message becomes the text, and its stack trace follows it.
        return formatErrorDetails(date, who, exception.getMessage(), exception, extras);
    }

    @NonNull
    public String formatErrorDetails(@NonNull Date date, @Nullable String who, @NonNull String message, @Nullable Throwable exception, @Nullable Bundle extras)
    {
        // The trace goes into the message section, so it is printed under [ Content ] after all
        // the device data.
        return formatEntry("E", date, who, message + System.getProperty("line.separator") + stackTraceOf(exception), extras);
    }

    @NonNull
    private String formatEntry(@NonNull String type, @NonNull Date date, @Nullable String who, @NonNull String message, @Nullable Bundle extras)
    {
        final String separator = System.getProperty("line.separator");

        StringBuilder builder = new StringBuilder();
        // The header is the Date toString value, a space, the level letter, a slash and the
        // source; a null or empty who is written as "?".
        builder.append(date)
                .append(" ")
                .append(type)
                .append("/")
                .append(TextUtils.isEmpty(who) ? "?" : who)
                .append(separator);

        // Device info
        builder.append("[ Device ]").append(separator);
        builder.append("  Device: ").append(Build.DEVICE).append(separator);
        builder.append("  Manufacturer: ").append(Build.MANUFACTURER).append(separator);
        builder.append("  Model: ").append(Build.MODEL).append(separator);
        builder.append("  Brand: ").append(Build.BRAND).append(separator);

        // OS info
        builder.append("[ OS ]").append(separator);
        builder.append("  SDK: ").append(Build.VERSION.SDK_INT).append(separator);

        // Application info
        builder.append("[ Application ]").append(separator);
        builder.append("  Version name: ").append(AppVersion.getVersionName(context)).append(separator);
        builder.append("  Version code: ").append(AppVersion.getVersionCode(context)).append(separator);

        // System info
        builder.append("[ Environment ]").append(separator);

        // Battery info
        Object batteryLevel = BatteryInfo.getBatteryLevel(context);
        // BatteryInfo may return null, which is written as Unknown rather than the text null.
        builder.append("  Battery level: ").append(batteryLevel == null ? "Unknown" : batteryLevel).append(separator);

        // Network info
        int networkTypeId = NetworkInfo2.getNetworkType(context);
        // The raw code from NetworkInfo2 is mapped to a label, and any code outside the switch
        // shows as "Unknown".
        String networkType = networkTypeName(networkTypeId);
        builder.append("  Network type: ").append(networkType).append(separator);

        // Data directory storage info
        String storagePath = Environment.getDataDirectory().getPath();
        // Disk figures describe the partition that holds Environment.getDataDirectory.
        StorageInfo.StorageStats storageStats = StorageInfo.forPath(storagePath);
        builder.append("  Disk. Total: ").append(formatBytes(storageStats.totalBytes)).append(separator);
        builder.append("  Disk. Used: ").append(formatBytes(storageStats.usedBytes)).append(separator);
        builder.append("  Disk. Available: ").append(formatBytes(storageStats.availableBytes)).append(separator);

        // Ram info
        MemoryInfo.MemoryStats ramStats = MemoryInfo.forSystem(context);
        builder.append("  RAM. Total: ").append(formatBytes(ramStats.totalBytes)).append(separator);
        builder.append("  RAM. Used: ").append(formatBytes(ramStats.usedBytes)).append(separator);
        builder.append("  RAM. Available: ").append(formatBytes(ramStats.availableBytes)).append(separator);

        // VM info
        MemoryInfo.MemoryStats vmStats = MemoryInfo.forRuntime();
        // VM memory is optional, and its three lines are left out when MemoryInfo.forRuntime
        // returns null.
        if (vmStats != null) {
            builder.append("  VM memory. Total: ").append(formatBytes(vmStats.totalBytes)).append(separator);
            builder.append("  VM memory. Used: ").append(formatBytes(vmStats.usedBytes)).append(separator);
            builder.append("  VM memory. Available: ").append(formatBytes(vmStats.availableBytes)).append(separator);
        }

        // Extras
        if (extras != null) {
            builder.append("[ Extras ]").append(separator);
            // Writes one line per Bundle key with its value's string form; the order follows the
            // Bundle's key set and is not sorted.
            for (String key : extras.keySet()) {
                builder.append(" ").append(key).append(": ").append(extras.get(key)).append(separator);
            }
        }

        // Content
        builder.append("[ Content ]").append(separator);
        // The doubled separator leaves a blank line after each entry, so joined entries stay
        // visually apart.
        builder.append("  Message: ").append(message).append(separator).append(separator);

        return builder.toString();
    }


    @NonNull
    private String networkTypeName(int networkType)
    {
        switch (networkType) {
            case 5: return "Wi-Fi";
            case 6: return "Wi-Max";
            case 7: return "Ethernet";
            case 1: return "Mobile (2G)";
            case 2: return "Mobile (3G)";
            case 3: return "Mobile (4G)";
            case 4: return "Mobile (Unknown)";
            case 0: return "Not connected";
            default: return "Unknown";
        }
    }

    @NonNull
    private String formatBytes(long value)
    {
        // Thresholds are strict: 1024 prints as 1024 bytes, 1536 as 1.50 KB and 3,221,225,472 as
        // 3.00 GB; the scaled forms use US grouping and two decimals.
        if (value > 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%,.2f GB", value / 1024.0 / 1024.0 / 1024.0);
        } else if (value > 1024 * 1024) {
            return String.format(Locale.US, "%,.2f MB", value / 1024.0 / 1024.0);
        } else if (value > 1024) {
            return String.format(Locale.US, "%,.2f KB", value / 1024.0);
        } else {
            // Unscaled values are printed whole, with no grouping or decimals.
            return String.format("%s bytes", value);
        }
    }

    @NonNull
    private static String stackTraceOf(@Nullable Throwable throwable)
    {
        // Walks the cause chain first: if any link is an UnknownHostException, the whole trace is
        // dropped and an empty string returned; otherwise the full printStackTrace output,
        // including causes, is captured.
        if (throwable != null) {
            // Для исключений, вызванных UnknownHostException,
            // стек вызовов в лог не пишем.
            Throwable e = throwable;
            while (e != null) {
                if (e instanceof UnknownHostException) {
                    return "";
                }
                e = e.getCause();
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            throwable.printStackTrace(printWriter);
            printWriter.flush();
            return writer.toString();
        } else {
            return "";
        }
    }
}
