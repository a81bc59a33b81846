/*
 * Shows the ID-card check result it receives from the query screen. When the "compresult" extra is
 * "true", it shows the match text and decodes the Base64 "imgStr" extra into the photo. Any other
 * value shows the mismatch text and leaves the image empty.
 */
package com.pelbelor.zmsbpay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

public class IdCardPhotoActivity extends BaseActivity{

	private ImageView img;
	private TextView qResultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_photo_activity);
		initViews();
	}
	
	private void initViews() {
		img = (ImageView) findViewById(R.id.img);
		qResultView = (TextView) findViewById(R.id.q_result);
		// Precondition: the compresult extra must be present, because equals is called on it
		// directly.
		if(getIntent().getStringExtra("compresult").equals("true")){
			qResultView.setText("姓名与身份证号一致");
			Bitmap bitmap = null ;
			try {
				byte[] bitmapArray;
				bitmapArray = Base64.decode(getIntent().getStringExtra("imgStr"), Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			img.setImageBitmap(bitmap);
		}else{
			qResultView.setText("姓名与身份证号不一致");
		}
	}
}
