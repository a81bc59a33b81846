package com.pelbelor.zmsbpay.common.utils;

public class CommonUtils {
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	private static long lastClickTime;

	/** True for a call that comes within DOUBLE_CLICK_INTERVAL ms of the last one let through. */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < DOUBLE_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
