/*
 * Process-wide singleton for loading and showing ads. showFullScreenAd checks the switches and the
 * interval, then shows a cached full-screen ad or loads one and shows it. Every way out ends by
 * running the caller's onClosed on the UI thread. A shown ad is cleared from the cache, so the
 * next call loads a new one. loadExpressAd fills a container with the first express ad that loads.
 */
package com.qualador.yyxcemf.adde.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 全屏视频 / 插屏与信息流广告的加载和展示
 */
public class AdManager {

    /**
     * Created lazily on first getInstance.
     */
    private static AdManager instance;

    private Activity activity;
    /**
     * Holds at most one loaded ad that has not been shown yet; showLoaded clears it.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 预加载全屏视频广告
     *
     * @param show 加载完成后立即展示
     */
    public void loadFullScreenVideo(boolean show) {
        loadFullScreenVideo(show, null);
    }

    private void loadFullScreenVideo(boolean show, Runnable onClosed) {
        // The activity is read into a local so the callbacks below use the host this load started
        // with, even if setActivity changes it later.
        Activity host = activity;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.adChannel == 2 ? AdConfig.getFullVideoCodeId() : AdConfig.getInterstitialCodeId())
                .setAdLoadType(show ? TTAdLoadType.LOAD : TTAdLoadType.PRELOAD)
                .build();
        AdSdkHelper.getAdManager().createAdNative(host).loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load still runs the continuation, so a caller waiting on the ad goes on
                // without it.
                if (onClosed != null) host.runOnUiThread(onClosed);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                fullScreenVideoAd = ad;
                if (show) showLoaded(host, onClosed);
            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }

    /**
     * 间隔时间已到且广告可用时展示全屏广告，广告关闭（或不展示）后在主线程执行 onClosed
     */
    public void showFullScreenAd(Activity host, Runnable onClosed) {
        // Example: launch at 10,000 ms, last ad at 4,000, now 40,000 and an interval of 60,000
        // give sinceLast = 30,000, which is below the interval, so no ad is shown.
        long sinceLast = System.currentTimeMillis() - Math.max(AdActivity.lastAdTime, AdActivity.lastLaunchTime);
        if (AdConfig.adSuppressed || !AdActivity.interstitialAllowed || !AdSdkHelper.isReady()
                || sinceLast < AdActivity.adIntervalMs) {
            // Skipping the ad still runs onClosed, so callers always continue.
            host.runOnUiThread(onClosed);
            return;
        }
        activity = host;
        if (fullScreenVideoAd != null) {
            showLoaded(host, onClosed);
        } else {
            loadFullScreenVideo(true, onClosed);
        }
    }

    private void showLoaded(Activity host, Runnable onClosed) {
        TTFullScreenVideoAd ad = fullScreenVideoAd;
        // Cleared before showing so the same ad object is never shown twice.
        fullScreenVideoAd = null;
        ad.setFullScreenVideoAdInteractionListener(() -> {
            // Stamps the time the interval check in showFullScreenAd measures from, then runs the
            // continuation on the UI thread.
            AdActivity.lastAdTime = System.currentTimeMillis();
            if (onClosed != null) host.runOnUiThread(onClosed);
        });
        ad.showFullScreenVideoAd(host);
    }

    /**
     * 在 container 中加载模板（banner / 信息流）广告
     */
    public void loadExpressAd(Activity host, ViewGroup container, String codeId) {
        // Nothing is loaded and the container is left as it is when ads are suppressed, there is
        // no container or the SDK is not ready.
        if (AdConfig.adSuppressed || container == null || !AdSdkHelper.isReady()) {
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(AdScreenUtils.getExpressWidth(host), 0)
                .build();
        AdSdkHelper.getAdManager().createAdNative(host).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                container.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad returned is added and rendered.
                if (ads == null || ads.isEmpty()) return;
                container.removeAllViews();
                container.addView(ads.get(0).getExpressAdView());
                ads.get(0).render();
            }
        });
    }
}
