// Stand-in for the object-storage upload client (the cloud bucket can't be had): "uploads" by copying the
// file into the app's cache dir "oss/" and answers with a file:// URL of the stored copy.
package com.qualador.yyxcemf.adde.util.oss;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qualador.yyxcemf.adde.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OssManager {

    private static final OssManager INSTANCE = new OssManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OssManager() {
    }

    public static OssManager getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the file on a background thread; the callback runs on the main thread.
     */
    public void uploadFile(String filePath, UploadCallback callback) {
        new Thread(() -> {
            String url = null;
            try {
                url = store(filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String result = url;
            mainHandler.post(() -> {
                if (result == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(result);
                }
            });
        }, "oss-upload").start();
    }

    private String store(String filePath) throws IOException {
        if (filePath == null) {
            return null;
        }
        File source = new File(filePath);
        if (!source.isFile() || !source.canRead()) {
            return null;
        }
        File dir = new File(App.getInstance().getCacheDir(), "oss");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            target.delete();
            throw e;
        }
        return Uri.fromFile(target).toString();
    }
}
