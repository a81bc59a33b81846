/*
 * Starts HomeActivity under Robolectric against the backend named by server.url and prints what
 * the home screen shows: the tab labels, the grid names, how many banner images the indicator
 * draws, and then the name and account on the about tab. Each wait runs the main looper until a
 * view fills in or ten seconds pass, so a slow backend shows up as empty output rather than a
 * failure.
 */
package com.pelbelor.zmsbpay;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app against a running backend and prints what its home screen shows. Not a test
 * (surefire's patterns skip it): mvn -q test -Dtest=AppLauncher -Dserver.url=http://localhost:PORT/
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		String url = System.getProperty("server.url");
		// A missing or blank property stops the run before any activity is built.
		if (url == null || url.trim().isEmpty()) {
			fail("server.url is not set: run mvn -q test -Dtest=AppLauncher -Dserver.url=http://localhost:PORT/");
		}
		System.out.println("backend: " + url);
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		final View banner = home.findViewById(R.id.viewflow);
		// Banner children come after the backend answer, which reaches the views through the main
		// looper that waitUntil keeps running.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.view.ViewGroup) banner).getChildCount() > 0;
			}
		});

		StringBuilder tabs = new StringBuilder();
		for (int id : new int[] { R.id.radio_button_home, R.id.radio_button_jyjl, R.id.radio_button_sk,
				R.id.radio_button_fx, R.id.radio_button_about }) {
			tabs.append(tabs.length() > 0 ? " | " : "").append(text(home.findViewById(id)));
		}
		System.out.println("tabs: " + tabs);
		GridView grid = (GridView) home.findViewById(R.id.gd);
		StringBuilder names = new StringBuilder();
		// getView with a null convertView makes a new cell for each position, so every grid entry
		// is read, not just the cells laid out on screen.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(i > 0 ? ", " : "").append(text(grid.getAdapter().getView(i, null, grid).findViewById(R.id.txt_name)));
		}
		System.out.println("grid (" + grid.getAdapter().getCount() + "): " + names);
		// the indicator draws one dot per banner image
		final int[] dots = new int[1];
		// The one-element array lets the anonymous Canvas count calls; only drawCircle is
		// overridden, so nothing else the indicator draws adds to the count.
		home.findViewById(R.id.viewflowindic).draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				dots[0]++;
			}
		});
		System.out.println("banner: " + dots[0] + " images");

		home.findViewById(R.id.radio_button_about).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The view can be null until the about page is in place, so it is checked before
				// its text is read.
				View account = home.findViewById(R.id.txt_account);
				return account != null && text(account).length() > 0;
			}
		});
		System.out.println("my: name \"" + text(home.findViewById(R.id.txt_realName)) + "\", account \""
				+ text(home.findViewById(R.id.txt_account)) + "\"");
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** Runs the main looper until done holds or ten seconds have passed. */
	private static void waitUntil(Callable<Boolean> done) throws Exception {
		// On timeout the loop just ends without failing, and the caller prints whatever the views
		// hold at that point.
		long deadline = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < deadline);
	}
}
