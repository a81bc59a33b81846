/*
 * Shows short or long toasts; showDataErrorToast is the short form of showNormalToast.
 */
package com.pelbelor.zmsbpay.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showNormalToast(Context context, String msg, boolean isLong) {
		Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showDataErrorToast(Context context, String msg) {
		showNormalToast(context, msg, false);
	}
}
