/*
 * Shows the transfer screen: super.onCreate runs BaseActivity's setup first, then
 * transfer_activity becomes the content view, and nothing more happens here.
 */
package com.pelbelor.zmsbpay.activity.receive;

import android.os.Bundle;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class TransferActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_activity);
	}
}
