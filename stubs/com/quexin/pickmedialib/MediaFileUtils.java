// Stand-in for the private picker library com.quexin.pickmedialib: small file helpers (dirs, time-stamp names, delete, size).
package com.quexin.pickmedialib;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFileUtils {

    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) parent.mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    // e.g. 20261210_160455_123
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static boolean deleteFile(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        return file.delete();
    }

    public static long getFileSize(File file) {
        if (file == null || !file.exists()) return 0;
        File[] children = file.listFiles();
        if (children == null) return file.length();
        long size = 0;
        for (File child : children) size += getFileSize(child);
        return size;
    }
}
