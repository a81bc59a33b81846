/*
 * Builds a new untitled dialog at the bottom of the screen on each show call, listing the items'
 * "name" values. A pick dismisses the dialog and then passes the caller's tag and the row position
 * to the listener, while the cancel button only dismisses. Subclasses may swap the layout through
 * getLayoutId, which must still hold list_data and btn_cancel.
 */
package com.pelbelor.zmsbpay.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelbelor.zmsbpay.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A sheet at the bottom of the screen listing each item's "name"; picking one closes the sheet and
 * tells the listener the tag it was shown with and the item's position.
 */
public class NormalActionSheet {

	public interface IResultItemSelectedListener {
		/**
		 * pos indexes the list given to show; tag lets one listener tell apart sheets shown for
		 * different fields.
		 */
		void onItemSelected(int tag, int pos);
	}

	protected Context context;
	private IResultItemSelectedListener resultItemSelectedListener;

	public NormalActionSheet(Context context) {
		this.context = context;
	}

	public void setResultItemSelectedListener(IResultItemSelectedListener listener) {
		this.resultItemSelectedListener = listener;
	}

	/** A list not loaded yet (null) shows nothing. */
	public void show(View view, ArrayList<HashMap<String, String>> list, final int tag) {
		if (list == null) {
			return;
		}
		ArrayList<String> names = new ArrayList<String>();
		for (HashMap<String, String> item : list) {
			names.add(item.get("name"));
		}
		final Dialog dialog = new Dialog(context);
		// Must come before setContentView, as Android requires window features to be requested
		// before content is added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(getLayoutId());
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		ListView listView = (ListView) dialog.findViewById(R.id.list_data);
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				dialog.dismiss();
				// The field is read at click time, so a listener set after show is still called;
				// with none, the pick only closes the sheet.
				if (resultItemSelectedListener != null) {
					resultItemSelectedListener.onItemSelected(tag, position);
				}
			}
		});
		dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Override point for another layout that keeps the same list_data and btn_cancel ids.
	 */
	protected int getLayoutId() {
		return R.layout.common_action_sheet_normal;
	}
}
