/*
 * Stand-in for the NFC pay plugin (stubs/: the plugin and its card reader can't be had here). It
 * hands the order to the plugin's screen by startActivityForResult with reqCod; with no plugin on
 * the device, an answer comes back only when a run supplies one.
 */
package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;

public class WepayPlugin {
	public static final int reqCod = 0x5701;
	public static final int cardNoCod = 0x5702;
	public static final String ACTION_PAY = "com.wepayplugin.nfcstd.PAY";

	private static WepayPlugin instance;

	public static synchronized WepayPlugin getInstance() {
		if (instance == null) {
			instance = new WepayPlugin();
		}
		return instance;
	}

	/** Starts the plugin's pay screen with the order JSON; isPay false asks for a balance query. */
	public void genWepayPayRequestJar(Activity activity, String orderJson, boolean isPay) {
		Intent intent = new Intent(ACTION_PAY);
		intent.putExtra("data", orderJson);
		intent.putExtra("isPay", isPay);
		activity.startActivityForResult(intent, reqCod);
	}
}
