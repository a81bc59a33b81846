package com.pelbelor.zmsbpay.common.view.pull;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class FooterView extends LinearLayout {
	public FooterView(Context context) { super(context); }
	public void setOnFooterViewClickListener(View.OnClickListener listener) { }
}
