/*
 * Adapts a JSONArray to list rows: each row view is inflated from cellLayout once and then reused,
 * and its txt_name gets the element's nameKey string. The public constructor fixes the bank cell
 * and "bankName"; the protected one lets subclasses pick both.
 */
package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

import org.json.JSONArray;

/**
 * The banks of restful/bank/banks, one name a row (LoanListAdapter shows its loans the same way).
 */
public class ContactBankListAdapter extends BaseAdapter {
	private JSONArray array;
	private Activity activity;
	private int cellLayout;
	private String nameKey;

	public ContactBankListAdapter(JSONArray array, Activity activity) {
		this(array, activity, R.layout.contact_bank_cell, "bankName");
	}

	/** Rows of cellLayout, whose txt_name shows each item's nameKey. */
	protected ContactBankListAdapter(JSONArray array, Activity activity, int cellLayout, String nameKey) {
		this.array = array;
		this.activity = activity;
		this.cellLayout = cellLayout;
		this.nameKey = nameKey;
	}

	public int getCount() {
		// The array is read live, so after it changes the list needs notifyDataSetChanged.
		return array.length();
	}

	public Object getItem(int position) {
		// Null when the element at position is not a JSONObject.
		return array.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(cellLayout, parent, false);
		}
		TextView nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
		// optString shows "" when the element lacks nameKey.
		nameTxt.setText(array.optJSONObject(position).optString(nameKey));
		return convertView;
	}
}
