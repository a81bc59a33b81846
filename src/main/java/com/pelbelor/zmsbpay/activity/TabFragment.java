/*
 * Hosts a row of five radio buttons that either swap the content area between a home fragment and
 * a profile fragment or open a separate screen for the other three choices. Each button's listener
 * passes its tab constant to toChangeTab, and onCreateView shows the home tab first.
 */
package com.pelbelor.zmsbpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.pelbelor.zmsbpay.R;

public class TabFragment extends Fragment {

	/**
	 * Holds the index most recently passed to toChangeTab, or -1 before any call.
	 */
	private int lastIndex=-1;

	private RadioButton mainRB;
	private RadioButton jyjlRB;
	private RadioButton skRB;
	private RadioButton fxRB;
	private RadioButton aboutRB;

	private static final int TAB_MAIN = 1;
	private static final int TAB_JYJL = 2;
	private static final int TAB_SK = 3;
	private static final int TAB_FX = 4;
	private static final int TAB_ABOUT = 5;
	/**
	 * Tab whose fragment is currently shown; it starts at 0, which matches no constant, so the
	 * first toChangeTab(TAB_MAIN) from onCreateView is not skipped.
	 */
	private int tabIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment_tab, container, false);

		mainRB = (RadioButton) view.findViewById(R.id.radio_button_home);
		jyjlRB = (RadioButton) view.findViewById(R.id.radio_button_jyjl);
		skRB = (RadioButton) view.findViewById(R.id.radio_button_sk);
		fxRB = (RadioButton) view.findViewById(R.id.radio_button_fx);
		aboutRB = (RadioButton) view.findViewById(R.id.radio_button_about);
		mainRB.setOnClickListener(new MainRadioButtonOnclickListener());
		jyjlRB.setOnClickListener(new JyjlRadioButtonOnclickListener());
		skRB.setOnClickListener(new SKRadioButtonOnclickListener());
		fxRB.setOnClickListener(new FxRadioButtonOnclickListener());
		aboutRB.setOnClickListener(new AboutRadioButtonOnclickListener());
		// Checked here because toChangeTab only re-checks buttons after an activity tab, never for
		// a fragment tab.
		mainRB.setChecked(true);
		toChangeTab(TAB_MAIN);
		return view;
	}

	protected void toChangeTab(int index) {
		// Choosing the current tab again does nothing. Only the fragment tabs become current: an
		// activity tab starts its screen each time, and the shown page's tab is checked again.
		if (tabIndex != index) {
			FragmentManager fm = getFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				Intent intent;
				switch (index) {
					case TAB_MAIN:
						ft.replace(R.id.lyout_content, new HomeMainFragment());
						break;
					case TAB_JYJL:
						intent = new Intent(getActivity(), TradeListActivity.class);
						startActivity(intent);
						break;
					case TAB_SK:
						// 点击收款按钮，跳转到SKActivity
						Intent skIntent = new Intent(getActivity(), SKActivity.class);
						startActivity(skIntent);
						break;
					case TAB_FX:
						Intent fxIntent = new Intent(getActivity(), SpreadActivity.class);
						startActivity(fxIntent);
						break;
					case TAB_ABOUT:
						ft.replace(R.id.lyout_content, new HomeMyFragment());
						break;
				}
				// Committed for every choice; for the three activity tabs the transaction holds no
				// operation.
				ft.commit();
			}
			// Example: with home shown (tabIndex 1), tapping the receive button gives index 3, so
			// SKActivity starts, tabIndex stays 1 and mainRB is checked again, which lets a second
			// tap on that button pass the tabIndex check.
			if (index == TAB_MAIN || index == TAB_ABOUT) {
				tabIndex = index;
			} else {
				(tabIndex == TAB_ABOUT ? aboutRB : mainRB).setChecked(true);
			}
			lastIndex = index;
		}
	}

	/**
	 * Each of the five listeners only forwards its fixed tab constant to toChangeTab.
	 */
	private class MainRadioButtonOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toChangeTab(TAB_MAIN);
		}
	}
	private class JyjlRadioButtonOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toChangeTab(TAB_JYJL);
		}
	}
	private class SKRadioButtonOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toChangeTab(TAB_SK);
		}
	}
	private class FxRadioButtonOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toChangeTab(TAB_FX);
		}
	}

	private class AboutRadioButtonOnclickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			toChangeTab(TAB_ABOUT);
		}
	}

}
