package com.pelbelor.zmsbpay.common.view;

import android.content.Context;

import com.pelbelor.zmsbpay.R;

/** The action sheet that lists the merchant's bank cards. */
public class SelectCardActionSheet extends NormalActionSheet {

	public SelectCardActionSheet(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.card_action_sheet_normal;
	}
}
