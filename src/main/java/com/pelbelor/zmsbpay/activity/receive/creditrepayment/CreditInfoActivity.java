/*
 * Shows an auto-scrolling advertisement banner above a list of banks whose cards can be applied
 * for, each opening its application page in a WebActivity. The banner's image and link URLs are
 * read from default shared preferences when the views are set up, while loadData fetches the bank
 * list on a worker thread. The handler, running on the main thread, builds the list adapter once
 * it receives CONN_LOAD_SUCCESS, or shows a toast on failure. toBanka1 and toBanka2 are click
 * callbacks that map a list row to the left or right bank of that row.
 */
package com.pelbelor.zmsbpay.activity.receive.creditrepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.WebActivity;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;
import com.pelbelor.zmsbpay.adapter.CreditInfoListAdapter;
import com.pelbelor.zmsbpay.adbanner.ImagePagerAdapter;
import com.pelbelor.zmsbpay.bannerview.CircleFlowIndicator;
import com.pelbelor.zmsbpay.bannerview.ViewFlow;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditInfoActivity extends BaseActivity {
	
	private static final String TAG = "CreditInfoActivity";
	
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;

	private String accessToken;
	private String userId;
	
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	ArrayList<String> linkUrlArray = new ArrayList<String>();
	ArrayList<String> titleList = new ArrayList<String>();
	
	private ListView list;
	private CreditInfoListAdapter bankAdapter;
	
	/**
	 * Null until loadData succeeds; each entry holds bankId, bankName, remarks, logo and applyUrl,
	 * and the click callbacks read it two entries per row.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_info_activity);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		
		initViews();
		loadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		
		imageUrlList = new ArrayList<String>();
		linkUrlArray = new ArrayList<String>();
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Banner entries are stored as a count plus numbered keys ADVERT_IMGS_i and ADVERT_URLS_i;
		// with no count saved the loop runs zero times and the banner gets empty lists.
		int imgCount = preferences.getInt("ADVERT_IMGS_COUNT", 0);
		for (int i = 0; i < imgCount; i++) {
			imageUrlList.add(preferences.getString("ADVERT_IMGS_" + i, ""));
			linkUrlArray.add(preferences.getString("ADVERT_URLS_" + i, ""));
		}
		
		initBanner(imageUrlList);
	}
	
	public void toBanka1(View view){
		int pos = (Integer) view.getTag();
		// The view's tag is read as an Integer row index and doubled, so each row pairs two banks:
		// row 3 opens entry 6 here and entry 7 in toBanka2.
		HashMap<String, String> bankMap = bankList.get(pos * 2);
		
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(CreditInfoActivity.this, WebActivity.class);
		// The page title is the bank name followed by a fixed suffix, and the page address is the
		// bank's applyUrl.
		intent.putExtra("title", bankMap.get("bankName") + "(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}
	
	public void toBanka2(View view){
		int pos = (Integer) view.getTag();
		// The right-hand bank of row pos sits at the odd index pos * 2 + 1; row 0 gives entry 1.
		HashMap<String, String> bankMap = bankList.get(pos * 2 + 1);
		
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(CreditInfoActivity.this, WebActivity.class);
		intent.putExtra("title", bankMap.get("bankName") + "(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}

	//访问网络
	Handler handler = new Handler(){
	    @Override  
	    public void handleMessage(Message msg) {
	    	// Every message clears the progress indicator shown by loadData before its case is
	    	// handled.
	    	hideProgress();
	    	
	        switch (msg.what) {
	        case CONN_SUCCESS:
	        	finish();
	            break;
	        case CONN_NET_ERROR:
	        	Toast.makeText(CreditInfoActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_DATA_ERROR:
	        	Toast.makeText(CreditInfoActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_LOAD_SUCCESS:
	        	// The adapter is built only here, once bankList exists, and on the main thread
	        	// because a ListView may only be changed from that thread.
	        	bankAdapter = new CreditInfoListAdapter(CreditInfoActivity.this, bankList);
	    		list.setAdapter(bankAdapter);
	            break;
	        default:
	            break;                  
	        }
	    }
	};
	
	private void loadData(){
		showProgress();
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/applyBanks", params, CreditInfoActivity.this);
					if (CreditInfoActivity.this.isSuccessResponse(resultMap)) {
						JSONObject jsonObj = (JSONObject) resultMap.get("json");
						// Here the banks array sits inside a returnValue object, unlike the bank
						// list on the add-card screen, where returnValue is itself the array.
						JSONObject returnObj = jsonObj.getJSONObject("returnValue");
						JSONArray bankJSONArray = returnObj.getJSONArray("banks");
						
						bankList = new ArrayList<HashMap<String,String>>();
						
						int bankLen = bankJSONArray.length();
						for(int i = 0; i < bankLen; i++){
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("bankId", bankObj.optString("bankId"));
							map.put("bankName", bankObj.optString("bankName"));
							map.put("remarks", bankObj.optString("remarks"));
							// The logo value is appended to HttpUtils.getServerUrl(), so a missing
							// logo leaves just the server URL.
							map.put("logo", HttpUtils.getServerUrl() + bankObj.optString("logo"));
							map.put("applyUrl", bankObj.optString("applyUrl"));
							
							bankList.add(map);
						}
						
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					} 
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// Any exception, from the request or from a missing returnValue or banks key,
					// ends in the data-error toast.
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			};
		} .start();
	}
	
	/**
	 * 初始化广告栏
	 * @param imgList
	 */
	private void initBanner(ArrayList<String> imgList) {
		// The image and link lists are passed together so each banner image keeps its link by
		// index, and infinite looping lets the flow wrap past the last image.
		mViewFlow.setAdapter(new ImagePagerAdapter(activity, imgList, linkUrlArray, titleList)
			.setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(imgList.size()); // 实际图片张数
	
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(4500);
		// The start is a large multiple of the image count, e.g. 3000 for 3 images, so it lies
		// deep inside the looping adapter instead of at its first position.
		mViewFlow.setSelection(imgList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
    
}
