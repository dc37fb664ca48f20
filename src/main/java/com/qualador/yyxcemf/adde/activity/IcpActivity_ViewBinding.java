/*
 * Looks up IcpActivity's top bar and web view by id from the given root view and assigns them to
 * its fields; a missing id or a wrong type makes the lookup fail with the field's name in the
 * message.
 */
package com.qualador.yyxcemf.adde.activity;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qualador.yyxcemf.adde.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class IcpActivity_ViewBinding implements Unbinder {

    @UiThread
    public IcpActivity_ViewBinding(IcpActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topBar, "field 'topBar'", QMUITopBarLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", ProgressWebView.class);
    }

    @Override
    public void unbind() {
    }
}
