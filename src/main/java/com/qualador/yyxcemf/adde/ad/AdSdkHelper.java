/*
 * Sets up the ByteDance ad SDK once and stores a personalised-ads switch. init first calls
 * TTAdSdk.init once per process, guarded by a static flag. It then calls start, which reports
 * success at once if the SDK is already ready, or else waits on TTAdSdk.start and forwards its
 * result. The personalised-ads choice is kept in the ADNotice preferences under isOpen and
 * defaults to on. It is read when the first config is built, and setPersonalAdsOpen writes it and
 * then pushes it to the SDK.
 */
package com.qualador.yyxcemf.adde.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qualador.yyxcemf.adde.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdSdkHelper {

    /**
     * Set after TTAdSdk.init so that later init calls skip straight to start; isReady also needs
     * it to be true before it trusts the SDK's own ready flag.
     */
    private static boolean initialized;

    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                .directDownloadNetworkType()
                .data(buildPersonalAdsData(isPersonalAdsOpen()))
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }


    private static void initAndStart(TTAdSdk.Callback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getInstance(), buildConfig());
            initialized = true;
        }
        
        start(callback);
    }

    private static void start(TTAdSdk.Callback callback) {
        if (isReady()) {
            // A null callback is allowed; the result is then simply dropped.
            if (callback!=null) {
                callback.success();
            }
        } else {
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void fail(int code, String msg) {
                    if (callback != null) callback.fail(code, msg);
                }

                @Override
                public void success() {
                    if (callback != null) callback.success();
                }
            });
        }
    }
    
    public static TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * For true this yields [{"name":"personal_ads_type","value":"1"}], and for false the same with
     * "0"; if building the JSON throws, it returns an empty string.
     */
    private static String buildPersonalAdsData(boolean isOpen) {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", "personal_ads_type");
            jsonObject.put("value", isOpen ? "1" : "0");
            jsonArray.put(jsonObject);

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isPersonalAdsOpen() {
        return App.getInstance()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .getBoolean("isOpen", true);
    }


    public static void init(TTAdSdk.Callback callback) {
        initAndStart(callback);
    }

    public static boolean isReady() {
        return initialized && TTAdSdk.isSdkReady();
    }
    
    public static void setPersonalAdsOpen(boolean open) {
        App.getInstance()
                .getSharedPreferences("ADNotice", Context.MODE_PRIVATE)
                .edit().putBoolean("isOpen", open)
                .apply();
        // Only the data field is rebuilt, and it is applied through updateAdConfig rather than
        // through another init call.
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                .data(buildPersonalAdsData(open))
                .build());
    }
}
