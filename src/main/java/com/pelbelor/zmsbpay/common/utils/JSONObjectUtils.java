package com.pelbelor.zmsbpay.common.utils;

import org.json.JSONObject;

public class JSONObjectUtils {

	/** The value under key as a string, or fallback when there is no object or no such key. */
	public static String optString(JSONObject json, String key, String fallback) {
		if (json == null) {
			return fallback;
		}
		return json.optString(key, fallback);
	}
}
