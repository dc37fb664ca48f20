/*
 * WebView with a horizontal progress bar along the top, driven by its own WebChromeClient. The
 * setWebChromeClient override swaps a plain WebChromeClient for the built-in one. Any subclass
 * replaces it and hides the bar, which then stops updating.
 */
package com.qualador.yyxcemf.adde.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带加载进度条的 WebView
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

    private final ProgressBar progressBar;
    private final WebChromeClient progressClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar shows while loading and hides once progress reaches 100.
            progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            super.onProgressChanged(view, newProgress);
        }
    };

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // Three dp in pixels, rounded: at density 2.75 that is 8.25, which rounds to 8 px.
        int height = Math.round(3 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
        setWebChromeClient(progressClient);
    }

    /**
     * 传入普通的 WebChromeClient 时保留自带的（它也是普通的 WebChromeClient，只多了进度条）
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The built-in client is an anonymous subclass, so the constructor's own call takes the
        // else branch. That first hides the bar, and the next progress update shows it again.
        if (client == null || client.getClass() == WebChromeClient.class) {
            super.setWebChromeClient(progressClient);
        } else {
            progressBar.setVisibility(GONE);
            super.setWebChromeClient(client);
        }
    }
}
