package com.pelbelor.zmsbpay.adbanner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelbelor.zmsbpay.activity.WebActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * The banner's images: each an ImageView loaded from its URL; a tap opens its link in WebActivity.
 * Looping, the count is very large and position i shows image i % size.
 */
public class ImagePagerAdapter extends BaseAdapter {
	private static final int TIMEOUT = 15000;

	private Context context;
	private ArrayList<String> imageUrls;
	private ArrayList<String> linkUrls;
	private ArrayList<String> titles;
	private boolean isInfiniteLoop;
	/** One view per image, so each image is fetched once. */
	private SparseArray<ImageView> views = new SparseArray<ImageView>();

	public ImagePagerAdapter(Context context, ArrayList<String> imageUrls, ArrayList<String> linkUrls, ArrayList<String> titles) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.linkUrls = linkUrls;
		this.titles = titles;
	}

	/** Shows the image at url in view, fetched off the main thread; a failed fetch leaves the view as it was. */
	public static void loadImage(final ImageView view, final String url) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								view.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// no image: the view stays as it was
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	public int getCount() {
		if (imageUrls.isEmpty()) {
			return 0;
		}
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrls.size();
	}

	public Object getItem(int position) {
		return imageUrls.get(position % imageUrls.size());
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final int index = position % imageUrls.size();
		ImageView view = views.get(index);
		if (view == null) {
			// the parent's context: a fragment may have lost its activity when its banner data arrives
			view = new ImageView(parent.getContext());
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, WebActivity.class);
					intent.putExtra("url", linkUrls.get(index));
					if (index < titles.size()) {
						intent.putExtra("title", titles.get(index));
					}
					context.startActivity(intent);
				}
			});
			loadImage(view, imageUrls.get(index));
			views.put(index, view);
		}
		return view;
	}
}
