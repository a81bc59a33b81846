package com.pelbelor.zmsbpay.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public PullToRefreshListView(Context context, AttributeSet attrs) { super(context, attrs); }
	public ListView getRefreshableView() { return null; }
}
