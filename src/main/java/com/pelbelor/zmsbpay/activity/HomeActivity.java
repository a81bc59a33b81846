package com.pelbelor.zmsbpay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.common.utils.DeviceUtils;

public class HomeActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		TabFragment tabFragment = (TabFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_tab);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
    	/**
		 * 检查版本  有新版本的话  提示更新
		 */
		String serverVer= sharedPreferences.getString("VERSION_APP", "");
		String clientVer=DeviceUtils.getClientVer(this);
		// String.compareTo compares character by character, not numerically: "1.9" ranks above
		// "1.10", because '9' > '1'. With no stored VERSION_APP, the empty string ranks below any
		// non-empty client version, so no dialog appears.
		if(serverVer.compareTo(clientVer)>0){
			// The dialog message is the same stored VERSION_APP value that was compared above.
			String updateMSG =sharedPreferences.getString("VERSION_APP", "");
			final String updateURL = sharedPreferences.getString("VERSION_UPDATE_URL", "");
			AlertDialog.Builder alertchange =new AlertDialog.Builder(this);  
			alertchange.setTitle("温馨提示").setMessage(updateMSG)
				 .setNegativeButton("立即更新",new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) { 
		                	// Hands the stored address to whichever app handles ACTION_VIEW for
		                	// it.
		                	Uri uri = Uri.parse(updateURL);
		    			    Intent intent =new Intent(Intent.ACTION_VIEW, uri);
		    			    startActivity(intent);  
		                    dialog.dismiss();  
		                }   
		            }).setNeutralButton("取消", new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) {   
		                    dialog.dismiss();  
		                }   
		            });  
			alertchange.show();
			
		}
	}
}
