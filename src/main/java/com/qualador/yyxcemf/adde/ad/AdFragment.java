/*
 * Fragment version of AdActivity's ad helpers. It uses requireActivity, so it must only be called
 * while the fragment is attached; subclasses override onAdClosed to continue after the ad.
 */
package com.qualador.yyxcemf.adde.ad;

import android.widget.FrameLayout;

import com.qualador.yyxcemf.adde.base.BaseFragment;

/**
 * 带广告的 Fragment 基类
 */
public abstract class AdFragment extends BaseFragment {

    protected void showBanner(FrameLayout container) {
        AdManager.getInstance().loadExpressAd(requireActivity(), container, AdConfig.getBannerCodeId());
    }

    /**
     * 展示全屏广告，结束后（或不展示时）回调 onAdClosed
     */
    protected void startAd() {
        AdManager.getInstance().showFullScreenAd(requireActivity(), this::onAdClosed);
    }

    protected void onAdClosed() {
    }
}
