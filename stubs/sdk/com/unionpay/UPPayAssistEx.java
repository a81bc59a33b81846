/*
 * Stand-in for the UnionPay plugin helper (stubs/: the real plugin can't be had here). There is
 * no plugin to install, so installing does nothing.
 */
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
	public static void installUPPayPlugin(Context context) {
	}
}
