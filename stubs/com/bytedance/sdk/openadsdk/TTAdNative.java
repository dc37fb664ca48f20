// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): ad loading; the ad service is not part of
// this build, so every load answers with an error on the main thread.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public class TTAdNative {

    TTAdNative() {
    }

    public interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeout) {
        TTAdSdk.postToMain(() -> listener.onSplashLoadFail(new CSJAdError(TTAdSdk.ERROR_CODE, TTAdSdk.ERROR_MSG)));
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
        TTAdSdk.postToMain(() -> listener.onError(TTAdSdk.ERROR_CODE, TTAdSdk.ERROR_MSG));
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        TTAdSdk.postToMain(() -> listener.onError(TTAdSdk.ERROR_CODE, TTAdSdk.ERROR_MSG));
    }
}
