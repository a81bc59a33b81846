package com.pelbelor.zmsbpay.adbanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImagePagerAdapter extends BaseAdapter {
	public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> linkUrls, ArrayList<String> titles) {
	}
	/** Shows the image at url in view, fetched off the main thread. */
	public static void loadImage(ImageView view, String url) { }
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) { return this; }
	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
