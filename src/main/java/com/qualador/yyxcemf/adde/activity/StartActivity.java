package com.qualador.yyxcemf.adde.activity;

import com.qualador.yyxcemf.adde.base.BaseActivity;
import com.qualador.yyxcemf.adde.view.PrivacyDialog;
import com.zuoye.jinglin.luoxue.R;

import g.m;

import org.jetbrains.anko.b.a;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void init() {
        boolean show = PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNoClick() {//不同意
                finish();
            }

            @Override
            public void onYesClick() {//同意
                a.c(StartActivity.this, LauncherActivity.class, new m[0]);
                finish();
            }
        });
        if (!show) {
            a.c(this, LauncherActivity.class, new m[0]);
            finish();
        }
    }
}
