/*
 * Looks up splash_container in the given root and assigns it to LauncherActivity.mSplashContainer.
 * The lookup throws if the view is missing or not a FrameLayout. unbind does nothing.
 */
package com.qualador.yyxcemf.adde.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zuoye.jinglin.luoxue.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
