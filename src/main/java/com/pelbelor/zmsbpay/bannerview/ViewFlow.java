package com.pelbelor.zmsbpay.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {
	public ViewFlow(Context context, AttributeSet attrs) { super(context, attrs); }
	public Adapter getAdapter() { return null; }
	public void setAdapter(Adapter adapter) { }
	public View getSelectedView() { return null; }
	public void setSelection(int position) { }
	public void setmSideBuffer(int sideBuffer) { }
	public void setFlowIndicator(CircleFlowIndicator indicator) { }
	public void setTimeSpan(long timeSpan) { }
	public void startAutoFlowTimer() { }
}
