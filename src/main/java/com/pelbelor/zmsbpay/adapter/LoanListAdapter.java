package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;

import com.pelbelor.zmsbpay.R;

import org.json.JSONArray;

/**
 * The loans of restful/loan/loans, one name a row.
 */
public class LoanListAdapter extends ContactBankListAdapter {

	public LoanListAdapter(JSONArray array, Activity activity) {
		super(array, activity, R.layout.loan_cell, "name");
	}
}
