/*
 * Shows a paged list of trade records fetched from the server for one record category at a time.
 * toLoadData posts the page number, user id, access token and transferWay to url on a background
 * thread, parses the returnValue array into curList and signals handler, which appends those rows
 * to dataList on the UI thread. Pull-to-refresh and category clicks restart from page 1, while the
 * footer view asks for the next page with the same url and transferWay.
 */
package com.pelbelor.zmsbpay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.adapter.TradeListAdapter;
import com.pelbelor.zmsbpay.common.utils.CommonUtils;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.view.pull.FooterView;
import com.pelbelor.zmsbpay.common.view.pull.PullToRefreshBase.OnRefreshListener;
import com.pelbelor.zmsbpay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录Activity
 */
public class TradeListActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS = 1;
	private PullToRefreshListView pullList;
	private ListView listView;
	private FooterView footerView;
	
	private TextView preTitleTxt;
	private View preLineView;
	/**
	 * Page to request next; advanced after a parsed response and reset to 1 by toReloadData.
	 */
	private int pageIndex=1;
	private String url;
	private TradeListAdapter adapter;
	/**
	 * Rows of the latest response only; written on the worker thread before the success message is
	 * sent, then read by handler.
	 */
	private ArrayList<HashMap<String, String>> curList=null;
	/**
	 * All rows shown so far; the adapter is built on this list instance.
	 */
	private ArrayList<HashMap<String, String>> dataList=new ArrayList<HashMap<String,String>>();
	private String transferWay; // 1:快速通道；2：中速通道；3：慢速通道；4：代付；5：实时代付；6：微信；7：支付宝；9：退款；10：充值；11：快速通道(信用卡)；8：转账


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_list_activity);
		//默认加载101
		url = "restful/record/payment";

		initViews();
		toLoadData();
		
	}
	
	private void initViews(){
		preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
		preLineView = findViewById(R.id.view_c_line);
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		
		// Not attached yet; handler adds it after a successful load and toReloadData removes it.
		footerView=new FooterView(activity);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		
		listView=pullList.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}
	
	private class ListViewOnItemClickListener implements OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
	
	private class PullToRefreshOnRefreshListener implements OnRefreshListener{
		@Override
		public void onRefresh() {
			toReloadData();
		}
	}
	
	private void toReloadData(){
		// A new list rather than clear(), so the old adapter keeps its rows until handler builds a
		// new adapter for this list.
		dataList=new ArrayList<HashMap<String,String>>();
		pageIndex=1;
		if(listView.getFooterViewsCount()!=0){
			listView.removeFooterView(footerView);
		}
		toLoadData();
	}
	
	private void toLoadMoreData(){
		toLoadData();
	}
	
	private void toLoadData(){
		showProgress();
		new Thread(){
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("transferWay", transferWay);
					HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
					if(isSuccessResponse(resultMap)){
						// getJSONArray throws if returnValue is missing or not an array, which
						// ends in the catch below.
						JSONArray curArray = ((JSONObject)resultMap.get("json")).getJSONArray("returnValue");

						curList=new ArrayList<HashMap<String,String>>();
						if(curArray!=null){
							for(int i=0;i<curArray.length();i++){
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("remarks", obj.optString("remarks", ""));
								itemMap.put("amount", obj.optString("amount", ""));
								itemMap.put("date", obj.optString("date", ""));
								itemMap.put("time", obj.optString("time", ""));
								itemMap.put("type", obj.optString("type", ""));
								itemMap.put("status", obj.optString("status", ""));
								curList.add(itemMap);
							}
							// Advanced even for an empty page, so a later footer click asks for
							// the page after it.
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					// Any failure, including JSON parsing, is reported to baseHandler as a network
					// error. handler does not run in that case.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Created while the activity is constructed, so it runs on the main thread, where the list
	 * views may be touched.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message it receives ends the pull indicator and hides the progress shown by
			// toLoadData.
			if(pullList!=null){
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				for(int i=0;i<curList.size();i++){
					HashMap<String, String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				if (listView.getFooterViewsCount()<=0) {
					listView.addFooterView(footerView);
				}
				// Equal sizes mean dataList was empty before this page. Example: after a reload, a
				// first page of 10 rows gives 10 == 10 and a new adapter; the next page of 10
				// gives 20 != 10, so the existing adapter is told to redraw.
				if(dataList.size()==curList.size()){
					adapter=new TradeListAdapter(activity,dataList);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	public void categoryClick(View view){
		// Taps that CommonUtils judges too soon after the previous one are ignored.
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
		// The tapped view must be a RelativeLayout whose first child is its title TextView; that
		// title turns yellow and the previous title goes back to the normal text color.
		TextView titleTxt = (TextView) ((RelativeLayout)view).getChildAt(0);
		titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
		preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
		preTitleTxt=titleTxt;

		// A tag matching none of the branches leaves url and transferWay as they were, and the
		// list is still reloaded.
		String tag = String.valueOf(view.getTag());

		if ("101".equals(tag)) {
			url = "restful/record/payment";
			transferWay = "1";
		} else if ("102".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "3"; // 慢速代付
		} else if ("103".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "5"; // 实时代付
		} else if ("105".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "2"; // 中速代付
		} else if ("106".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "1"; // 快速通道
		} else if ("107".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "9"; // 退款
		} else if ("108".equals(tag)) {
			url = "restful/record/withdraw";
			transferWay = "11"; // 快速通道(信用卡)
		}

		// Reloads from page 1 so rows of the previous category are not mixed with the new one.
		toReloadData();
	}

}
