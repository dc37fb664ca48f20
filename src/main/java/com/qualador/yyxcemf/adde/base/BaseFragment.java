/*
 * Base fragment that inflates getLayoutId, binds ButterKnife views, and then calls the init,
 * initView and initViews hooks in that order. It keeps the host context and activity from
 * onAttach. The loading helpers run on the UI thread and keep at most one loading dialog.
 */
package com.qualador.yyxcemf.adde.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Fragment 基类：布局创建后绑定控件并调用初始化方法
 */
public abstract class BaseFragment extends Fragment {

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

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // requireActivity throws if there is no host activity, and the loading helpers depend on
        // mActivity being set here.
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens before the hooks, so bound views can be used inside init.
        ButterKnife.bind(this, view);
        init();
        initView();
        initViews();
    }

    protected void showLoading(String msg) {
        mActivity.runOnUiThread(() -> {
            // Any dialog already showing is dismissed first so the field never loses track of a
            // visible dialog.
            hideLoading();
            loadingDialog = new QMUITipDialog.Builder(mContext)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(msg)
                    .create(false);
            loadingDialog.show();
        });
    }

    protected void hideLoading() {
        // Posted like showLoading, so a hide called right after a show runs after it and dismisses
        // the new dialog.
        mActivity.runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        });
    }

    protected void showNormalTip(View anchor, String msg) {
        // Delegates to BaseActivity's static showTip with the info icon.
        BaseActivity.showTip(anchor, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }
}
