/*
 * Gates the app behind a privacy dialog before LauncherActivity starts. showPrivacy reports
 * whether it showed the dialog. If it did, agreeing opens LauncherActivity and declining just
 * closes this screen. If not, LauncherActivity opens at once.
 */
package com.qualador.yyxcemf.adde.activity;

import com.qualador.yyxcemf.adde.base.BaseActivity;
import com.qualador.yyxcemf.adde.view.PrivacyDialog;
import com.zuoye.jinglin.luoxue.R;

import kotlin.Pair;

import org.jetbrains.anko.internals.AnkoInternals;

public final class StartActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void init() {
        // When the dialog is shown, navigation waits for one of these callbacks.
        boolean show = PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNoClick() {//不同意
                finish();
            }

            @Override
            public void onYesClick() {//同意
                // The empty Pair array starts LauncherActivity with no extras.
                AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }
        });
        // No dialog was shown, so the launch goes ahead without waiting for the user.
        if (!show) {
            AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            finish();
        }
    }
}
