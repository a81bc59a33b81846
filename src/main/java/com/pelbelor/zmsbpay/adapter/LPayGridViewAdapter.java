/*
 * Fills the home grid from two parallel arrays, one cell per entry in names, with icon resource
 * imgs[i] above text names[i].
 */
package com.pelbelor.zmsbpay.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

/**
 * The home grid: cell i shows imgs[i] above names[i].
 */
public class LPayGridViewAdapter extends BaseAdapter {
	private String[] names;
	/**
	 * Must be at least as long as names, since names alone sets the count.
	 */
	private Integer[] imgs;
	private Activity activity;

	public LPayGridViewAdapter(String[] names, Integer[] imgs, Activity activity) {
		this.names = names;
		this.imgs = imgs;
		this.activity = activity;
	}

	public int getCount() {
		return names.length;
	}

	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only for a new cell; a recycled convertView keeps its layout and just gets
			// new icon and text.
			convertView = activity.getLayoutInflater().inflate(R.layout.main_gd_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.img_icon)).setImageResource(imgs[position]);
		((TextView) convertView.findViewById(R.id.txt_name)).setText(names[position]);
		return convertView;
	}
}
