/*
 * Screen that only shows the money_package_activity layout, with BaseActivity's setup of activity
 * and isActive underneath.
 */
package com.pelbelor.zmsbpay.activity;

import android.os.Bundle;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class MoneyPackageActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_package_activity);
	}
}
