package com.pelbelor.zmsbpay.activity.receive;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.activity.receive.creditrepayment.CreditAddActivity;

/**
 * 信用卡还款: its title and the button that adds a credit card.
 */
public class CreditRepaymentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_repayment_activity);
	}

	/** The add-card button (android:onClick). */
	public void toAddCard(View view) {
		startActivity(new Intent(activity, CreditAddActivity.class));
	}
}
