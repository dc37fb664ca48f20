/*
 * Base activity for the app's screens. onCreate sets the layout from getLayoutId and binds views
 * with ButterKnife. It then calls the hooks init, initView, initViews and initContent in that
 * order, each empty by default. It also keeps at most one loading dialog and offers short tip
 * dialogs tied to an anchor view.
 */
package com.qualador.yyxcemf.adde.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * 界面基类：设置布局、绑定控件、调用初始化方法，提供加载提示
 */
public abstract class BaseActivity extends QMUIActivity {

    protected Context mContext;
    protected Activity mActivity;

    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected void init() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initContent() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        // Binding must follow setContentView, since the views only exist after it.
        ButterKnife.bind(this);
        init();
        initView();
        initViews();
        initContent();
    }

    protected void showLoading(String msg) {
        // Runs on the UI thread, so callbacks from worker threads can call it. The inner
        // hideLoading then runs at once, so an earlier dialog is dismissed before the new one is
        // built.
        runOnUiThread(() -> {
            hideLoading();
            loadingDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(msg)
                    .create(false);
            loadingDialog.show();
        });
    }

    protected void hideLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    // 在 anchor 所在界面上短暂显示一条提示
    protected static void showTip(View anchor, int iconType, String msg) {
        anchor.post(() -> {
            QMUITipDialog tip = new QMUITipDialog.Builder(anchor.getContext())
                    .setIconType(iconType)
                    .setTipWord(msg)
                    .create();
            tip.show();
            anchor.postDelayed(tip::dismiss, 1500);
        });
    }
}
