/*
 * Builds the account page: it inflates the layout, gives each menu row a click listener that opens
 * a web page or another screen, and loads the user's name and account in the background. loadData
 * runs on a worker thread and posts the userId and accessToken kept in default SharedPreferences
 * to the user-info endpoint. isSuccessResponse decides whether the worker goes on: on failure it
 * posts an error code to the handler itself. On success the worker saves realName and account in
 * fields and signals the handler, which writes them into the text views on the main thread.
 * initViews has to run before loadData because the handler uses those text views.
 */
package com.pelbelor.zmsbpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.user.PwdModifyActivity;
import com.pelbelor.zmsbpay.activity.user.UserModifyActivity;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.JSONObjectUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的FRAGMENT
 */
public class HomeMyFragment extends Fragment {
	/**
	 * Menu rows looked up in initViews; each one gets its own listener class below.
	 */
	private LinearLayout aboutLayout;
	private LinearLayout helpLayout;
	private LinearLayout smrzLayout;

	private LinearLayout shqyLayout;

	private LinearLayout jyjlLayout;
	private LinearLayout mmczLayout;
	private LinearLayout fxLayout;
	
	/**
	 * Set by the loader thread just before it sends HTTP_CONN_SUCCESS, then read by the handler to
	 * fill the text views.
	 */
	private String account;
	private String realName;
	private Activity activity;
	private TextView accountTxt;
	private TextView realNameTxt;
	
