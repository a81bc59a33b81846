package com.pelbelor.zmsbpay.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
	public CircleFlowIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
}
