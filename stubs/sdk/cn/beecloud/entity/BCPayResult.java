/* Stand-in for the payment SDK's pay result (stubs/: the real SDK can't be had here). */
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

public class BCPayResult implements BCResult {
	public static final String RESULT_SUCCESS = "SUCCESS";
	public static final String RESULT_CANCEL = "CANCEL";
	public static final String RESULT_FAIL = "FAIL";
	public static final String FAIL_PLUGIN_NOT_INSTALLED = "PLUGIN_NOT_INSTALLED";

	private final String result;
	private final String errMsg;

	public BCPayResult(String result, String errMsg) {
		this.result = result;
		this.errMsg = errMsg;
	}

	public String getResult() {
		return result;
	}

	public String getErrMsg() {
		return errMsg;
	}
}
