/*
 * Base activity with ad helpers. startAd hands onAdClosed to AdManager as the continuation, and
 * subclasses override onAdClosed to carry on, such as running a merge. The banner helpers load
 * express ads into the given containers, and the tip helpers pass an icon type to showTip. The
 * static fields are shared by the whole process and read by AdManager.
 */
package com.qualador.yyxcemf.adde.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qualador.yyxcemf.adde.base.BaseActivity;

/**
 * 带广告的界面基类
 */
public abstract class AdActivity extends BaseActivity {

    /**
     * AdManager measures the ad interval from the later of this and lastAdTime.
     */
    public static long lastLaunchTime;
    public static long lastAdTime;
    /**
     * When false, AdManager skips full-screen ads and calls the continuation at once.
     */
    public static boolean interstitialAllowed = true;
    /**
     * Minimum gap in milliseconds between full-screen ads. It stays 0 until it is set, so no gap
     * is enforced before then.
     */
    public static long adIntervalMs;

    /**
     * 展示全屏广告，结束后（或不展示时）回调 onAdClosed
     */
    protected void startAd() {
        AdManager.getInstance().showFullScreenAd(this, this::onAdClosed);
    }

    protected void onAdClosed() {
    }

    protected void showAdBanner(FrameLayout container) {
        AdManager.getInstance().loadExpressAd(this, container, AdConfig.getBannerCodeId());
    }

    protected void showAdBanners(FrameLayout top, ViewGroup bottom) {
        showAdBanner(top);
        AdManager.getInstance().loadExpressAd(this, bottom, AdConfig.getNativeCodeId());
    }

    protected void showNormalTip(View anchor, String msg) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    protected void showErrorTip(View anchor, String msg) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    protected void showSuccessTip(View anchor, String msg) {
        showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    /**
     * Going back here only dismisses the loading dialog.
     */
    protected void handleBack() {
        hideLoading();
    }
}
