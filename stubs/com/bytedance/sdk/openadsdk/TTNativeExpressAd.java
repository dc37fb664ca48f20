// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): a loaded template (express) ad.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

    View getExpressAdView();

    void render();
}
