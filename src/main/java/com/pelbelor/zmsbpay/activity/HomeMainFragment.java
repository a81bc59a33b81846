/*
 * Builds the home screen: a grid of twelve service tiles, three image shortcuts and an
 * advertisement banner filled from the server. onCreateView wires the views, then loadData posts
 * the saved user id and token on a worker thread. It copies the returned image and link addresses
 * into the paired lists and into preferences, then sends SHOW_AD_IMAGES to the handler, which runs
 * initBanner on the handler's thread. Tile clicks go through itemClick, which reads the saved auth
 * status and hotline to choose what to open.
 */
package com.pelbelor.zmsbpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.receive.CreditRepaymentActivity;
import com.pelbelor.zmsbpay.activity.receive.TransferActivity;
import com.pelbelor.zmsbpay.activity.receive.creditrepayment.CreditInfoActivity;
import com.pelbelor.zmsbpay.adapter.LPayGridViewAdapter;
import com.pelbelor.zmsbpay.adbanner.ImagePagerAdapter;
import com.pelbelor.zmsbpay.bannerview.CircleFlowIndicator;
import com.pelbelor.zmsbpay.bannerview.ViewFlow;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;
import com.pelbelor.zmsbpay.common.utils.JSONObjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class HomeMainFragment extends Fragment {
	private static final String TAG = "HomeMainFragment";
	
	private GridView grid;
	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	/**
	 * imageUrlList and linkUrlArray are paired by index, so entry i of each belongs to the same
	 * banner slide. The worker thread fills them, and initBanner reads them only after the message
	 * arrives.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	ArrayList<String> linkUrlArray=new ArrayList<String>();
	ArrayList<String> titleList=new ArrayList<String>();
	/**
	 * The handler acts only on SHOW_AD_IMAGES; the error codes this class sends fall to its
	 * default branch.
	 */
	private static final int SHOW_AD_IMAGES = 1;
	private static final int HANDLER_RESPONSE_DATA_ERROR = 200;
	public static final int HANDLER_RESPONSE_NET_ERROR = 201;
	public static final int HANDLER_CONN_REFRESH_ON_COMPLETE = 202;
	public static final int HANDLER_NOT_LOGIN = 203;
	public static final int HTTP_DELETE_SUCCESS = 204;
	
	private ImageView smskImageView,ymskImageView,kjskImageView;
	
	/**
	 * NAME_ARRAY and IMG_ARRAY are parallel, with twelve entries each, and a tile's index is the
	 * case number used in itemClick.
	 */
	private static final String[] NAME_ARRAY = new String[] { "余额•提现", "账本",
			"客服中心","分享返润","转账","还款", 
			"办信用卡", "提额", "贷款","银行服务", 
			"征信助手", "证件查询"};
	private static final Integer[] IMG_ARRAY = new Integer[] {
			R.drawable.home_qianbao_nor, R.drawable.home_jyjl_nor,
			R.drawable.home_kfzx_nor,R.drawable.home_zhuanqian_nor, 
			R.drawable.home_zhuanzhang_nor,R.drawable.home_xinyongqiahuankuan_nor,
			R.drawable.home_xyksq_nor, R.drawable.home_tie_nor,
			R.drawable.home_daikuan_nor,R.drawable.home_yinhang_nor, 
			R.drawable.home_zhenxin_nor,R.drawable.home_shenfengzheng_nor };
	
	 /**
	  * Created with no Looper argument, so it runs messages on the thread that constructs the
	  * fragment.
	  */
	 Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_AD_IMAGES:
				initBanner(imageUrlList);
				break;
			default:
				break;
			}
		 }
	 };
    
    @Override
    public void onResume() {
    	super.onResume();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.main, container, false);
    	
    	// 初始化Views
    	initViews(view,getActivity());
    	// These must be set before loadData starts, because the SHOW_AD_IMAGES message leads to
    	// initBanner, which uses both views.
    	mViewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
    	mFlowIndicator = (CircleFlowIndicator) view
    			.findViewById(R.id.viewflowindic);

    	// 添加事件
    	smskImageView=(ImageView) view.findViewById(R.id.img_smsk);
    	ymskImageView=(ImageView) view.findViewById(R.id.img_ymsk);
    	kjskImageView=(ImageView) view.findViewById(R.id.img_kjsk);
    	smskImageView.setOnClickListener(new SmskOnClickListener());
    	ymskImageView.setOnClickListener(new YmskOnClickListener());
    	kjskImageView.setOnClickListener(new KjskOnClickListener());
    	
    	// 加载数据
    		loadData();
    	
    	return view;
    }
    
    /**
     * Each of the three shortcut listeners starts one activity through an explicit intent from the
     * host activity.
     */
    private class SmskOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SmsKActivity.class);
			getActivity().startActivity(intent);
		}
	}
    
    private class YmskOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), PosQRCodeActivity.class);
			getActivity().startActivity(intent);
		}
	}
    
    private class KjskOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SKActivity.class);
			getActivity().startActivity(intent);
		}
	}
    
    private void loadData() {
    	// Replaced before the thread starts, so the banner shows only the images and links added
    	// by this load.
    	imageUrlList = new ArrayList<String>();
    	linkUrlArray = new ArrayList<String>();
    	new Thread(){
			@Override
			public void run() {
				try {
					// A missing ACCESS_TOKEN or USER_ID becomes an empty string and is still sent.
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String accessToken = sharedPreferences.getString("ACCESS_TOKEN", "");
					String userId = sharedPreferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap=HttpUtils.post("restful/account/homePageData",params,getActivity());//post访问网络
					if(isSuccessResponse(resultMap)){
						JSONObject returnValue=((JSONObject) resultMap.get("json")).getJSONObject("returnValue");
						 // The two arrays are read in step by index. If the link array is shorter,
						 // getString throws JSONException, the catch below sends the error code,
						 // and no preferences are committed, though the lists keep the entries
						 // added so far.
						 JSONArray imgUrlsArray = returnValue.getJSONArray("newImgUrls");
						 JSONArray linkUrlsArray = returnValue.getJSONArray("newLinkUrls");
						 SharedPreferences.Editor prefsPrivateEditor =PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
						 // Saved as a count plus numbered keys. For example, three images give
						 // ADVERT_IMGS_COUNT 3 and ADVERT_IMGS_0 to ADVERT_IMGS_2, with matching
						 // ADVERT_URLS_ keys.
						 prefsPrivateEditor.putInt("ADVERT_IMGS_COUNT", imgUrlsArray.length());
						 for(int i=0;i<imgUrlsArray.length();i++){
							 imageUrlList.add(imgUrlsArray.getString(i));
							 linkUrlArray.add(linkUrlsArray.getString(i));
							 prefsPrivateEditor.putString("ADVERT_IMGS_"+i, imgUrlsArray.getString(i));
							 prefsPrivateEditor.putString("ADVERT_URLS_"+i, linkUrlsArray.getString(i));
						 }
						 prefsPrivateEditor.commit();
						 // Sent only after the lists are fully filled, so initBanner sees complete
						 // pairs.
						 handler.sendEmptyMessage(SHOW_AD_IMAGES);//主Handler 加载轮播图
					}
				} catch (Exception e) {
					// Any exception from the request or the parsing ends here, and no banner is
					// built for this load.
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
    	}.start();
    }
    
    /**
	 * 判断成功响应
	 * 
	 * @param resultMap
	 * @return
	 * @throws JSONException
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException {
		// Returns true only when the connection succeeded and isSuccess reads "true" in any letter
		// case; each failure path posts an error message to the handler instead.
		boolean isSuc = false;
		if (HttpUtils.isNotConnectSuccess(resultMap)) {
			handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		} else {
			JSONObject json = (JSONObject) resultMap.get("json");
			// The defaults given here, "-1001" and a network-error text, are not "true", so they
			// lead to the failure branch.
			String isSuccess=JSONObjectUtils.optString(json, "isSuccess", "-1001");
			String resultMsg=JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			if ("true".equalsIgnoreCase(isSuccess)) {
				isSuc = true;
			} else {
				// The reason text travels as the message's obj, with HANDLER_RESPONSE_DATA_ERROR
				// as what.
				handler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}
		return isSuc;
	}
    
    private void initViews(View parent,Activity ac){
		grid = (GridView) parent.findViewById(R.id.gd);
		grid.setAdapter(new LPayGridViewAdapter(NAME_ARRAY, IMG_ARRAY, ac));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position goes straight to itemClick, so the tile order in the arrays
				// must match its cases.
				itemClick(position);
			}
		});
	}
    
    private void itemClick(int pos) {
		String authStatus,hotline;
		Intent intent;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Both values come from default preferences and fall back to empty strings, and an empty
		// authStatus fails the "10" checks.
		authStatus = sharedPreferences.getString("authStatus", "");
		hotline = sharedPreferences.getString("hotline", "");
		// Positions outside 0 to 11 match no case and do nothing.
		switch (pos) {
			case 0://余额提现
				// Only authStatus "10" opens cases 0, 4 and 5; any other value, including empty,
				// shows the real-name toast.
				if("10".equals(authStatus)){
					intent = new Intent(getActivity(), MoneyPackageActivity.class);
					getActivity().startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "请先实名认证!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 1://交易记录
				intent = new Intent(getActivity(), TradeListActivity.class);
				getActivity().startActivity(intent);
				break;
			case 2://客服中心
				// ACTION_CALL dials the saved hotline directly; with an empty hotline the URI is
				// just "tel:".
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline));
				startActivity(intent);
				break;
			case 3://分享返润
				intent = new Intent(getActivity(), SpreadActivity.class);
				getActivity().startActivity(intent);
				break;
			case 4://转账
				if("10".equals(authStatus)){
					intent = new Intent(getActivity(), TransferActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "请先实名认证!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 5://信用卡还款
				if("10".equals(authStatus)){
					intent = new Intent(getActivity(), CreditRepaymentActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "请先实名认证!", Toast.LENGTH_SHORT).show();
				}
				break;
			case 6://办信用卡
				intent = new Intent(getActivity(), CreditInfoActivity.class);
				startActivity(intent);
				break;
			case 7://提额
				intent = new Intent(getActivity(), IncreaseBankActivity.class);
				getActivity().startActivity(intent);
				break;
			case 8://贷款
				intent = new Intent(getActivity(), LoanActivity.class);
				getActivity().startActivity(intent);
				break;
			case 9://银行服务（联系银行）
				intent = new Intent(getActivity(), ContactBankActivity.class);
				getActivity().startActivity(intent);
				break;
			case 10://征信助手
				intent = new Intent(getActivity(), ZxzsActivity.class);
				getActivity().startActivity(intent);
				break;
			case 11://证件查询
				intent = new Intent(getActivity(), IdCardQueryActivity.class);
				getActivity().startActivity(intent);
				break;
		}
	}
    
    /**
	 * 初始化轮播图
	 * 
	 * @param photoList
	 */
	private void initBanner(ArrayList<String> photoList) {
		// Each call builds a fresh adapter from the current lists, so a second load replaces the
		// earlier slides.
		mViewFlow.setAdapter(new ImagePagerAdapter(getActivity(), photoList,linkUrlArray,titleList)
				.setInfiniteLoop(true));
		mViewFlow.setmSideBuffer(photoList.size());
		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(4500);
		// The start index is a multiple of the image count, so four images give 4000 and an empty
		// list gives 0.
		mViewFlow.setSelection(photoList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	}
}
