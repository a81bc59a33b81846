package com.pelbelor.zmsbpay.activity.receive;

import com.pelbelor.zmsbpay.activity.WebActivity;

/**
 * The pay gateway's page (extra "url") in a web view.
 */
public class JdPayWebActivity extends WebActivity {

	@Override
	protected String getPageTitle() {
		return "收款";
	}
}
