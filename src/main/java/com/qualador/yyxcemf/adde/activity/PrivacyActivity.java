/*
 * Shows either the privacy policy or the user agreement in a WebView, chosen by the "type" extra.
 * Each choice posts to api/getPolicyInfo with its own fixed umengid and the channel id. A 200
 * reply loads a remote page built from the returned page path, while any other code or an error
 * loads the matching bundled asset page. After every page load, two JavaScript functions receive
 * the company name and the app name.
 */
package com.qualador.yyxcemf.adde.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.qualador.yyxcemf.adde.base.BaseActivity;
import com.qualador.yyxcemf.adde.entity.ChannelIdConfig;
import com.qualador.yyxcemf.adde.entity.PolicyInfoModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.zuoye.jinglin.luoxue.R;

import io.reactivex.rxjava3.observers.DefaultObserver;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class PrivacyActivity extends BaseActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    /**
     * Puts type in the intent: 0 opens the privacy policy, any other value opens the user
     * agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void init() {
        // A missing extra defaults to 0, so the privacy policy is shown.
        int type = getIntent().getIntExtra("type", 0);
        // JavaScript must be on because onPageFinished calls page functions.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished load, remote or bundled, so both page kinds get the
                // company and app names. The returned values are ignored.
                webView.evaluateJavascript("setCompany('" + getString(R.string.companyname) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
                webView.evaluateJavascript("textModify('" + getString(R.string.app_name) + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
            }
        });
        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPrivacyPolicy();
        } else {
            topBar.setTitle("用户协议");
            loadUserAgreement();
        }
        // The back button only finishes this activity.
        topBar.addLeftBackImageButton().setOnClickListener(this::onBackClick);
    }

    private void loadPrivacyPolicy() {
        // hideLoading is called in onNext, onError and onComplete, so the indicator is dismissed
        // on every outcome.
        showLoading("加载中...");
        RxHttpFormParam request = RxHttp.postForm("api/getPolicyInfo");
        request.add("umengid", "com.zuoye.jinglin.luoxue");
        request.add("channelId", ChannelIdConfig.getValue());
        request.asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<PolicyInfoModel>() {
                    @Override
                    public void onNext(PolicyInfoModel model) {
                        System.out.println("onNext: " + model);
                        hideLoading();
                        if (model.getCode() == 200) {
                            // The page URL is the fixed prefix followed by the pageUrl field from
                            // the reply's obj.
                            webView.loadUrl("https://policy.example/m/" + model.getObj().getPageUrl());
                        } else {
                            // A non-200 code falls back to the bundled privacy page, as a network
                            // error does below.
                            webView.loadUrl("file:///android_asset/privacy_policy.html");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        System.out.println("onError: " + t.getMessage());
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        hideLoading();
                    }
                });
    }

    private void loadUserAgreement() {
        showLoading("加载中...");
        RxHttpFormParam request = RxHttp.postForm("api/getPolicyInfo");
        // The umengid is the package string with ".UserRule" appended. Apart from that and the
        // fallback asset, this matches loadPrivacyPolicy.
        request.add("umengid", "com.zuoye.jinglin.luoxue.UserRule");
        request.add("channelId", ChannelIdConfig.getValue());
        request.asClass(PolicyInfoModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new DefaultObserver<PolicyInfoModel>() {
                    @Override
                    public void onNext(PolicyInfoModel model) {
                        System.out.println("onNext: " + model);
                        hideLoading();
                        if (model.getCode() == 200) {
                            webView.loadUrl("https://policy.example/m/" + model.getObj().getPageUrl());
                        } else {
                            webView.loadUrl("file:///android_asset/user_agreement.html");
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        System.out.println("onError: " + t.getMessage());
                        webView.loadUrl("file:///android_asset/user_agreement.html");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("onComplete");
                        hideLoading();
                    }
                });
    }

    private void onBackClick(View view) {
        finish();
    }
}
