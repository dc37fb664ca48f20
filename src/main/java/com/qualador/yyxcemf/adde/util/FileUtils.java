/*
 * Static file helpers. getFileExtension supplies both the MIME lookup in shareFile and extension
 * checks for callers. renameFile reports failure by returning the original file. shareFile turns a
 * path into a content URI through FileProvider and opens the system chooser.
 */
package com.qualador.yyxcemf.adde.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.qualador.yyxcemf.adde.App;

import java.io.File;
import java.util.Locale;

/**
 * 文件工具：后缀、重命名、分享
 */
public final class FileUtils {

    /**
     * Must match the provider authority declared in the manifest, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.zuoye.jinglin.luoxue.fileprovider";

    private FileUtils() {
    }

    /**
     * 文件后缀，包含点，如 ".mp3"；没有后缀时返回 ""
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot that comes before the last slash belongs to a folder: "a/b.c/d" returns "". "x."
        // returns ".".
        if (dot < 0 || dot < fileName.lastIndexOf('/')) {
            return "";
        }
        return fileName.substring(dot);
    }

    /**
     * 重命名文件，返回重命名后的文件；失败时返回原文件
     */
    public static File renameFile(String oldPath, String newPath) {
        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        if (oldFile.getAbsolutePath().equals(newFile.getAbsolutePath())) {
            return oldFile;
        }
        // Callers can tell a failure by comparing the result with newPath; an existing target is
        // never overwritten.
        if (!oldFile.exists() || newFile.exists() || !oldFile.renameTo(newFile)) {
            return oldFile;
        }
        return newFile;
    }

    /**
     * 通过系统分享面板分享文件
     */
    public static void shareFile(Context context, String path) {
        Context ctx = context != null ? context : App.getInstance();
        if (ctx == null || path == null) {
            return;
        }
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(ctx, AUTHORITY, file);
        String ext = getFileExtension(file.getName());
        String mime = ext.isEmpty() ? null : MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(ext.substring(1).toLowerCase(Locale.ROOT));

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mime != null ? mime : "*/*");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant goes on both the share intent and the chooser so the chosen app can open
        // the content URI.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(send, "分享");
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(ctx instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(chooser);
    }
}
