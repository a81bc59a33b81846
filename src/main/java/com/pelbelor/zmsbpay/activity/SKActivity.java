/*
 * Runs a three-tab payment-collection screen: face-to-face collection through a chosen channel,
 * remote collection through a QR code, and a third tab whose panel is only shown and hidden here.
 * On creation, two background threads fetch the user's payment channels and bank cards, and the
 * handler preselects the first channel; the action-sheet listeners later replace pluginId or pick
 * a card. toDZDF branches on pluginId: the NFC channel fetches order fields for the Wepay plugin,
 * the two card channels build a receive URL and open the card picker, and any other channel opens
 * that URL in a web activity. Worker threads reach the UI only by sending handler messages, and
 * payment outcomes come back through onActivityResult or bcCallback.
 */
package com.pelbelor.zmsbpay.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.beecloud.BCPay;
import cn.beecloud.BeeCloud;
import cn.beecloud.async.BCCallback;
import cn.beecloud.async.BCResult;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

import com.baidu.location.LocationClient;
import com.unionpay.UPPayAssistEx;
import com.wepayplugin.nfcstd.WepayPlugin;
import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.activity.receive.JdPayWebActivity;
import com.pelbelor.zmsbpay.common.utils.CommonUtils;
import com.pelbelor.zmsbpay.common.utils.GpsUtils;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.StringUtils;
import com.pelbelor.zmsbpay.common.utils.ToastUtils;
import com.pelbelor.zmsbpay.common.view.NormalActionSheet;
import com.pelbelor.zmsbpay.common.view.SelectCardActionSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SKActivity extends BaseActivity {
	private TextView mTitle;
	private LinearLayout lyout1;
	private LinearLayout lyout2;
	private LinearLayout lyout3;
	/**
	 * Title and underline of the currently highlighted tab; categoryClick greys these out and then
	 * points them at the newly clicked tab, so they must start as the initially selected tab.
	 */
	private View preLineView;
	private TextView preTitleTxt;
	
	/**
	 * Amount inputs for the three panels; toDZDF reads the first and toSMFK reads the second, once
	 * for validation on the UI thread and again inside the worker thread.
	 */
	private EditText moneyEt1;
	private EditText moneyEt2;
	private EditText moneyEt3;
	private TextView goodsTxt1;
	private TextView goodsTxt2;
	private TextView goodsTxt3;
	/**
	 * Set by toChangeGoodsCategory to the view that opened the channel sheet, so
	 * ResultItemSelectedListener knows which label receives the chosen channel name.
	 */
	private TextView goodsTxt = null;
	
	private TextView remark1;
	private TextView remark2;
	private TextView remark3;
	private EditText mobileEt;
	private LocationClient mLocationClient;
	
	/**
	 * Base receive URL built by toDZDF for the two card channels; ResultCardItemSelectedListener
	 * appends the chosen bankCardId or hands it to the add-card screen.
	 */
	private String unpayUrl;
	//渠道
	private ArrayList<HashMap<String, String>> channelList = null;
	//当面收款 nfc
	private String nfcJson;
	/**
	 * Id of the selected collection channel; stays null until the channel load returns a non-empty
	 * list or the user picks one, and toDZDF refuses to submit while it is null.
	 */
	private String pluginId;
	//远程收款 二维码
	private String skQRCode;
	//面对面收款 百付
	private String appId;
	/**
	 * appId through billTotalFee are written by the worker thread in toBcUnionPay and read by the
	 * handler case that starts the BeeCloud payment, which runs only after that thread has sent
	 * its message.
	 */
	private String appSecret;
	private String billNo;
	private String billTitle;
	private int billTotalFee;
	//选择银行卡
	private SelectCardActionSheet cardSheet;
	/**
	 * Filled by toLoadBankCardData; stays null until that request succeeds.
	 */
	private ArrayList<HashMap<String, String>> bankCardList = null;
	private String bankCardId;
	
	private double mapLng;
	private double mapLat;
	
	private NormalActionSheet normalSheet;
	//传参数
	private final static int TYPE_ACTION_SHEET_GOODS = 1;
	//handler
	private static final int HANDLER_DXFK_CONN_SUCCESS = 101;
	/**
	 * Message codes that the handler switches on; values must stay distinct from each other.
	 */
	private static final int HANDLER_NFC_CONN_SUCCESS = 102;
	private static final int HANDLER_BCUNION_CONN_SUCCESS = 103;
	private static final int HANDLER_SMFK_CONN_SUCCESS = 100;
	private static final int HANDLER_LOAD_CHANNEL_SUCCESS = 105;	
	/**
	 * The handler has no case for this code, so the message only triggers the hideProgress call at
	 * the top of handleMessage.
	 */
	private static final int HANDLER_LOAD_CARD_SUCCESS = 106;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_activity);
		toLoadChannelData();
		toLoadBankCardData();
		initViews();
	}
	
	/**
	 * Looks up the views and wires each action sheet to its listener; activity is the context held
	 * by BaseActivity.
	 */
	private void initViews() {
		mTitle = (TextView) findViewById(R.id.txt_m_title);
		preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
		preLineView = findViewById(R.id.view_c_line);
		lyout1 = (LinearLayout) findViewById(R.id.lyout_1);
		lyout2 = (LinearLayout) findViewById(R.id.lyout_2);
		lyout3 = (LinearLayout) findViewById(R.id.lyout_3);
		
		moneyEt1 = (EditText) findViewById(R.id.txt_skje_1);
		moneyEt2 = (EditText) findViewById(R.id.txt_skje_2);
		moneyEt3 = (EditText) findViewById(R.id.txt_skje_3);
		goodsTxt1 = (TextView) findViewById(R.id.txt_spfl_1);
		goodsTxt3 = (TextView) findViewById(R.id.txt_spfl_3);
		
		remark1 = (EditText) findViewById(R.id.et_remark_1);
		remark2 = (EditText) findViewById(R.id.et_remark_2);
		remark3 = (EditText) findViewById(R.id.et_remark_3);
		
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
		
		cardSheet = new SelectCardActionSheet(activity);
		cardSheet.setResultItemSelectedListener(new ResultCardItemSelectedListener());
	}
	
	/**
	 * Tab switch: highlights the clicked tab, resets the previous one, and shows the panel whose
	 * layout matches the tag, e.g. tag "102" shows lyout2, hides lyout1 and lyout3, and sets the
	 * remote-collection title.
	 */
	public void categoryClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			RelativeLayout itemView = (RelativeLayout) view;
			TextView titleTxt = (TextView) itemView.getChildAt(0);
			View lineView = itemView.getChildAt(1);
			titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
			lineView.setVisibility(View.VISIBLE);
			
			//pre
			preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
			preLineView.setVisibility(View.GONE);
			// A view without a tag yields "null" here, which matches no branch, so the panels stay
			// as they are while the highlight still moves.
			String tag = String.valueOf(view.getTag());
			if ("101".equals(tag)) {
				lyout1.setVisibility(View.VISIBLE);
				lyout2.setVisibility(View.GONE);
				lyout3.setVisibility(View.GONE);
				mTitle.setText("当面收款");
			} else if ("102".equals(tag)) {
				lyout1.setVisibility(View.GONE);
				lyout2.setVisibility(View.VISIBLE);
				lyout3.setVisibility(View.GONE);
				mTitle.setText("远程收款");
			} else if ("103".equals(tag)) {
				lyout1.setVisibility(View.GONE);
				lyout2.setVisibility(View.GONE);
				lyout3.setVisibility(View.VISIBLE);
				mTitle.setText("短信付款");
			}
			// Remembering the clicked tab lets the next click reset exactly this title and line.
			preTitleTxt = titleTxt;
			preLineView = lineView;
		}
	}
	
	/**
	 * Shows the channel list; the sheet reports the chosen index back through
	 * ResultItemSelectedListener with the same type constant.
	 */
	public void toChangeGoodsCategory(View view) {
		goodsTxt = (TextView) view;
		normalSheet.show(view, channelList, TYPE_ACTION_SHEET_GOODS);
	}
	
	/**
	 * Shows the bank-card list; ResultCardItemSelectedListener matches on the same type constant
	 * to pick from bankCardList.
	 */
	public void toSelectCard(View view) {
		cardSheet.show(view, bankCardList, TYPE_ACTION_SHEET_GOODS);
	}

	public synchronized void toDZDF(final View view) {
		// Ignores rapid repeat taps and taps while the activity is not active; the method is
		// synchronized, so two calls on different threads cannot interleave.
		if (!CommonUtils.isFastDoubleClick() && isActive) {
			boolean gpsIsOpen = GpsUtils.isOPen(getApplicationContext());
			// With GPS off nothing is submitted; the user is sent to location settings and must
			// tap again after returning.
			if (!gpsIsOpen) {
				Toast.makeText(this, "请开启GPS导航...", Toast.LENGTH_SHORT).show(); 
				Intent intentGps = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
				startActivityForResult(intentGps,0);  
			} else {
				String amount = moneyEt1.getText().toString();
				String remark = remark1.getText().toString();
				if (StringUtils.isBlank(amount)) {
					ToastUtils.showNormalToast(activity, "金额不能为空!", false);
					return;
				} 
				if (pluginId == null) {
					ToastUtils.showNormalToast(activity, "请选择收款渠道!", false);
					return;
				}
				// NFC channel: a worker thread posts the amount, remark and pluginId, then copies
				// twelve order fields from returnValue into a new JSON object, with a missing
				// field becoming an empty string, and the handler passes that JSON to the Wepay
				// plugin.
				if (pluginId.equals("nfcpayPlugin")) {
					new Thread() {
						public void run() {
							try {
								String amount = moneyEt1.getText().toString();
								String remark = remark1.getText().toString();
								SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
								String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
								String userId = defaultPref.getString("USER_ID", "");
								HashMap<String, Object> params = new HashMap<String, Object>();
								params.put("userId", userId);
								params.put("accessToken", accessToken);
								params.put("amount", amount);
								params.put("remarks", remark);
								params.put("pluginId", pluginId);
								HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/receive-nfc", params, activity);
								if (isSuccessResponse(resultMap)) {
									JSONObject rootJson = (JSONObject)resultMap.get("json");
									rootJson = rootJson.getJSONObject("returnValue");
									JSONObject jsonm = new JSONObject();
									jsonm.put("merchantCode", rootJson.optString("merchantCode", ""));
									jsonm.put("outUserId", rootJson.optString("outUserId", ""));
									jsonm.put("nonceStr", rootJson.optString("nonceStr", ""));
									jsonm.put("outOrderId", rootJson.optString("outOrderId", ""));
									jsonm.put("orderCreateTime", rootJson.optString("orderCreateTime", ""));
									jsonm.put("totalAmount", rootJson.optString("totalAmount", ""));
									jsonm.put("lastPayTime", rootJson.optString("lastPayTime", ""));
									jsonm.put("sign", rootJson.optString("sign", ""));
									jsonm.put("payNotifyUrl", rootJson.optString("payNotifyUrl", ""));
									jsonm.put("goodsName", rootJson.optString("goodsName", ""));
									jsonm.put("goodsExplain", rootJson.optString("goodsExplain", ""));
									jsonm.put("merchantNameCode", rootJson.optString("merchantNameCode", ""));
									nfcJson = jsonm.toString();
									handler.sendEmptyMessage(HANDLER_NFC_CONN_SUCCESS);
								}
							} catch (Exception e) {
								// Any failure, including a missing returnValue, is reported
								// through the base handler rather than this activity's handler.
								baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
							}
						}
					}.start();
				} else if (pluginId.equals("bcUnionPayPlugin")) {
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					// Only the remark is URL-encoded; for userId 7, amount 12.50 and remark "a b"
					// the query ends in
					// userId=7&pluginId=bcUnionPayPlugin&amount=12.50&remark=a%20b&accessToken=
					// followed by the token.
					unpayUrl = "https://pay-gateway.example/restful/payment/receive?"+ 
							"userId="+userId+"&pluginId="+pluginId+"&amount="+amount+"&remark="+Uri.encode(remark)+"&accessToken="+accessToken;
					// The URL is completed only after a card is picked, in
					// ResultCardItemSelectedListener.
					toSelectCard(view);
				} else if (pluginId.equals("bcSecPayPlugin")) {
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					unpayUrl = "https://pay-gateway.example/restful/payment/receive?"+ 
							"userId="+userId+"&pluginId="+pluginId+"&amount="+amount+"&remark="+Uri.encode(remark)+"&accessToken="+accessToken;
					toSelectCard(view);
				}else {
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					String url = "https://pay-gateway.example/restful/payment/receive?"+ 
							"userId="+userId+"&pluginId="+pluginId+"&amount="+amount+"&remark="+Uri.encode(remark)+"&accessToken="+accessToken;
					Intent intent = new Intent(this, JdPayWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		}
	}
	
	/**
	 * Fetches the BeeCloud app credentials and bill for the face-to-face amount; the progress
	 * shown here is hidden by the handler when the success message arrives.
	 */
	public void toBcUnionPay() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					String amount = moneyEt1.getText().toString();
					String remark = remark1.getText().toString();
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("amount", amount);
					params.put("remarks", remark);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/beeCloud/unionPay", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						rootJson = rootJson.getJSONObject("returnValue");
						appId = rootJson.optString("appId", "");
						appSecret = rootJson.optString("appSecret", "");
						billNo = rootJson.optString("billNo", "");
						billTitle = rootJson.optString("billTitle", "");
						// optInt gives 0 when billTotalFee is missing or not numeric.
						billTotalFee = rootJson.optInt("billTotalFee");
						handler.sendEmptyMessage(HANDLER_BCUNION_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Remote collection: validates the second panel's amount, then asks the server for a QR code
	 * whose string the handler passes to SKQRCodeActivity as imgStr.
	 */
	public void toSMFK(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			String money = moneyEt2.getText().toString();
			if (StringUtils.isBlank(money)) {
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
				return;
			} 
			showProgress();
			new Thread() {
				public void run() {
					try {
						String money = moneyEt2.getText().toString();
						String remark = remark2.getText().toString();
						SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
						String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
						String userId = defaultPref.getString("USER_ID", "");
						HashMap<String, Object> params = new HashMap<String, Object>();
						params.put("userId", userId);
						params.put("accessToken", accessToken);
						params.put("amount", money);
						params.put("remarks", remark);
						HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/qrCode", params, activity);
						if (isSuccessResponse(resultMap)) {
							JSONObject rootJson = (JSONObject)resultMap.get("json");
							rootJson = rootJson.getJSONObject("returnValue");
							skQRCode = rootJson.optString("skQRCode", "");
							handler.sendEmptyMessage(HANDLER_SMFK_CONN_SUCCESS);
						}
					} catch (Exception e) {
						baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					}
				}
			}.start();
		}
	}
	
	/**
	 * Replaces channelList with a new list of name/pluginId maps built from returnValue; the
	 * "name" key is what the action sheet and the handler display.
	 */
	private void toLoadChannelData() {
		new Thread() {
			public void run() {
				try {
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/userChannel", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						JSONArray bankJSONArray = rootJson.getJSONArray("returnValue");
						// A new list is built on each success, so an empty returnValue array
						// yields an empty list rather than null.
						channelList = new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < bankJSONArray.length(); i++) {
							JSONObject obj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", obj.optString("pluginName", ""));
							map.put("pluginId", obj.optString("pluginId", ""));
							channelList.add(map);
						}
						handler.sendEmptyMessage(HANDLER_LOAD_CHANNEL_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Same pattern as the channel load, mapping bankName to "name" so the card sheet can display
	 * it alongside bankCardId.
	 */
	private void toLoadBankCardData() {
		new Thread() {
			public void run() {
				try {
					SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = defaultPref.getString("ACCESS_TOKEN", "");
					String userId = defaultPref.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/bankCardList", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject)resultMap.get("json");
						JSONArray bankJSONArray = rootJson.getJSONArray("returnValue");
						bankCardList = new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < bankJSONArray.length(); i++) {
							JSONObject obj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", obj.optString("bankName", ""));
							map.put("bankCardId", obj.optString("bankCardId", ""));
							bankCardList.add(map);
						}
						handler.sendEmptyMessage(HANDLER_LOAD_CARD_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Reports the BeeCloud payment outcome with a toast; on failure it acts only when the UnionPay
	 * plugin is missing, and other failures show nothing.
	 */
	BCCallback bcCallback = new BCCallback() {

		@Override
		public void done(BCResult bcResult) {
			final BCPayResult bcPayResult = (BCPayResult) bcResult;
			switch (bcPayResult.getResult()) {
			case BCPayResult.RESULT_SUCCESS:
				Toast.makeText(activity, "支付成功",
						Toast.LENGTH_SHORT).show();
				break;
			case BCPayResult.RESULT_CANCEL:
				Toast.makeText(activity, "支付已取消",
						Toast.LENGTH_SHORT).show();
				break;
			case BCPayResult.RESULT_FAIL:
				if (bcPayResult.getErrMsg().equals(
						BCPayResult.FAIL_PLUGIN_NOT_INSTALLED)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setTitle("提示");
					builder.setMessage("完成支付需要安装或者升级银联支付控件，是否安装？");
					// The negative button carries the confirm label and starts the UnionPay plugin
					// install, while the positive button carries the cancel label and only closes
					// the dialog.
					builder.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									UPPayAssistEx.installUPPayPlugin(activity);
									dialog.dismiss();
								}
							});
					builder.setPositiveButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				break;
			default:
				break;
			}
		}

	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message handled here hides the progress indicator first, even for cases that
			// never showed it.
			hideProgress();
			switch (msg.what) {
			case HANDLER_SMFK_CONN_SUCCESS:
				Intent intent = new Intent(activity, SKQRCodeActivity.class);
				intent.putExtra("imgStr", skQRCode);
				startActivity(intent);
				break;
			case HANDLER_NFC_CONN_SUCCESS:
				WepayPlugin.getInstance().genWepayPayRequestJar(SKActivity.this, nfcJson, true);
				break;
			case HANDLER_BCUNION_CONN_SUCCESS:
				// Credentials must be set before the request so that reqPaymentAsync uses the app
				// id and secret returned by the server.
				BeeCloud.setAppIdAndSecret(appId, appSecret);
				BCPay.PayParams bcPayParam = new BCPay.PayParams();
				bcPayParam.channelType  = BCReqParams.BCChannelTypes.BC_APP;
				bcPayParam.billTitle = billTitle;
				bcPayParam.billTotalFee = billTotalFee;
				bcPayParam.billNum = billNo;
				BCPay.getInstance(activity).reqPaymentAsync(bcPayParam, bcCallback);
				break;
			case HANDLER_LOAD_CHANNEL_SUCCESS:
				// An empty channel list leaves pluginId null, so toDZDF asks the user to choose a
				// channel.
				if (channelList.isEmpty()) {
					break;
				}
				// The first channel becomes the default, e.g. a list of "A" then "B" labels the
				// first panel "A" and uses A's pluginId.
				HashMap<String, String> itemMap = channelList.get(0);
				goodsTxt1.setText(itemMap.get("name"));
				pluginId = itemMap.get("pluginId");
				break;
			}
		};
	};
	
	/**
	 * pos indexes channelList, the same list passed to the sheet in toChangeGoodsCategory, so the
	 * list must not be replaced between showing the sheet and selecting.
	 */
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener{
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) {
			case TYPE_ACTION_SHEET_GOODS:
				HashMap<String, String> itemMap = channelList.get(pos);
				goodsTxt.setText(itemMap.get("name"));
				pluginId = itemMap.get("pluginId");
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Completes the card-channel flow started in toDZDF: the entry with id "addCard" opens the
	 * add-card screen and forwards unpayUrl, while any other card appends its id, e.g. unpayUrl
	 * plus "&bankCardId=15", and opens the web payment page.
	 */
	private class ResultCardItemSelectedListener implements SelectCardActionSheet.IResultItemSelectedListener{
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) {
			case TYPE_ACTION_SHEET_GOODS:
				HashMap<String, String> itemMap = bankCardList.get(pos);
				bankCardId = itemMap.get("bankCardId");
				if ("addCard".equals(bankCardId)) {
					Intent intent = new Intent(activity, BankCardAddActivity.class);
					intent.putExtra("unpayUrl", unpayUrl);
					startActivity(intent);
				} else {
					String url = unpayUrl + "&bankCardId="+bankCardId;
					Intent intent = new Intent(activity, JdPayWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == WepayPlugin.reqCod) {
			if (data != null) {
				Bundle mbundle = data.getExtras();
				int REAULT_CANCEL_CODE=24;
				int REAULT_SUCCESS_CODE=25;
				int REAULT_ERROR_CODE=26;
				// isPay false means a balance query; in that branch an unrecognised code shows no
				// toast, unlike the payment branch.
				if (mbundle.getBoolean("isPay")) {
					if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
						Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
						Log.i("Nfc-Pay:", mbundle.getString("data"));
					} else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
						Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
					} else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
						Toast.makeText(this, "支付已取消", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
					}
					
				} else {
					if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
						Toast.makeText(this, " 余额查询成功", Toast.LENGTH_SHORT).show();
						Log.i("Nfc-Query:", mbundle.getString("data"));
					} else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
						Toast.makeText(this, " 余额查询失败", Toast.LENGTH_SHORT).show();
					} else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
						Toast.makeText(this, " 余额查询已取消", Toast.LENGTH_SHORT).show();
					} 
				}
			} else {
				// A null result Intent gets a generic error toast for both request codes.
				Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == WepayPlugin.cardNoCod) {
			if (data != null) {
				Bundle mbundle = data.getExtras();
				int REAULT_CANCEL_CODE=24;
				int REAULT_SUCCESS_CODE=25;
				int REAULT_ERROR_CODE=26;
				if (mbundle.getInt("code") == REAULT_SUCCESS_CODE) {
					Toast.makeText(this, "获取卡号成功", Toast.LENGTH_SHORT).show();
					// the card number itself is not written to the log
					Log.i("Nfc-CardNo:", "card number received");
				} else if (mbundle.getInt("code") == REAULT_ERROR_CODE) {
					Toast.makeText(this, "获取卡号失败", Toast.LENGTH_SHORT).show();
				} else if (mbundle.getInt("code") == REAULT_CANCEL_CODE) {
					Toast.makeText(this, "获取卡号取消", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "出错啦", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Builds a string of len decimal digits, each drawn uniformly from 0 to 9 with
	 * java.util.Random, e.g. len 4 may give "0371" with its leading zero kept; zero or negative
	 * len returns an empty string.
	 */
	public static String getRandomNum(int len) {
		String[] arr = new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		String s = "";
		if (len > 0) {
			Random ra = new Random();
			int arrLen = arr.length;
			for (int i = 0; i < len; i++) {
				s += arr[ra.nextInt(arrLen)];
			}
		}
		return s;
	}


}
