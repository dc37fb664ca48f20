/*
 * Settings screen that turns personalized ads on or off through AdSdkHelper. init draws the icon
 * from the current flag, and each tap flips the flag and swaps the icon to match. Through
 * AdActivity it shares that class's ad behavior.
 */
package com.qualador.yyxcemf.adde.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qualador.yyxcemf.adde.ad.AdSdkHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class SetPersonalizedActivity extends AdActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.qib_personalized_ad)
    ImageView qibPersonalizedAd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_personalized;
    }

    @Override
    protected void init() {
        topBar.setTitle("设置").setTextColor(Color.BLACK);
        topBar.addLeftImageButton(R.mipmap.feed_black_back, R.id.top_bar_right_image).setOnClickListener(this::onBackClick);
        // The icon is read from AdSdkHelper on each open, so it shows the stored state rather than
        // a local one.
        qibPersonalizedAd.setImageResource(AdSdkHelper.isPersonalAdsOpen() ? R.mipmap.icon_set_notice_open : R.mipmap.icon_set_notice_close);
    }

    private void onBackClick(View view) {
        finish();
    }

    @OnClick(R.id.qib_personalized_ad)
    public void viewClick(View view) {
        // Reads the current flag and stores its opposite. For example, when personalized ads are
        // on, the icon becomes the closed one and setPersonalAdsOpen(false) is called.
        if (view.getId() == R.id.qib_personalized_ad) {
            boolean open = false;
            if (AdSdkHelper.isPersonalAdsOpen()) {
                qibPersonalizedAd.setImageResource(R.mipmap.icon_set_notice_close);
            } else {
                qibPersonalizedAd.setImageResource(R.mipmap.icon_set_notice_open);
                open = true;
            }
            AdSdkHelper.setPersonalAdsOpen(open);
        }
    }
}
