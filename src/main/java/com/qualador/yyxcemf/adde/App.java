/*
 * Application subclass that publishes itself through a static instance and runs the app-wide setup
 * in onCreate. It also builds storage paths. The music and movie folders are named after the app
 * under the public shared directories. The temp folder sits under the external cache, or under
 * internal cache when external storage is missing.
 */
package com.qualador.yyxcemf.adde;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.qualador.yyxcemf.adde.ad.AdConfig;
import com.qualador.yyxcemf.adde.util.HttpInitializer;
import com.qmuiteam.qmui.arch.QMUISwipeBackActivityManager;
import com.quexin.pickmedialib.MediaFileUtils;
import com.umeng.commonsdk.UMConfigure;

import io.microshow.rxffmpeg.RxFFmpegInvoke;

import java.io.File;

import org.litepal.LitePal;
import com.zuoye.jinglin.luoxue.R;

public class App extends Application {

    /**
     * Assigned only in onCreate, so getInstance returns null if called before the application has
     * been created.
     */
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load during the onCreate setup.
        MultiDex.install(this);
    }

    public void copyToClipboard(String str) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever primary clip the clipboard held with a plain-text clip labelled
        // "text".
        cmb.setPrimaryClip(ClipData.newPlainText("text", str));
    }

    public String getMusicPath() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/" + getText(R.string.app_name);
        // The createDir result is only printed to standard output; the path is returned whatever
        // that result is.
        System.out.println(MediaFileUtils.createDir(path));
        return path;
    }

    //外部缓存路径
    public String getCachePath() {
        File file = getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, which sends the
        // lookup to the internal cache directory.
        if (file == null || !file.exists()) {
            return (getCacheDir().getAbsolutePath());
        }
        return (file.getAbsolutePath());
    }

    //临时路径
    public String getTempPath() {
        // For example, if the external cache is /x/cache this yields /x/cache/temp, created on
        // each call before it is returned.
        String path = getCachePath() + "/temp";
        MediaFileUtils.createDir(path);
        return path;
    }

    public String getMoviesPath() {
        String path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(MediaFileUtils.createDir(path));
        return path;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that the initializers below, and anything they trigger, can already reach
        // the instance.
        instance = this;
        QMUISwipeBackActivityManager.init(this);
        HttpInitializer.initNetwork(this);
        // 初始化数据库
        LitePal.initialize(this);
        // Only the pre-initialization step runs here, with the app key from AdConfig and the
        // channel string resource.
        UMConfigure.preInit(this, AdConfig.umengAppKey, getString(com.zuoye.jinglin.luoxue.R.string.channel));

        RxFFmpegInvoke.getInstance().setDebug(false);
    }
}
