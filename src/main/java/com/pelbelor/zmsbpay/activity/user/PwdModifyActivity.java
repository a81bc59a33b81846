/*
 * Shows the pwd_modify_activity layout: super.onCreate runs BaseActivity's setup first, then that
 * layout becomes the content view, with no other work here.
 */
package com.pelbelor.zmsbpay.activity.user;

import android.os.Bundle;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class PwdModifyActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_modify_activity);
	}
}
