package com.pelbelor.zmsbpay.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts form-encoded requests to the app's backend and parses its JSON answers.
 */
public class HttpUtils {
	private static final String TAG = "HttpUtils";
	/** The backend; the system property server.url points a run at another server. */
	private static final String SERVER_URL = "http://app-server.example/";
	private static final int TIMEOUT = 15000;

	public static String getServerUrl() {
		String url = System.getProperty("server.url", SERVER_URL);
		return url.endsWith("/") ? url : url + "/";
	}

	/**
	 * POSTs the params (null values left out) to the server url joined with path. The answer's
	 * parsed body is put under "json"; without an answer the map holds no "json".
	 */
	public static HashMap<String, Object> post(String path, HashMap<String, Object> params, Context context) {
		HashMap<String, Object> resultMap = new HashMap<String, Object>();
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			URL url = new URL(getServerUrl() + (path.startsWith("/") ? path.substring(1) : path));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			resultMap.put("code", code);
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bytes.write(buf, 0, n);
				}
				in.close();
				resultMap.put("json", new JSONObject(bytes.toString("UTF-8")));
			}
		} catch (Exception e) {
			Log.e(TAG, path + ": " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resultMap;
	}

	/** True when there was no usable answer: no map, or no parsed "json" in it. */
	public static boolean isNotConnectSuccess(HashMap<String, Object> resultMap) {
		return resultMap == null || !(resultMap.get("json") instanceof JSONObject);
	}
}
