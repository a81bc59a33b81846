package com.pelbelor.zmsbpay.common.view.pull;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.pelbelor.zmsbpay.R;

/** The "load more" row at the foot of a list. */
public class FooterView extends LinearLayout {
	public FooterView(Context context) {
		super(context);
		inflate(context, R.layout.pull_footview_listview, this);
	}

	public void setOnFooterViewClickListener(View.OnClickListener listener) {
		setOnClickListener(listener);
	}
}
