package com.pelbelor.zmsbpay.common.view;

import android.content.Context;

public class SelectCardActionSheet extends NormalActionSheet {
	public SelectCardActionSheet(Context context) { super(context); }
}
