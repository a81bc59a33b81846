package com.pelbelor.zmsbpay.activity;

import android.os.Bundle;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

/**
 * 提额 for the bank in extra "bankId": a titled screen; its own work is not in this code.
 */
public class CreditIncreaseActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_increase_activity);
	}
}
