package com.pelbelor.zmsbpay.activity;

import com.pelbelor.zmsbpay.activity.receive.JdPayWebActivity;

/**
 * The gateway's pay page with no card chosen yet (extra "unpayUrl"), where a new card is entered.
 */
public class BankCardAddActivity extends JdPayWebActivity {

	@Override
	protected String getPageUrl() {
		return getIntent().getStringExtra("unpayUrl");
	}
}
