/*
 * Measures and empties the app's internal and external cache directories. getTotalCacheSize adds
 * up the recursive sizes of both directories and formats the sum in 1024-based units.
 * clearAllCache deletes everything inside both directories but keeps the directories themselves. A
 * null external directory counts as zero bytes and is skipped when clearing.
 */
package com.fx5531.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存大小与清除：内部缓存目录和外部缓存目录。
 */
public class CacheDataManager {

    public static String getTotalCacheSize(Context context) {
        long cacheSize = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return getFormatSize(cacheSize);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    //删除目录里的文件和子目录，目录本身保留
    private static void deleteContents(File dir) {
        // listFiles returns null for a plain file or an unlistable directory, which ends the
        // recursion; the caller's child.delete() then removes it.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // The child is emptied first because File.delete fails on a non-empty directory.
            deleteContents(child);
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            // A null listing means a plain file, whose length is its size.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    //格式化大小：Byte、KB、MB、GB
    private static String getFormatSize(long size) {
        // For example, 500 gives "500Byte", 1536 gives 1.5 KB, shown as "1.50KB", and 3 GiB gives
        // "3.00GB".
        double kiloByte = size / 1024.0;
        if (kiloByte < 1) {
            return size + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return round(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return round(megaByte) + "MB";
        }
        return round(gigaByte) + "GB";
    }

    private static String round(double value) {
        // BigDecimal rounds half up to two decimals, and toPlainString keeps both digits, so 1.5
        // becomes "1.50".
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
