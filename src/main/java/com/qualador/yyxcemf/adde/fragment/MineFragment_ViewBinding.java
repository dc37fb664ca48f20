package com.qualador.yyxcemf.adde.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.b.b;
import butterknife.b.c;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class MineFragment_ViewBinding implements Unbinder {
    private View viewQibUserNotice;
    private View viewTvProvider;
    private View viewQibAdvice;
    private View viewQibPrivate;
    private View viewQibUser;

    @UiThread
    public MineFragment_ViewBinding(MineFragment mineFragment, View view) {
        mineFragment.topBar = c.c(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        View b2 = c.b(view, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        mineFragment.qib_user_notice = c.a(b2, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
        viewQibUserNotice = b2;
        viewQibUserNotice.setOnClickListener(new b() {
            public void a(View v) {
                mineFragment.viewClick(v);
            }
        });
        mineFragment.flFeed = c.c(view, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        View b7 = c.b(view, R.id.tv_provider, "field 'tvProvider' and method 'viewClick'");
        mineFragment.tvProvider = c.a(b7, R.id.tv_provider, "field 'tvProvider'", TextView.class);
        viewTvProvider = b7;
        viewTvProvider.setOnClickListener(new b() {
            public void a(View v) {
                mineFragment.viewClick(v);
            }
        });
        viewQibAdvice = c.b(view, R.id.qib_advice, "method 'viewClick'");
        viewQibAdvice.setOnClickListener(new b() {
            public void a(View v) {
                mineFragment.viewClick(v);
            }
        });
        viewQibPrivate = c.b(view, R.id.qib_private, "method 'viewClick'");
        viewQibPrivate.setOnClickListener(new b() {
            @Override
            public void a(View v) {
                mineFragment.viewClick(v);
            }
        });
        viewQibUser = c.b(view, R.id.qib_user, "method 'viewClick'");
        viewQibUser.setOnClickListener(new b() {
            public void a(View v) {
                mineFragment.viewClick(v);
            }
        });
    }
}
