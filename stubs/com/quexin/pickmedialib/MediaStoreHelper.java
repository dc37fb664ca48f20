// Stand-in for the private picker library com.quexin.pickmedialib: time formatting, media-store updates,
// and listing the audio files of a folder.
package com.quexin.pickmedialib;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreHelper {

    public interface Callback {
        void onResult(ArrayList<MediaModel> list);
    }

    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "wav", "aac", "m4a", "flac", "ogg", "amr", "wma", "opus");

    // 00:00:00
    public static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // 00:00
    public static String formatDuration(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void refreshMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static void removeFromMediaStore(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Files.getContentUri("external"),
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            Log.w("MediaStoreHelper", "removeFromMediaStore: " + e);
        }
    }

    // Audio files of dirPath, newest first; listed on a worker thread, delivered on the main thread
    public static void loadFiles(Context context, String dirPath, Callback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MediaModel> list = new ArrayList<>();
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
                for (File file : files) {
                    if (!file.isFile() || !isAudio(file.getName())) continue;
                    MediaModel model = new MediaModel();
                    model.setPath(file.getAbsolutePath());
                    model.setName(file.getName());
                    list.add(model);
                }
            }
            mainHandler.post(() -> callback.onResult(list));
        }, "MediaStoreHelper-loadFiles").start();
    }

    private static boolean isAudio(String name) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }
}
