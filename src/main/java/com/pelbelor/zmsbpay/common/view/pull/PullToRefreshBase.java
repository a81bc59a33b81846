package com.pelbelor.zmsbpay.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}
	public PullToRefreshBase(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setOnRefreshListener(OnRefreshListener listener) { }
	public abstract T getRefreshableView();
	public void onRefreshComplete() { }
}
