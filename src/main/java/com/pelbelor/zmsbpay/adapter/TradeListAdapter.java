/*
 * Binds each trade record map to a trade_list_cell row, copying six string keys into six text
 * views. The list is held as given, so changes to it show after notifyDataSetChanged.
 */
package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

import java.util.ArrayList;
import java.util.HashMap;

/** The trade records: remarks, amount, date, time, type and status of each. */
public class TradeListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;

	public TradeListAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
	}

	/**
	 * The list must not be null, since size is called on it directly.
	 */
	public int getCount() { return list.size(); }
	public Object getItem(int position) { return list.get(position); }
	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.trade_list_cell, parent, false);
		}
		// A key missing from this map gives null, which leaves that text view empty.
		HashMap<String, String> item = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_remarks)).setText(item.get("remarks"));
		((TextView) convertView.findViewById(R.id.txt_amount)).setText(item.get("amount"));
		((TextView) convertView.findViewById(R.id.txt_date)).setText(item.get("date"));
		((TextView) convertView.findViewById(R.id.txt_time)).setText(item.get("time"));
		((TextView) convertView.findViewById(R.id.txt_type)).setText(item.get("type"));
		((TextView) convertView.findViewById(R.id.txt_status)).setText(item.get("status"));
		return convertView;
	}
}
