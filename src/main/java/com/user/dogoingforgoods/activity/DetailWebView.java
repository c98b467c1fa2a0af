/*
 * Shows one web page inside the app's own titled screen, taking both the title and the address
 * from the launching intent, and lets the back key walk the page history before it closes the
 * screen.
 */
package com.user.dogoingforgoods.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.user.dogoingforgoods.R;

/**
 * 详情web页：加载 "detail_url"，标题为 "title"
 */
public class DetailWebView extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseInit(R.layout.activity_webview, getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		// Pages that need script or DOM storage get both.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// 页面内的链接仍在本页打开，返回键才能回退
		webView.setWebViewClient(new WebViewClient());
		// TRANSPORT_REQUEIR 以空格结尾
		webView.loadUrl(getIntent().getStringExtra("detail_url").trim());
	}

	@Override
	public void onBackPressed() {
		// Back steps through pages visited inside the view first; only when that history is empty
		// does the screen itself close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
