/*
 * Shows a titled web page in a WebView, loading the address from the about string resource with
 * the site id added as a query parameter. A custom WebViewClient opens a progress dialog when each
 * page starts and closes it when the page finishes, and keeps clicked links from loading.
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

public class HomeAboutFragment extends Fragment {
	
	private WebView webview;
	private TextView titleTxt;
	/**
	 * Shared by the two page callbacks: it is replaced at each page start and dismissed only if it
	 * is still showing when a page finishes.
	 */
	private ProgressDialog proDialog;
	private String title;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_help, container,
				false);
		
		title = "关于我们";
		url = getResources().getString(R.string.url_about);
		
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
				proDialog = ProgressDialog.show(getActivity(), "温馨提示",
						"正在努力加载中...", true, true);
				proDialog.setCanceledOnTouchOutside(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true marks the link as handled, so the WebView stays on the current
				// page.
				return true;
			}
			
		});
		webview.getSettings().setJavaScriptEnabled(true);
		// onCreateView resets url just before this runs, so the parameter is added once per view.
		url+="?siteAbout.siteId="+getResources().getString(R.string.site_id);
		webview.loadUrl(url);
	}
}
