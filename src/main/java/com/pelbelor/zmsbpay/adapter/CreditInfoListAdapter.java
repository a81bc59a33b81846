package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.adbanner.ImagePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Two banks a row: row pos shows banks pos*2 and pos*2+1. Each half's tag is the row position
 * (an Integer), which CreditInfoActivity.toBanka1/toBanka2 read. A null list shows no rows.
 */
public class CreditInfoListAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<HashMap<String, String>> list;

	public CreditInfoListAdapter(Activity activity, ArrayList<HashMap<String, String>> list) {
		this.activity = activity;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : (list.size() + 1) / 2;
	}

	public Object getItem(int position) {
		return list.get(position * 2);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.credit_info_cell, parent, false);
		}
		bindHalf(convertView, R.id.btn_banka1, R.id.img_icon1, R.id.img_title_1, R.id.img_sub_title_1, position, position * 2);
		bindHalf(convertView, R.id.btn_banka2, R.id.img_icon2, R.id.img_title_2, R.id.img_sub_title_2, position, position * 2 + 1);
		return convertView;
	}

	/** Shows bank index in one half, or hides the half when there is no such bank (a lone last bank). */
	private void bindHalf(View row, int halfId, int iconId, int titleId, int subTitleId, int position, int index) {
		View half = row.findViewById(halfId);
		if (index >= list.size()) {
			half.setVisibility(View.INVISIBLE);
			return;
		}
		HashMap<String, String> bank = list.get(index);
		half.setVisibility(View.VISIBLE);
		half.setTag(Integer.valueOf(position));
		((TextView) row.findViewById(titleId)).setText(bank.get("bankName"));
		((TextView) row.findViewById(subTitleId)).setText(bank.get("remarks"));
		ImagePagerAdapter.loadImage((ImageView) row.findViewById(iconId), bank.get("logo"));
	}
}
