/*
 * Assigns topBar and qibPersonalizedAd in SetPersonalizedActivity from the given root, and routes
 * clicks on the personalized-ad view to viewClick. Required-view lookups throw if a view is
 * missing or has the wrong type. The bound view is kept in personalizedAdView, and unbind does
 * nothing.
 */
package com.qualador.yyxcemf.adde.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class SetPersonalizedActivity_ViewBinding implements Unbinder {
    private View personalizedAdView;

    /**
     * @param target 目标窗口组件
     * @param source 需要绑定的资源视图层
     */
    @UiThread
    public SetPersonalizedActivity_ViewBinding(SetPersonalizedActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        // One lookup serves both the field and the click target, so the error message names both.
        View view2 = Utils.findRequiredView(source, R.id.qib_personalized_ad, "field 'qibPersonalizedAd' and method 'viewClick'");
        target.qibPersonalizedAd = Utils.castView(view2, R.id.qib_personalized_ad, "field 'qibPersonalizedAd'", ImageView.class);
        personalizedAdView = view2;
        // DebouncingOnClickListener drops clicks that come in quick succession, so one tap toggles
        // the setting once instead of flipping it back.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.viewClick(v);
            }
        });
    }

    /**
     * 取消绑定时调用该方法
     */
    @Override
    public void unbind() {
    }
}
