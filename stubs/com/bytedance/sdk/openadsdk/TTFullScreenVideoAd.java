// Stand-in for the Pangle / CSJ ad SDK (com.bytedance.sdk.openadsdk): a loaded full-screen video ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public interface TTFullScreenVideoAd {

    interface FullScreenVideoAdInteractionListener {
        void onAdClose();
    }

    void showFullScreenVideoAd(Activity activity);

    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);
}
