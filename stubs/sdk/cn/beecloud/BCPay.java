/*
 * Stand-in for the payment SDK's BCPay (stubs/: the real SDK can't be had here). It is a billing
 * stand-in: no payment plugin is installed, so every request is answered unpaid, with
 * FAIL_PLUGIN_NOT_INSTALLED, on the main thread.
 */
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

public class BCPay {
	private static BCPay instance;

	public static class PayParams {
		public BCReqParams.BCChannelTypes channelType;
		public String billTitle;
		public Integer billTotalFee;
		public String billNum;
	}

	public static synchronized BCPay getInstance(Context context) {
		if (instance == null) {
			instance = new BCPay();
		}
		return instance;
	}

	public void reqPaymentAsync(PayParams params, final BCCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.done(new BCPayResult(BCPayResult.RESULT_FAIL, BCPayResult.FAIL_PLUGIN_NOT_INSTALLED));
			}
		});
	}
}
