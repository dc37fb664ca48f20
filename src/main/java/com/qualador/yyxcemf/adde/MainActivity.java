/*
 * Hosts the home screen in three tabs. initContent first builds the tab strip, then attaches a
 * non-swipeable pager of three fragments to it, then sets up ads, then initializes the recorder.
 * Tab order and fragment order must match, since the strip and the pager are linked by position.
 * Ads are skipped entirely when suppressed.
 */
package com.qualador.yyxcemf.adde;

import android.graphics.Typeface;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qualador.yyxcemf.adde.ad.AdConfig;
import com.qualador.yyxcemf.adde.ad.AdManager;
import com.qualador.yyxcemf.adde.base.BaseFragment;
import com.qualador.yyxcemf.adde.fragment.AudioToolFragment;
import com.qualador.yyxcemf.adde.fragment.ElectronicFragment;
import com.qualador.yyxcemf.adde.fragment.MineFragment;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.zuoye.jinglin.luoxue.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AdActivity {

    @BindView(R.id.pager)
    QMUIViewPager viewPager;

    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;

    /**
     * Index i holds the fragment shown for tab i.
     */
    private ArrayList<BaseFragment> fragments;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initContent() {
        // Replaces the default window transition with the fade_in and fade_out animations.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Tabs are added before the pager is linked; setupWithViewPager with false keeps these
        // hand-built tabs instead of adapter titles.
        initTabSegment();
        initViewPager();
        initAd();

        // 放在程序入口处
        tech.oom.idealrecorder.IdealRecorder.getInstance().init(this);
    }


    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new ElectronicFragment());
        fragments.add(new AudioToolFragment());
        fragments.add(new MineFragment());

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        // Swiping is off, so pages change only by tapping a tab.
        viewPager.setSwipeable(false);

        tabSegment.setupWithViewPager(viewPager, false);
    }


    private void initTabSegment() {
        // One builder is reused for all tabs, so settings made here carry over to each build call
        // and only drawables and text change per tab.
        QMUITabBuilder builder = tabSegment.tabBuilder();
        builder.setTypeface(null, Typeface.DEFAULT_BOLD);
        builder.setSelectedIconScale(1.f);
        // 10 sp for both the normal and the selected text, so the label does not change size when
        // selected.
        builder.setTextSize(QMUIDisplayHelper.sp2px(this, 10), QMUIDisplayHelper.sp2px(this, 10));
        builder.setDynamicChangeIconColor(false);

        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        builder.setText("相册");
        QMUITab tabItem1 = builder.build(this);

        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        builder.setText("工具");
        QMUITab tabItem2 = builder.build(this);


        // The third tab uses the tab5 icon pair.
        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab5_sel));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        builder.setText("我的");
        QMUITab tabItem3 = builder.build(this);

        tabSegment.addTab(tabItem1);
        tabSegment.addTab(tabItem2);
        tabSegment.addTab(tabItem3);

        // Refreshes the segment so the three added tabs are laid out and shown.
        tabSegment.notifyDataChanged();
    }


    private void initAd() {
        // When suppressed, neither the full-screen video nor the banner is set up.
        if (AdConfig.adSuppressed) {
            return;
        }
        // Only channel 2 preloads a full-screen video through the shared AdManager. Every
        // non-suppressed channel still gets the banner below.
        if (AdConfig.adChannel == 2) {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(MainActivity.this);
            adManager.loadFullScreenVideo(false);
        }
        showAdBanner(bannerView);
    }


    /**
     * Returns the same fragment instances the activity created, keyed by position.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Shares the activity's list rather than a copy, so the page count follows that list's
         * size.
         */
        private List<BaseFragment> fragments;

        public MainPagerAdapter(@NonNull FragmentManager fm, List<BaseFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

    }

}
