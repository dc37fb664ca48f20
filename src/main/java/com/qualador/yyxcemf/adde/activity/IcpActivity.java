/*
 * Shows the page named by the icp_url string resource in a ProgressWebView under a titled top bar.
 * initView configures the WebView settings before loading the page. Back moves through the page
 * history before closing the screen.
 */
package com.qualador.yyxcemf.adde.activity;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.BindView;

import com.qualador.yyxcemf.adde.App;
import com.qualador.yyxcemf.adde.ad.AdActivity;
import com.qualador.yyxcemf.adde.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zuoye.jinglin.luoxue.R;

public class IcpActivity extends AdActivity {

    @BindView(R.id.topBar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    ProgressWebView webView;

    /**
     * Taken from webView in initView; configWebSettings needs it set first.
     */
    private WebSettings webSettings;

    private void configWebSettings() {
        webSettings.setDefaultTextEncodingName("UTF-8");//WebView使用的字符编码
        webSettings.setUserAgentString("User-Agent:Android");//WebView获取资源时，用来设置W3CHTML脚本的Navigator.UserAgent的自定义字符串。
        webSettings.setJavaScriptEnabled(true);//使用javascript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存。强制从网络获取内容。
        webSettings.setDomStorageEnabled(true);//在DOM存储API可用的情况下，启用
        webSettings.setDatabaseEnabled(true);//启用或禁用数据库存储API
        //应用缓存api可用的情况下，要确保正确的设置缓存的路径，否则缓存将不起作用。
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);//启用或禁用WebView文件数据的访问
        webSettings.setSavePassword(true);//支持保存密码
        webSettings.setSupportZoom(true);//设定支持缩放
        webSettings.setBuiltInZoomControls(true);//启用内置缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//设定网页布局类型
        webSettings.setUseWideViewPort(true);//支持viewport宽度
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_icp;
    }

    @Override
    protected void initView() {
        topBar.addLeftImageButton(R.mipmap.feed_black_back, R.id.top_bar_right_image).setOnClickListener(this::onBackClick);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Available from API 21; lets the WebView draw the whole document instead of only its
            // visible part.
            WebView.enableSlowWholeDocumentDraw();
        }
        topBar.setTitle("ICP/IP地址/域名信息备案管理系统").setTextColor(Color.BLACK);
        webSettings = webView.getSettings();
        configWebSettings();
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl(App.getInstance().getString(R.string.icp_url));
    }

    @Override
    protected void handleBack() {
        // Back steps through the page history first and closes the screen only on the first page.
        super.handleBack();
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    /**
     * The top bar button uses the same history-aware path as handleBack.
     */
    private void onBackClick(View view) {
        handleBack();
    }

}
