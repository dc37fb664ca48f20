// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): the ad service is not part of this build,
// so start() reports failure and the SDK never becomes ready.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

    static final int ERROR_CODE = -1;
    static final String ERROR_MSG = "ad service unavailable in this build";

    private static final TTAdManager adManager = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public interface Callback {
        void fail(int code, String msg);

        void success();
    }

    /**
     * Only keeps the config here, where the real SDK sets itself up.
     */
    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        postToMain(() -> callback.fail(ERROR_CODE, ERROR_MSG));
    }

    public static boolean isSdkReady() {
        return false;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    static void postToMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
