/*
 * Lets the user register a credit card by entering a card number and holder name and picking the
 * issuing bank from a list fetched from the server. onCreate reads the access token and user id
 * from default shared preferences, binds the views and starts a background bank-list request.
 * toChangeBank opens an action sheet over that list, and the selection listener stores the chosen
 * bank's id. toConfirm checks the three inputs and starts a registration request on another
 * thread. Both worker threads report back through the handler, which hides the progress indicator
 * and closes the screen after a successful registration.
 */
package com.pelbelor.zmsbpay.activity.receive.creditrepayment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.common.utils.CommonUtils;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.StringUtils;
import com.pelbelor.zmsbpay.common.utils.ToastUtils;
import com.pelbelor.zmsbpay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditAddActivity extends BaseActivity {

	private static final String TAG = "CreditAddActivity";
	private static final int TYPE_ACTION_SHEET_BANK = 1;

	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;

	private String accessToken;
	private String userId;

	private NormalActionSheet normalSheet;

	private EditText cardEt;
	private TextView bankTxt;
	private EditText nameEt;

	/**
	 * Filled by the bank-list thread with one map per bank holding "id" and "name"; the action
	 * sheet and the selection listener both index into it by the same position.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	private String cardNum;
	/**
	 * Set only when a bank is picked in the sheet, so a blank value in toConfirm means no bank has
	 * been chosen yet.
	 */
	private String bankId;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_add_activity);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");

		initView();
		toLoadBankData();
	}

	private void initView() {
		cardEt = (EditText) findViewById(R.id.et_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		nameEt = (EditText) findViewById(R.id.et_name);
		
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
	}

	public void toChangeBank(View view) {
		if (!CommonUtils.isFastDoubleClick()) {	
			// The clicked view replaces bankTxt, so the selection listener writes the bank name
			// onto the button that opened the sheet.
			bankTxt = (TextView) view;

			normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
		}
	}

	/**
	 * Checks card number, then bank, then name, and stops with a toast at the first blank one; the
	 * values are kept in fields because the registration thread reads them after this method has
	 * returned.
	 */
	public void toConfirm(View view) {
		cardNum = cardEt.getText().toString();
		if(StringUtils.isBlank(cardNum)){
			ToastUtils.showDataErrorToast(this, "请先填写卡号!");
			return;
		}
		if(StringUtils.isBlank(bankId)){
			ToastUtils.showDataErrorToast(this, "请先选择银行!");
			return;
		}
		name = nameEt.getText().toString();
		if(StringUtils.isBlank(name)){
			ToastUtils.showDataErrorToast(this, "请先填写姓名!");
			return;
		}
		toRegist();
	}
	
	//访问网络
	Handler handler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg) {
	    	// The handler is built while the activity is constructed on the main thread, so
	    	// messages from both worker threads are handled there and every reply clears the
	    	// progress shown before its request; for CONN_LOAD_SUCCESS nothing more happens
	    	// because the bank list is already stored in bankList.
	    	hideProgress();
	    	
	        switch (msg.what) {
	        case CONN_SUCCESS:
	        	finish();
	            break;
	        case CONN_NET_ERROR:
	        	Toast.makeText(CreditAddActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_DATA_ERROR:
	        	Toast.makeText(CreditAddActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	            break;
	        default:
	            break;                  
	        }
	    }
	};
	//结果项目选中监听类
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int type, int pos) {
			switch (type) {
			case TYPE_ACTION_SHEET_BANK:
				//讲item项的值显示到实际信用卡所属行按钮上 
				HashMap<String, String> itemMap = bankList.get(pos);
				// pos indexes bankList in the order the server returned the banks; the name goes
				// onto the button and the id is kept for the registration request.
				bankTxt.setText(itemMap.get("name"));
				//获得行ID
				bankId = itemMap.get("id");
				break;

			default:
				break;
			}
		}
	}
	
	private void toLoadBankData(){
		showProgress();
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/banks", params, CreditAddActivity.this);
					if (CreditAddActivity.this.isSuccessResponse(resultMap)) {
						JSONObject jsonObj = (JSONObject) resultMap.get("json");
						JSONArray bankJSONArray = jsonObj.getJSONArray("returnValue");
						
						bankList = new ArrayList<HashMap<String,String>>();
						
						int bankLen = bankJSONArray.length();
						for(int i = 0; i < bankLen; i++){
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							
							HashMap<String, String> map = new HashMap<String, String>();
							// optString yields an empty string when a key is missing, so a bank
							// without bankId or bankName still gets an entry with empty values.
							map.put("id", bankObj.optString("bankId"));
							map.put("name", bankObj.optString("bankName"));
							
							bankList.add(map);
						}
						
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, whether from the request or from reading returnValue as an
					// array, ends in the data-error toast on the main thread.
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			};
		} .start();
	}
	
	private void toRegist(){
		showProgress();
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					params.put("cardNumber", cardNum);//信用卡号
					params.put("bankId", bankId);//所属银行卡ID
					params.put("name", name);//卡主姓名
					// On a success response the handler closes this screen; the card number, bank
					// id and name sent here are the ones checked in toConfirm.
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/register", params, CreditAddActivity.this);
					if (CreditAddActivity.this.isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			};
		} .start();
	}
}
