/*
 * Hosts a payment page in a WebView, loading the URL from the "url" extra and showing a loading
 * view while each page loads. Every navigation goes through parseScheme first. A URL containing
 * the payment callback path opens Activity4MyDonation instead of loading. Web links load in place,
 * and any other scheme is handed to the system as an ACTION_VIEW intent.
 */
package com.zalvafen.heartlinkworld.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalvafen.heartlinkworld.R;

/**
 * 
 * @description: 支付界面
 */
public class Activity4PayWebView extends BaseActivity {
	private WebView mWebView;
	private View viewLoading;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_money_layout);
		actionBarTitle.setText("支付");
		url = this.getIntent().getStringExtra("url");
		showWebView();
		// Looking up the loading view after loadUrl still works, because WebViewClient callbacks
		// arrive later on the main thread, after onCreate has returned.
		viewLoading = findViewById(R.id.id_loading_web);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebView() {
		try {
			mWebView = (WebView) findViewById(R.id.id_webview_pay);
			mWebView.requestFocus();
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Starts as true, so the callback match and the non-web branch both stop the
					// WebView from loading the URL itself; only the http/https branch defers to
					// the default behaviour.
					boolean ret = true;
					if (!parseScheme(url)) {
						if (url.startsWith("http:") || url.startsWith("https:")) {
							ret = super.shouldOverrideUrlLoading(view, url);
						} else {
							// Schemes such as tel: go to whatever app handles them; if none does,
							// the exception is logged and the page stays where it is.
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return ret;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					viewLoading.setVisibility(View.GONE);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					viewLoading.setVisibility(View.VISIBLE);
				}

			});
			mWebView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back first walks the WebView history; once there is none, returning false
					// lets the activity handle Back as usual.
					if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) { // 表示按返回键
						mWebView.goBack(); // 后退

						return true;
					}
					return false;
				}
			});

			WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDefaultTextEncodingName("utf-8");
			// The bridge object is exposed to page scripts as jsObj only on API 17 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mWebView.addJavascriptInterface(getHtmlObject(), "jsObj");
			}
			mWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the URL contains the callback path, after starting
	 * Activity4MyDonation; null or any other URL returns false and leaves the decision to the
	 * caller.
	 */
	protected boolean parseScheme(String url) {
		System.out.println(url);
		if (url != null) {
			if (url.contains("/reception/payCallBack/call.do")) {
				Intent intent = new Intent();
				intent.setClass(Activity4PayWebView.this, Activity4MyDonation.class);
				startActivity(intent);
				return true;
			}
		}
		return false;
	}

	private Object getHtmlObject() {
		return new Object() {
			public String HtmlcallJava() {
				return "Html call Java";
			}

			public String HtmlcallJava2(final String param) {
				return "Html call Java : " + param;
			}

			public void JavacallHtml() {
				// Bridge methods are invoked on a background thread, so WebView calls and the
				// Toast are posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript: showFromHtml()");
						Toast.makeText(Activity4PayWebView.this, "clickBtn", Toast.LENGTH_SHORT).show();
					}
				});
			}

			public void JavacallHtml2() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl("javascript: showFromHtml2('sample-writer blog')");
						Toast.makeText(Activity4PayWebView.this, "clickBtn2", Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
	}
}
