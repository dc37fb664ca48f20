/*
 * Settings page with a banner ad, a personalized-ads toggle, a feedback entry and two
 * PrivacyActivity entries. initView sets the toggle icon from AdSdkHelper's stored setting, and
 * each tap flips that setting and the icon together so the two stay in step. Clicks reach
 * viewClick through the binding class, which wires five views to it.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.qualador.yyxcemf.adde.activity.FeedbackActivity;
import com.qualador.yyxcemf.adde.activity.PrivacyActivity;
import com.qualador.yyxcemf.adde.ad.AdFragment;
import com.qualador.yyxcemf.adde.ad.AdSdkHelper;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class MineFragment extends AdFragment {
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @BindView(R.id.qib_user_notice)
    ImageView qib_user_notice;

    @BindView(R.id.tv_provider)
    TextView tvProvider;


    @BindView(R.id.fl_feed)
    FrameLayout flFeed;

    @OnClick({R.id.qib_user_notice, R.id.tv_provider, R.id.qib_advice, R.id.qib_private, R.id.qib_user})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.qib_user_notice:
                // The icon, the stored setting and the toast change together, and the icon shows
                // the state after the tap; closing, for example, shows icon_set_notice_close.
                if (AdSdkHelper.isPersonalAdsOpen()) {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
                    AdSdkHelper.setPersonalAdsOpen(false);
                    Toast.makeText(mActivity, "个性化广告已关闭", Toast.LENGTH_SHORT).show();
                } else {
                    qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
                    AdSdkHelper.setPersonalAdsOpen(true);
                    Toast.makeText(mActivity, "个性化广告已开启", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.qib_advice:
                startActivity(new Intent(mActivity, FeedbackActivity.class));
                break;
            case R.id.qib_private:
                // The two privacy entries differ only in this argument: 0 from qib_private and 1
                // from qib_user.
                PrivacyActivity.start(mActivity, 0);
                break;
            case R.id.qib_user:
                PrivacyActivity.start(mActivity, 1);
                break;
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        // The icon is set from the stored setting each time the view is built, so it reflects a
        // change made earlier in another session.
        if (AdSdkHelper.isPersonalAdsOpen()) {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_open);
        } else {
            qib_user_notice.setImageResource(R.mipmap.icon_set_notice_close);
        }
        showBanner(flFeed);
    }
}
