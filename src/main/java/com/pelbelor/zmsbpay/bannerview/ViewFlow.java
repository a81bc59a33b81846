package com.pelbelor.zmsbpay.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * A banner: shows the adapter's view for the current position as its only child and, once its
 * timer is started, moves on to the next position every time span, telling the indicator.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter adapter;
	private int position;
	/** The number of real images, which the indicator shows as dots. */
	private int sideBuffer;
	private CircleFlowIndicator indicator;
	private long timeSpan = 3000;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable flow = new Runnable() {
		@Override
		public void run() {
			// stops once the banner has left the screen
			if (getWindowToken() != null) {
				setSelection(position + 1);
				handler.postDelayed(this, timeSpan);
			}
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Adapter getAdapter() {
		return adapter;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	public View getSelectedView() {
		return getChildAt(0);
	}

	/** Shows the adapter's view for position (nothing when the adapter has no such position). */
	public void setSelection(int position) {
		this.position = position;
		removeAllViewsInLayout();
		if (adapter != null && position < adapter.getCount()) {
			View child = adapter.getView(position, null, this);
			addViewInLayout(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		if (indicator != null) {
			indicator.setCurrent(sideBuffer, position);
		}
		requestLayout();
		invalidate();
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setCurrent(sideBuffer, position);
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	public void startAutoFlowTimer() {
		handler.removeCallbacks(flow);
		handler.postDelayed(flow, timeSpan);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getChildAt(0);
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		if (child != null) {
			child.layout(0, 0, right - left, bottom - top);
		}
	}
}
