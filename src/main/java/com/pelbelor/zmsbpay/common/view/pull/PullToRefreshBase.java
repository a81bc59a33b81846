package com.pelbelor.zmsbpay.common.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;

/**
 * A header above a refreshable view. Dragging down from the view's top reveals the header (held
 * hidden by a negative top padding); a release past the header's height starts refreshing and calls
 * onRefresh() until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final View header;
	private final TextView headerText;
	private final View headerProgress;
	private final int headerHeight;
	private final int touchSlop;
	private final T refreshableView;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY;
	private int offset;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerProgress = header.findViewById(R.id.pull_to_refresh_progress);
		headerHeight = header.getLayoutParams().height;
		addView(header);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOffset(0);
	}

	/** The view that scrolls below the header; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context);

	/** True when the refreshable view shows its top, so that a downward drag pulls the header. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Ends the refreshing state: the header is hidden again. */
	public void onRefreshComplete() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		setOffset(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return !refreshing && ev.getY() - startY > touchSlop && isReadyForPull();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return isReadyForPull();
		case MotionEvent.ACTION_MOVE:
			setOffset((int) Math.max(0, (ev.getY() - startY) / 2));
			headerText.setText(offset >= headerHeight ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_pull_label);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (ev.getAction() == MotionEvent.ACTION_UP && offset >= headerHeight) {
				refreshing = true;
				headerText.setText(R.string.pull_to_refresh_refreshing_label);
				headerProgress.setVisibility(View.VISIBLE);
				setOffset(headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else {
				setOffset(0);
			}
			return true;
		}
		return false;
	}

	/** Shows offset pixels of the header (0 hides it). */
	private void setOffset(int offset) {
		this.offset = offset;
		setPadding(0, offset - headerHeight, 0, 0);
	}
}
