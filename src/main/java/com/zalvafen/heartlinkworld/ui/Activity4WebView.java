/*
 * Shows a web page whose address and title come from the starting intent's webUrl and title
 * extras.
 */
package com.zalvafen.heartlinkworld.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvafen.heartlinkworld.R;

/**
 * 网页
 */
public class Activity4WebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        actionBarTitle.setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.wv_banner);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("webUrl"));
    }
}
