package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

import org.json.JSONArray;

/**
 * The banks of restful/bank/banks, one name a row.
 */
public class ContactBankListAdapter extends BaseAdapter {
	private JSONArray array;
	private Activity activity;

	public ContactBankListAdapter(JSONArray array, Activity activity) {
		this.array = array;
		this.activity = activity;
	}

	public int getCount() {
		return array.length();
	}

	public Object getItem(int position) {
		return array.optJSONObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.contact_bank_cell, parent, false);
		}
		TextView nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
		nameTxt.setText(array.optJSONObject(position).optString("bankName"));
		return convertView;
	}
}
