/*
 * Loads a bank list from the bank endpoint on a worker thread and shows it in a ListView through
 * ContactBankListAdapter. Tapping a row opens CreditIncreaseActivity with that row's bankId. The
 * array field links the two: the adapter is built from it, and the click listener uses the row
 * position as an index into it.
 */
package com.pelbelor.zmsbpay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.adapter.ContactBankListAdapter;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增加信用卡
 *
 */
public class IncreaseBankActivity extends BaseActivity {

	/**
	 * Null until a successful load. Rows only exist once the adapter is set, and that happens
	 * after this field is assigned, so clicks always see a loaded array.
	 */
	private JSONArray array;
	private ListView list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.increase_bank_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					// The position matches the index because the adapter is built from this same
					// array; an entry that is not an object throws and is only logged.
					JSONObject item = array.getJSONObject(position);
					// Returns "" if the entry has no bankId, and that empty value is still passed
					// on.
					String bankId = item.optString("bankId");
					Intent intent = new Intent(activity,CreditIncreaseActivity.class);
					intent.putExtra("bankId", bankId);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The only code this screen's handler acts on.
	 */
	private static final int HTTP_CONN_SUCCESS = 0x01;
	
	/**
	 * 访问网络,加载数据
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("/restful/bank/banks",params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// getJSONArray throws if returnValue is missing or not an array; the catch
						// reports that as a network error.
						array= rootJson.getJSONArray("returnValue");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden first, whatever the message code.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				// A new adapter is set each time the load succeeds; it wraps the array just
				// received.
				list.setAdapter(new ContactBankListAdapter(array,activity));
				break;
			}
		}
	};
}
