/*
 * Gives every screen one lazily made progress dialog and a handler that hides it and shows error
 * toasts. isSuccessResponse checks a HttpUtils.post result and reports failures by posting to that
 * handler, so it may run on a worker thread while the toast appears on the thread that created the
 * activity. The activity field is set in onCreate and must be set before showProgress or the
 * handler runs.
 */
package com.pelbelor.zmsbpay.activity.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.JSONObjectUtils;
import com.pelbelor.zmsbpay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parent of the app's screens: the progress dialog and the answers' error toasts.
 */
public class BaseActivity extends Activity {
	/**
	 * The what codes baseHandler handles; 201 is protected so subclasses can send the network
	 * error themselves.
	 */
	private static final int HANDLER_RESPONSE_DATA_ERROR = 200;
	protected static final int HANDLER_RESPONSE_NET_ERROR = 201;

	protected Activity activity;
	/** True while the screen is resumed. */
	protected boolean isActive;
	/**
	 * Made on the first showProgress and reused afterwards, so repeated calls never stack dialogs.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	public void showProgress() {
		if (progressDialog == null) {
			// Indeterminate and closable with the back key, while the next line stops taps outside
			// from closing it.
			progressDialog = ProgressDialog.show(activity, "温馨提示", "正在努力加载中...", true, true);
			progressDialog.setCanceledOnTouchOutside(false);
		} else if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 201: network error toast; 200: the error reason in msg.obj as a toast. */
	protected Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the dialog first, even one with an unknown what.
			hideProgress();
			switch (msg.what) {
			case HANDLER_RESPONSE_NET_ERROR:
				ToastUtils.showNormalToast(activity, "网络连接失败,请稍后重试!", false);
				break;
			case HANDLER_RESPONSE_DATA_ERROR:
				ToastUtils.showNormalToast(activity, String.valueOf(msg.obj), false);
				break;
			}
		}
	};

	/**
	 * True for an answer whose isSuccess is "true"; otherwise reports the failure through
	 * baseHandler.
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
		// Example: {"isSuccess":"TRUE"} passes because the comparison ignores case; a json without
		// isSuccess gets "-1001", fails, and toasts errorReason or, if that is missing too, the
		// network text.
		boolean isSuc = false;
		if (HttpUtils.isNotConnectSuccess(resultMap)) {
			baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		} else {
			JSONObject json = (JSONObject) resultMap.get("json");
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", "-1001");
			String resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			if ("true".equalsIgnoreCase(isSuccess)) {
				isSuc = true;
			} else {
				baseHandler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		return isSuc;
	}
}