	/**
	 * The handler acts on 0x01, 0xC8 and 0xC9 only; any other code falls through its switch and
	 * does nothing.
	 */
	private static final int HTTP_CONN_SUCCESS = 0x01;
	private static final int HANDLER_RESPONSE_DATA_ERROR = 0xC8;
	public static final int HANDLER_RESPONSE_NET_ERROR = 0xC9;
	public static final int HANDLER_CONN_REFRESH_ON_COMPLETE = 0xCA;
	public static final int HANDLER_NOT_LOGIN = 0xCB;
	public static final int HTTP_DELETE_SUCCESS = 0xCC;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.home_fragment_my, container, false);
		initViews(view);
		// Called after initViews so that the text views exist by the time the handler sets them.
		loadData();
		return view;
	}

	private void initViews(View view){
		aboutLayout = (LinearLayout) view.findViewById(R.id.lyout_about);
		helpLayout = (LinearLayout) view.findViewById(R.id.lyout_help);
		smrzLayout = (LinearLayout)view.findViewById(R.id.lyout_smrz);
		shqyLayout = (LinearLayout)view.findViewById(R.id.lyout_shqy);
		jyjlLayout = (LinearLayout)view.findViewById(R.id.lyout_jyjl);
		mmczLayout = (LinearLayout)view.findViewById(R.id.lyout_mmcz);
		fxLayout = (LinearLayout)view.findViewById(R.id.lyout_fx);
		aboutLayout.setOnClickListener(new AboutCenterOnClickListener());
		helpLayout.setOnClickListener(new HelpCenterOnClickListener());
		smrzLayout.setOnClickListener(new RealNameCenterOnClickListener());
		shqyLayout.setOnClickListener(new ShqyCenterOnClickListener());
		jyjlLayout.setOnClickListener(new TradeCenterOnClickListener());
		mmczLayout.setOnClickListener(new PwdModifyCenterOnClickListener());
		fxLayout.setOnClickListener(new FxCenterOnClickListener());
		accountTxt=(TextView) view.findViewById(R.id.txt_account);
		realNameTxt=(TextView) view.findViewById(R.id.txt_realName);
	}
	
	private void loadData(){
		// The HTTP call runs off the main thread because Android rejects network access on it;
		// results come back only through handler messages.
		new Thread(){
			public void run(){
				try {
					// Both keys default to "", so without a stored login the request still goes
					// out with empty values and the server's reply decides the outcome.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String,Object> params=new HashMap<String,Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/userInfo",params,getActivity());
					// On false, isSuccessResponse has already posted the error toast, so this
					// branch needs no else.
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// getJSONObject and getString throw if a key is missing; that lands in the
						// catch below and shows as the network-error toast.
						JSONObject returnValue = rootJson
								.getJSONObject("returnValue"); 
						realName=returnValue.getString("realName");
						account=returnValue.getString("account");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					} 
				} catch (Exception e) {
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 判断是否相应成功
	 * 
	 * @param resultMap
	 * @return
	 * @throws JSONException
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap)
			throws JSONException {
		// Returns true only if the connection worked and isSuccess reads "true" in any letter
		// case. For example, a reply with no isSuccess gets "-1001", which returns false and
		// toasts errorReason, or the default text if that is absent too.
		boolean isSuccess = false;
		if (HttpUtils.isNotConnectSuccess(resultMap)) {
			handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		} else {
			final JSONObject json = (JSONObject) resultMap.get("json");
			String isSuccessStr = JSONObjectUtils.optString(json, "isSuccess",
					"-1001");
			final String resultMsg = JSONObjectUtils.optString(json,
					"errorReason", "网络连接失败,请稍后重试!");
			if ("true".equalsIgnoreCase(isSuccessStr)) {
				isSuccess = true;
			} else {
				// The message text travels in msg.obj; the handler turns it into a String with
				// String.valueOf.
				handler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg)
						.sendToTarget();
			}
		}
		return isSuccess;
	}
	
	/**
	 * Created with no Looper argument, so it is bound to the Looper of the thread that builds the
	 * fragment.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				realNameTxt.setText(realName);
				accountTxt.setText(account);
				break;
			case HANDLER_RESPONSE_DATA_ERROR:
				// The toast takes its context from the text view rather than from the fragment.
				Toast.makeText(realNameTxt.getContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_RESPONSE_NET_ERROR:
				Toast.makeText(realNameTxt.getContext(), "网络连接失败,请稍后重试!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private class AboutCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The About, Help and Merchant Rights rows all open WebActivity, passing the page
			// title and URL as the "title" and "url" extras.
			Intent helpIntent = new Intent(getActivity(),WebActivity.class);
			helpIntent.putExtra("title", "关于我们");
			helpIntent.putExtra("url", "http://app.example/restful/cms/aboutUs");
			getActivity().startActivity(helpIntent);
		}
	}
	
	private class HelpCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent helpIntent = new Intent(getActivity(),WebActivity.class);
			helpIntent.putExtra("title", "帮助说明");
			helpIntent.putExtra("url", "http://app.example/restful/cms/help");
			getActivity().startActivity(helpIntent);
		}
	}
	
	/**
	 * 实名认证
	 * 
	 *
	 */
	private class RealNameCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			// Only "10" and "20" are blocked with a toast. Any other value, including the ""
			// default when nothing is stored, opens the edit screen.
			String authStatus = preferences.getString("authStatus", "");
			if("10".equals(authStatus)){//已实名认证
				Toast.makeText(getActivity(), "已实名认证...", Toast.LENGTH_SHORT).show();
			}else if("20".equals(authStatus)){//待审核
				Toast.makeText(getActivity(), "实名认证中...", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(getActivity(),UserModifyActivity.class);
				getActivity().startActivity(intent);
			}
		}
	}
	
	/**
	 * 交易记录
	 * 
	 *
	 */
	private class TradeCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),TradeListActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 商户权益
	 * 
	 *
	 */
	private class ShqyCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("title", "商户权益");
			intent.putExtra("url", "http://app.example/restful/cms/rights");
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 刷卡码
	 * 
	 *
	 */
	private class SkmCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),PosQRCodeActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 分享推广
	 * 
	 *
	 */
	private class FxCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),SpreadActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	private class PwdModifyCenterOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),PwdModifyActivity.class);
			getActivity().startActivity(intent);
		}
	}
}
