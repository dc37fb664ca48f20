/*
 * Connects MineFragment's fields and click handler to its layout. It looks up topBar,
 * qib_user_notice, tv_provider and fl_feed as required typed views, and gives five views a
 * DebouncingOnClickListener that forwards to viewClick. The click targets are kept in fields, but
 * unbind is empty, so neither the listeners nor the fragment's fields are cleared when the view is
 * torn down.
 */
package com.qualador.yyxcemf.adde.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class MineFragment_ViewBinding implements Unbinder {
    /**
     * Holds each view that owns one of the listeners attached below.
     */
    private View viewQibUserNotice;
    private View viewTvProvider;
    private View viewQibAdvice;
    private View viewQibPrivate;
    private View viewQibUser;

    @UiThread
    public MineFragment_ViewBinding(MineFragment mineFragment, View view) {
        mineFragment.topBar = Utils.findRequiredViewAsType(view, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        // qib_user_notice is found once and then cast because it is both a bound field and a click
        // target; the description names both uses, so a missing view reports which binding failed.
        View userNoticeView = Utils.findRequiredView(view, R.id.qib_user_notice, "field 'qib_user_notice' and method 'viewClick'");
        mineFragment.qib_user_notice = Utils.castView(userNoticeView, R.id.qib_user_notice, "field 'qib_user_notice'", ImageView.class);
        viewQibUserNotice = userNoticeView;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double
        // tap toggles personalized ads only once instead of turning them off and back on.
        viewQibUserNotice.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                mineFragment.viewClick(v);
            }
        });
        mineFragment.flFeed = Utils.findRequiredViewAsType(view, R.id.fl_feed, "field 'flFeed'", FrameLayout.class);
        View providerView = Utils.findRequiredView(view, R.id.tv_provider, "field 'tvProvider' and method 'viewClick'");
        mineFragment.tvProvider = Utils.castView(providerView, R.id.tv_provider, "field 'tvProvider'", TextView.class);
        viewTvProvider = providerView;
        viewTvProvider.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                mineFragment.viewClick(v);
            }
        });
        // qib_advice, qib_private and qib_user have no fragment fields, so they are looked up only
        // to receive the click listener.
        viewQibAdvice = Utils.findRequiredView(view, R.id.qib_advice, "method 'viewClick'");
        viewQibAdvice.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                mineFragment.viewClick(v);
            }
        });
        viewQibPrivate = Utils.findRequiredView(view, R.id.qib_private, "method 'viewClick'");
        viewQibPrivate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                mineFragment.viewClick(v);
            }
        });
        viewQibUser = Utils.findRequiredView(view, R.id.qib_user, "method 'viewClick'");
        viewQibUser.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View v) {
                mineFragment.viewClick(v);
            }
        });
    }

    @Override
    public void unbind() {
    }
}
