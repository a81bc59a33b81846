/*
 * Checks a name and ID-card number against the server. toQuery reads the two fields and, only if
 * neither is blank, calls queryIdCard, which shows progress and posts both values with the stored
 * userId and accessToken on a worker thread. On success the worker saves the photo and the
 * comparison result in fields and signals the handler. The handler hides progress and opens
 * IdCardPhotoActivity with those values as extras. Exceptions go to the inherited baseHandler as a
 * network error.
 */
package com.pelbelor.zmsbpay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.StringUtils;
import com.pelbelor.zmsbpay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IdCardQueryActivity extends BaseActivity {

	private static final int HANDLER_QUERY_SUCCESS = 100;
	private SharedPreferences preferences;
	private EditText idCardEt;
	private EditText realNameEt;
	private String idCard;
	private String realName;
	/**
	 * Filled on the worker thread with "" when a key is missing; an empty compresult makes the
	 * photo screen show the mismatch text.
	 */
	private String imgPhoto;
	private String compresult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_query_activity);
		initViews();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	private void initViews() {
		realNameEt = (EditText)findViewById(R.id.et_realName);
		idCardEt = (EditText)findViewById(R.id.et_idCard);
	}
	
	/**
	 * The name is checked first, so if both fields are blank only the name message appears.
	 */
	public void toQuery(View view) {
		realName = realNameEt.getText().toString();
		idCard = idCardEt.getText().toString();
			if(StringUtils.isBlank(realName)){
				ToastUtils.showNormalToast(activity, "姓名不能为空!", false);
			}else if(StringUtils.isBlank(idCard)){
				ToastUtils.showNormalToast(activity, "身份证号不能为空!", false);
			}else{
				queryIdCard();
			}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden for every message this handler gets, before the switch.
			hideProgress();
			switch (msg.what) {
			case HANDLER_QUERY_SUCCESS:
				Intent intent = new Intent(activity,IdCardPhotoActivity.class);
				intent.putExtra("imgStr", imgPhoto);
				intent.putExtra("compresult", compresult);
				startActivity(intent);
			}
		}
	};
	
	private void queryIdCard(){
		// Progress is shown on the calling thread before the worker starts; it is cleared when the
		// handler receives a message.
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("realName", realName);
					params.put("idCard", idCard);
					HashMap<String, Object> resultMap = HttpUtils.post("/restful/identity/query_idcard",params,activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnData = rootJson
								.getJSONObject("returnValue"); 
						// optString with a "" fallback means a reply that has returnValue but
						// lacks these keys still opens the photo screen.
						imgPhoto = returnData.optString("photo", "");
						compresult = returnData.optString("compresult", "");
						handler.sendEmptyMessage(HANDLER_QUERY_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, including a missing returnValue, is reported with the
					// inherited network-error code.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
