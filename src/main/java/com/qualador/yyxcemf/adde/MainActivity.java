package com.qualador.yyxcemf.adde;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import com.qmuiteam.qmui.g.f_2;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.qmuiteam.qmui.widget.tab.a;
import com.qmuiteam.qmui.widget.tab.c;
import com.zuoye.jinglin.luoxue.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AdActivity {

    @BindView(R.id.pager)
    QMUIViewPager viewPager;

    @BindView(R.id.bannerView)
    FrameLayout bannerView;

    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;

    private ArrayList<BaseFragment> fragments;

    public MainActivity() {
        new HashMap<>();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    protected void initContent() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        initTabSegment();
        initViewPager();
        initAd();

        // 放在程序入口处
        tech.oom.idealrecorder.a.l(this);
    }


    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new ElectronicFragment());
        fragments.add(new AudioToolFragment());
        fragments.add(new MineFragment());

        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager(), fragments));
        viewPager.setSwipeable(false);

        tabSegment.M(viewPager, false);
    }


    private void initTabSegment() {
        c builder = tabSegment.G();
        builder.k(null, Typeface.DEFAULT_BOLD);
        builder.h(1.f);
        builder.j(f_2.k(this, 10), f_2.k(this, 10));
        builder.c(false);

        builder.f(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.g(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        builder.c(false);
        builder.l(false);
        a tabItem1 = builder.a(this);

        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.tab2_nor);
        builder.f(drawable);
        Drawable drawable1 = ContextCompat.getDrawable(this, R.mipmap.tab2_sel);
        builder.g(drawable1);
        builder.c(false);
        builder.l(false);
        a tabItem2 = builder.a(this);


        builder.f(ContextCompat.getDrawable(this, R.mipmap.tab5_nor));
        builder.g(ContextCompat.getDrawable(this, R.mipmap.tab5_sel));
        builder.c(false);
        builder.l(false);
        a tabItem3 = builder.a(this);

        tabSegment.p(tabItem1);
        tabSegment.p(tabItem2);
        tabSegment.p(tabItem3);

        tabSegment.A();
    }


    private void initAd() {
        if (AdConfig.adSuppressed) {
            return;
        }
        if (AdConfig.adChannel == 2) {
            AdManager adManager = AdManager.getInstance();
            adManager.setActivity(MainActivity.this);
            adManager.loadFullScreenVideo(false);
        }
        showAdBanner(bannerView);
    }


    private class MainPagerAdapter extends FragmentPagerAdapter {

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
