/*
 * Shows the home layout and, on creation, compares the app version saved in default preferences
 * with the installed client version. When the saved one is higher, a dialog offers to open the
 * saved update address. compareVersion walks both dotted strings in step, and versionPart turns
 * each part into a number.
 */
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
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(HomeActivity.this);
    	/**
		 * 检查版本  有新版本的话  提示更新
		 */
		String serverVer= sharedPreferences.getString("VERSION_APP", "");
		String clientVer=DeviceUtils.getClientVer(this);
		// Compared part by part as numbers, so "1.10" ranks above "1.9". With no stored
		// VERSION_APP, the empty string counts as 0, so no dialog appears.
		if(compareVersion(serverVer, clientVer)>0){
			String updateMSG =sharedPreferences.getString("VERSION_APP", "");
			final String updateURL = sharedPreferences.getString("VERSION_UPDATE_URL", "");
			AlertDialog.Builder alertchange =new AlertDialog.Builder(this);  
			alertchange.setTitle("温馨提示").setMessage(updateMSG)
				 .setNegativeButton("立即更新",new DialogInterface.OnClickListener() {   
		                public void onClick(DialogInterface dialog, int which) { 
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

	/** Compares dotted versions part by part, each by its leading digits; a missing part counts as 0. */
	private static int compareVersion(String a, String b) {
		// The dot is escaped because split takes a regex, so "2.1.3" gives three parts.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < x.length || i < y.length; i++) {
			// Long.compare yields only a sign, so the first unequal part decides: "1.2.9" against
			// "1.3" stops at 2 against 3 and returns a negative result.
			int d = Long.compare(versionPart(x, i), versionPart(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long versionPart(String[] parts, int i) {
		// Everything from the first non-digit on is dropped, so "3-beta" gives 3 and "rc1" gives
		// 0. A part too long for a long makes parseLong throw.
		String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
