/*
 * Decodes the Base64 text in the "imgStr" extra into a bitmap and shows it in img_myQRCode.
 */
package com.pelbelor.zmsbpay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.activity.base.BaseActivity;

/**
 * Shows the receive QR code: extra "imgStr", a Base64 PNG.
 */
public class SKQRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_qrcode_activity);
		ImageView img = (ImageView) findViewById(R.id.img_myQRCode);
		Bitmap bitmap = null;
		// A decoding failure is caught and only printed, so bitmap stays null and the screen still
		// opens.
		try {
			byte[] bitmapArray = Base64.decode(getIntent().getStringExtra("imgStr"), Base64.DEFAULT);
			// For bytes that are not an image this returns null instead of throwing, and
			// setImageBitmap(null) then leaves the view empty.
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		img.setImageBitmap(bitmap);
	}
}
