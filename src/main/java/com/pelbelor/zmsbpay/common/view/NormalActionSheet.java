package com.pelbelor.zmsbpay.common.view;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class NormalActionSheet {
	public interface IResultItemSelectedListener {
		void onItemSelected(int tag, int pos);
	}
	public NormalActionSheet(Context context) { }
	public void setResultItemSelectedListener(IResultItemSelectedListener listener) { }
	public void show(View view, ArrayList<HashMap<String, String>> list, int tag) { }
}
