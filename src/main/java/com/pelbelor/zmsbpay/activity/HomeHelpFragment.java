/*
 * Shows a titled WebView that turns on JavaScript, loads a fixed http address and follows clicked
 * links inside itself. Its WebViewClient opens a progress dialog as a page starts and closes it
 * when the page finishes, so links followed in place bring up the dialog too.
 */
package com.pelbelor.zmsbpay.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

public class HomeHelpFragment extends Fragment {
	
	private WebView webview;
	private TextView titleTxt;
	/**
	 * Replaced at every page start; onPageFinished dismisses it if it is still showing.
	 */
	private ProgressDialog proDialog;
	private String title;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_help, container,
				false);
		
		title = "云商城";
		url = getResources().getString(R.string.url_help);
		
		initViews(view);
		
		return view;
	}
	
	private void initViews(View view){
		titleTxt = (TextView) view.findViewById(R.id.txt_title);
		titleTxt.setText(title);
		
		webview = (WebView) view.findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (proDialog != null && proDialog.isShowing()) {
					proDialog.dismiss();
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Because cancelable is true, Back can close the dialog, while the next line makes
				// touches outside it do nothing.
				proDialog = ProgressDialog.show(getActivity(), "温馨提示",
						"正在努力加载中...", true, true);
				proDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView itself load the clicked link.
				return false;
			}
			
		});
		webview.getSettings().setJavaScriptEnabled(true);
		url = "http://m.jd.com";
		webview.loadUrl(url);
	}
	

}
