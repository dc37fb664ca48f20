// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): a loaded splash ad.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

public interface CSJSplashAd {

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    void showSplashView(ViewGroup container);

    void setSplashAdListener(SplashAdListener listener);
}
