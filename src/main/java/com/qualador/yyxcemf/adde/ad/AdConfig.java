/*
 * Static holders for the ad switches and ad slot ids, filled by setters and read by AdManager and
 * the ad base classes. The slot ids start empty until a setter fills them.
 */
package com.qualador.yyxcemf.adde.ad;

import com.qualador.yyxcemf.adde.App;
import com.zuoye.jinglin.luoxue.R;

/**
 * 广告开关与广告位配置（由服务器配置填充）
 */
public class AdConfig {

    /**
     * When true, AdManager shows no full-screen ads and loads no express ads.
     */
    public static boolean adSuppressed;
    /**
     * When this equals 2, AdManager loads the full-video code id; any other value uses the
     * interstitial code id.
     */
    public static int adChannel;
    public static boolean showSplashAd;
    public static final String umengAppKey = "umeng-app-key";

    private static String appId = "1";
    private static String channelCodeId = "";
    private static String fullVideoCodeId = "";
    private static String interstitialCodeId = "";
    private static String bannerCodeId = "";
    private static String nativeCodeId = "";

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getChannelCodeId() {
        return channelCodeId;
    }

    /**
     * Despite its name, this sets channelCodeId, which getChannelCodeId returns.
     */
    public static void setHuaweiCodeId(String id) {
        channelCodeId = id;
    }

    public static String getFullVideoCodeId() {
        return fullVideoCodeId;
    }

    public static void setFullVideoCodeId(String id) {
        fullVideoCodeId = id;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static void setInterstitialCodeId(String id) {
        interstitialCodeId = id;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(String id) {
        bannerCodeId = id;
    }

    public static String getNativeCodeId() {
        return nativeCodeId;
    }

    public static void setNativeCodeId(String id) {
        nativeCodeId = id;
    }

    /**
     * Compares the channel string resource with "huawei", so App must already be initialized when
     * this is called.
     */
    public static boolean isHuawei() {
        return "huawei".equals(App.getInstance().getString(R.string.channel));
    }
}
