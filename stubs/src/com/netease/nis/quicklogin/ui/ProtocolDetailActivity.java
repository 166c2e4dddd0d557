/*
 * Stand-in for the one-click login SDK's (QuickLogin) protocol page: shows the page at the extra
 * "url" under the extra "title", with the SDK's sdk.ui.web clients (links and pop-up windows open
 * in this view).
 */
package com.netease.nis.quicklogin.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import sdk.ui.web.ProtocolChromeClient;
import sdk.ui.web.ProtocolWebViewClient;

public class ProtocolDetailActivity extends Activity {
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new ProtocolWebViewClient());
        webView.setWebChromeClient(new ProtocolChromeClient(this));
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        if (url != null) webView.loadUrl(url);
    }
}
