package com.pelbelor.zmsbpay.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The banner's dots: one per real image, the current one (position % count) in another colour.
 */
public class CircleFlowIndicator extends View {
	private int count;
	private int position;
	private Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inactivePaint.setColor(Color.WHITE);
		activePaint.setColor(0xFFF5A623);
	}

	/** Called by ViewFlow with the number of images and the position it shows. */
	void setCurrent(int count, int position) {
		this.count = count;
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = 4 * getResources().getDisplayMetrics().density;
		float gap = 4 * radius;
		float x = (getWidth() - (count - 1) * gap) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x + i * gap, y, radius, i == position % count ? activePaint : inactivePaint);
		}
	}
}
