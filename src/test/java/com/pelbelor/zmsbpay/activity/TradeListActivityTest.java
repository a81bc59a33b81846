/*
 * Drives the payment-record list screen against a local TestServer, checking the form fields it
 * posts and the rows it shows. setUp stores the user id and token that every request must carry.
 * open() must run first in each test: it answers page 1 and waits for rows "a" and "b", and the
 * footer, pull-down and category-tab tests build on that state. Loading is asynchronous, so checks
 * poll through TestServer.waitFor instead of reading the list at once.
 */
package com.pelbelor.zmsbpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.TestServer;
import com.pelbelor.zmsbpay.common.view.pull.PullToRefreshListView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TradeListActivityTest {
	/**
	 * Path the screen posts to for the default payment category; the withdraw category uses a
	 * different path.
	 */
	private static final String PAYMENT = "restful/record/payment";
	private TestServer server;
	private TradeListActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = new TestServer();
		// The screen reads these two preferences for the userId and accessToken fields that
		// opensOnPageOneOfPayments checks.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("USER_ID", "u1").putString("ACCESS_TOKEN", "t1").commit();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Builds an answer body with one record per remark and the same fixed amount, date, time, type
	 * and status; rows("a", "b") gives a two-element JSON array passed through TestServer.ok.
	 */
	private static String rows(String... remarks) {
		StringBuilder json = new StringBuilder("[");
		for (String r : remarks) {
			// The comma is added only once the builder holds more than "[", so the first record
			// has no leading separator.
			json.append(json.length() > 1 ? "," : "").append("{\"remarks\":\"").append(r)
					.append("\",\"amount\":\"12.50\",\"date\":\"2024-05-01\",\"time\":\"10:20\",\"type\":\"收款\",\"status\":\"成功\"}");
		}
		return TestServer.ok(json.append("]").toString());
	}

	/** Opens the screen on page 1 of payments (a and b). */
	private void open() throws Exception {
		server.answer(PAYMENT, rows("a", "b"));
		activity = Robolectric.buildActivity(TradeListActivity.class).setup().get();
		list = ((PullToRefreshListView) activity.findViewById(R.id.pl_data)).getRefreshableView();
		waitForRows("a", "b");
	}

	/**
	 * The list's header and footer views make it hand out a HeaderViewListAdapter, so this unwraps
	 * it to get positions that count data records only.
	 */
	private ListAdapter rowsAdapter() {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	private String cell(int position, int id) {
		// Inflates a fresh row view (no view to recycle) and reads the given text field from it.
		return ((TextView) rowsAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private void waitForRows(final String... remarks) throws Exception {
		TestServer.waitFor(() -> {
			// Keeps polling while the adapter is not yet set or holds a different number of rows
			// than expected.
			if (rowsAdapter() == null || rowsAdapter().getCount() != remarks.length) {
				return false;
			}
			for (int i = 0; i < remarks.length; i++) {
				// Remarks must match in order, so an appended page shows up as a, b, c and a
				// reload as just n.
				if (!remarks[i].equals(cell(i, R.id.txt_remarks))) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void opensOnPageOneOfPayments() throws Exception {
		open();
		// posted returns the fields of the latest request to the path, which is why page reads "2"
		// after the footer tap and "1" again after the pull-down.
		Map<String, String> posted = server.posted(PAYMENT);
		assertEquals("1", posted.get("page"));
		assertEquals("u1", posted.get("userId"));
		assertEquals("t1", posted.get("accessToken"));
		// The payment category sends no transferWay field; only the withdraw categories add one.
		assertFalse(posted.containsKey("transferWay"));
		assertEquals("12.50", cell(0, R.id.txt_amount));
		assertEquals("2024-05-01", cell(0, R.id.txt_date));
		assertEquals("10:20", cell(0, R.id.txt_time));
		assertEquals("收款", cell(0, R.id.txt_type));
		assertEquals("成功", cell(0, R.id.txt_status));
	}

	/** Taps the "load more" footer for page 2 (c). */
	private void loadPage2() throws Exception {
		server.answer(PAYMENT, rows("c"));
		ListAdapter adapter = list.getAdapter();
		// The footer is the last position in the wrapped adapter, after every data row.
		View footer = adapter.getView(adapter.getCount() - 1, null, list);
		assertEquals("加载更多", ((TextView) footer.findViewById(R.id.txt_footer)).getText().toString());
		footer.performClick();
		waitForRows("a", "b", "c");
	}

	@Test
	public void footerAppendsNextPage() throws Exception {
		open();
		loadPage2();
		assertEquals("2", server.posted(PAYMENT).get("page"));
	}

	@Test
	public void pullDownPastThresholdReloadsPageOne() throws Exception {
		open();
		loadPage2();
		server.answer(PAYMENT, rows("n"));
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pl_data);
		TextView label = (TextView) activity.findViewById(R.id.pull_to_refresh_text);
		// short of the threshold (the header's 60dp, drag halved): no reload
		drag(pull, 100);
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
		// A negative top padding keeps the pull header scrolled out of sight above the list.
		assertTrue(pull.getPaddingTop() < 0);
		drag(pull, 300);
		// The longer drag passes the threshold, so the header switches to its refreshing label and
		// page 1 is requested again.
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());
		waitForRows("n");
		assertEquals("1", server.posted(PAYMENT).get("page"));
		// onRefreshComplete: header back to its pull label, hidden
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), label.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		assertTrue(pull.getPaddingTop() < 0);
	}

	/** Drags from the list's top down to y and lets go. */
	private void drag(View pull, float y) {
		// Starts with a down at y 10, moves through y 40 and then to y, and lets go at y, 20 ms
		// apart, all at x 50.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 40, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 50, y, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, y, 0));
	}

	@Test
	public void categoryTabSwitchesUrlAndTransferWay() throws Exception {
		open();
		server.answer("restful/record/withdraw", rows("w"));
		// Category tabs are found by tag; tag 102 posts to the withdraw path with transferWay 3.
		RelativeLayout tab = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag("102");
		// Keeps this tap further from any earlier one than the double-click interval, so it is not
		// ignored.
		Thread.sleep(600);
		tab.performClick();
		waitForRows("w");
		Map<String, String> posted = server.posted("restful/record/withdraw");
		assertEquals("3", posted.get("transferWay"));
		assertEquals("1", posted.get("page"));
		// The chosen tab's label turns common_yellow while the default payment title falls back to
		// text_6.
		assertEquals(activity.getResources().getColor(R.color.common_yellow), ((TextView) tab.getChildAt(0)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.text_6),
				((TextView) activity.findViewById(R.id.txt_c_title)).getCurrentTextColor());

		// a tap within the double-click interval of the last one is ignored
		Thread.sleep(600);
		activity.getWindow().getDecorView().findViewWithTag("103").performClick();
		RelativeLayout fast = (RelativeLayout) activity.getWindow().getDecorView().findViewWithTag("105");
		fast.performClick();
		// The tap on 103 posts transferWay 5; waiting for it makes sure that request went through
		// before checking that the tap on 105 left its label unselected.
		TestServer.waitFor(() -> "5".equals(server.posted("restful/record/withdraw").get("transferWay")));
		assertEquals(activity.getResources().getColor(R.color.text_6), ((TextView) fast.getChildAt(0)).getCurrentTextColor());
	}

	@Test
	public void errorsShowToasts() throws Exception {
		// no answer for the path
		Robolectric.buildActivity(TradeListActivity.class).setup();
		// With no answer registered for the path the request fails, and the screen shows its
		// network-failure toast.
		TestServer.waitFor(() -> "网络连接失败,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
		server.answer(PAYMENT, TestServer.fail("查询失败"));
		Robolectric.buildActivity(TradeListActivity.class).setup();
		// A failed answer's message is shown as the toast text as it stands.
		TestServer.waitFor(() -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
	}
}
