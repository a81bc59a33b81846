/*
 * Loads a page into a JavaScript-enabled web view under a title bar. Subclasses change the page or
 * title only by overriding getPageTitle and getPageUrl, which onCreate reads once.
 */
package com.pelbelor.zmsbpay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

/**
 * Shows a web page under its title: extras "title" and "url".
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		TextView titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(getPageTitle());
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Links open inside this web view.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getPageUrl());
	}

	/**
	 * Here the "title" extra, which is null when the caller sent none.
	 */
	protected String getPageTitle() {
		return getIntent().getStringExtra("title");
	}

	protected String getPageUrl() {
		return getIntent().getStringExtra("url");
	}
}
