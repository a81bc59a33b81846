/*
 * Drives HomeActivity under Robolectric against two loopback servers: a TestServer answering the
 * home data (two banner images, two links) and the user info, and a plain HttpServer serving the
 * image files. start() builds a fresh activity and waits for the banner to get a child, so a test
 * begins once the home answer has been applied. Preferences committed between starts are read by
 * the next activity, which is how the update dialog and the authStatus states are driven. Started
 * screens are checked in order through Robolectric's started-activity queue.
 */
package com.pelbelor.zmsbpay.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.TestServer;
import com.pelbelor.zmsbpay.activity.receive.CreditRepaymentActivity;
import com.pelbelor.zmsbpay.activity.receive.TransferActivity;
import com.pelbelor.zmsbpay.activity.receive.creditrepayment.CreditInfoActivity;
import com.pelbelor.zmsbpay.activity.user.PwdModifyActivity;
import com.pelbelor.zmsbpay.activity.user.UserModifyActivity;
import com.pelbelor.zmsbpay.adbanner.ImagePagerAdapter;
import com.pelbelor.zmsbpay.bannerview.ViewFlow;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Set in setUp for each test and closed in tearDown, which also clears server.url.
	 */
	private TestServer server;
	private HttpServer images;

	@Before
	public void setUp() throws Exception {
		// serves one image, a.png; b.png is missing
		final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/home_tie_nor.png"));
		// Port 0 lets the system pick a free port, read back below to build the image base url.
		images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Only /a.png has a context, so the request for b.png matches none and gets the JDK
		// server's 404.
		images.createContext("/a.png", ex -> {
			ex.sendResponseHeaders(200, png.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(png);
			}
		});
		images.start();
		String img = "http://localhost:" + images.getAddress().getPort() + "/";
		// The i-th image url pairs with the i-th link url; the banner test expects link b stored
		// under ADVERT_URLS_1 and link a opened from the first image.
		server = new TestServer()
				.answer("restful/account/homePageData", TestServer.ok("{\"newImgUrls\":[\"" + img + "a.png\",\"" + img
						+ "b.png\"],\"newLinkUrls\":[\"http://app.example/a\",\"http://app.example/b\"]}"))
				.answer("restful/account/userInfo", TestServer.ok("{\"realName\":\"张三\",\"account\":\"13800000000\"}"));
	}

	@After
	public void tearDown() {
		server.close();
		images.stop(0);
	}

	private HomeActivity start() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// A failed home answer leaves the banner with no children, so this wait is what tells a
		// test the home data arrived; TestServer.waitFor gives up after five seconds.
		TestServer.waitFor(() -> banner(home).getChildCount() == 1);
		return home;
	}

	private static ViewFlow banner(Activity a) {
		return (ViewFlow) a.findViewById(R.id.viewflow);
	}

	private static Fragment content(HomeActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.lyout_content);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void assertStarted(Activity a, Class<?> expected) {
		// getNextStartedActivity removes the intent it returns, so calls in a row check the starts
		// in the order they happened.
		assertEquals(expected.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensWithTabsAndHomeAndOffersUpdate() throws Exception {
		HomeActivity home = start();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_tab) instanceof TabFragment);
		assertTrue(content(home) instanceof HomeMainFragment);
		// With no VERSION_APP preference stored, no update dialog appears.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("VERSION_APP", "1.1")
				.putString("VERSION_UPDATE_URL", "http://app.example/app.apk").commit();
		// The new activity reads the versions just committed and shows a dialog whose message is
		// the stored version.
		home = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1.1", shadowOf(dialog).getMessage().toString());
		// The neutral button closes the dialog and starts nothing; the negative one below opens
		// the stored url in an ACTION_VIEW intent.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());

		home = start();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://app.example/app.apk", intent.getDataString());

		// Installed 1.9 against stored 1.10: the dialog must still show, which a plain string
		// comparison would not give, since "1" sorts before "9" at the third character.
		shadowOf(home.getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "1.9";
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("VERSION_APP", "1.10").commit();
		start();
		assertEquals("1.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void tabsSwitchPagesOrStartScreens() throws Exception {
		final HomeActivity home = start();
		// The about tab swaps the content fragment; the tabs below start TradeListActivity,
		// SKActivity and SpreadActivity instead and leave both the content and the checked tab as
		// they were.
		click(home, R.id.radio_button_about);
		assertTrue(content(home) instanceof HomeMyFragment);
		TestServer.waitFor(() -> text(home, R.id.txt_account).length() > 0);
		click(home, R.id.radio_button_jyjl);
		assertStarted(home, TradeListActivity.class);
		assertTrue(((RadioButton) home.findViewById(R.id.radio_button_about)).isChecked());
		// Because that tab never becomes checked, a second click on it starts the screen again.
		click(home, R.id.radio_button_jyjl);
		assertStarted(home, TradeListActivity.class);
		click(home, R.id.radio_button_sk);
		assertStarted(home, SKActivity.class);
		click(home, R.id.radio_button_fx);
		assertStarted(home, SpreadActivity.class);
		assertTrue(content(home) instanceof HomeMyFragment);
		click(home, R.id.radio_button_home);
		assertTrue(content(home) instanceof HomeMainFragment);
		// The banner fills again after switching back to the home tab.
		TestServer.waitFor(() -> banner(home).getChildCount() == 1);
	}

	@Test
	public void homePageShowsBannerAndOpensGridAndShortcuts() throws Exception {
		final HomeActivity home = start();
		ViewFlow banner = banner(home);
		// The adapter reports Integer.MAX_VALUE items, so the banner can keep moving forward
		// without reaching an end even with two images.
		assertEquals(Integer.MAX_VALUE, banner.getAdapter().getCount());
		final ImageView first = (ImageView) banner.getChildAt(0);
		// The image arrives from another thread, so the test polls for the drawable.
		TestServer.waitFor(() -> first.getDrawable() != null);
		// ADVERT_URLS_1 holding link b shows the links are kept in preferences by their index.
		assertEquals("http://app.example/b", PreferenceManager.getDefaultSharedPreferences(home).getString("ADVERT_URLS_1", ""));
		first.performClick();
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://app.example/a", web.getStringExtra("url"));
		// after a time span the second image, whose fetch failed, shows empty
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		ImageView second = (ImageView) banner.getChildAt(0);
		assertNotSame(first, second);
		// Waiting for the adapter's loader threads to end makes the null drawable the outcome of
		// the failed fetch, not of a fetch still running.
		TestServer.waitForLoad(ImagePagerAdapter.class);
		assertNull(second.getDrawable());

		GridView grid = (GridView) home.findViewById(R.id.gd);
		assertEquals(12, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(11, null, grid);
		assertEquals("证件查询", ((TextView) cell.findViewById(R.id.txt_name)).getText().toString());
		// Before any authStatus is stored, cells 0, 4 and 5 show a toast and start nothing; the
		// other cells are not checked in this state.
		for (int pos : new int[] { 0, 4, 5 }) {
			grid.performItemClick(null, pos, pos);
			assertEquals("请先实名认证!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(home).getNextStartedActivity());
		}
		// authStatus 10 lets the cells open their screens, and the hotline number is what cell 2
		// dials.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("authStatus", "10")
				.putString("hotline", "4000000000").commit();
		// Indexed by grid position; null marks cell 2, which places an ACTION_CALL to tel: plus
		// the hotline instead of starting a screen.
		Class<?>[] opens = { MoneyPackageActivity.class, TradeListActivity.class, null, SpreadActivity.class,
				TransferActivity.class, CreditRepaymentActivity.class, CreditInfoActivity.class,
				IncreaseBankActivity.class, LoanActivity.class, ContactBankActivity.class, ZxzsActivity.class,
				IdCardQueryActivity.class };
		for (int pos = 0; pos < 12; pos++) {
			grid.performItemClick(null, pos, pos);
			if (opens[pos] == null) {
				Intent call = shadowOf(home).getNextStartedActivity();
				assertEquals(Intent.ACTION_CALL, call.getAction());
				assertEquals("tel:4000000000", call.getDataString());
			} else {
				assertStarted(home, opens[pos]);
			}
		}
		click(home, R.id.img_smsk);
		assertStarted(home, SmsKActivity.class);
		click(home, R.id.img_ymsk);
		assertStarted(home, PosQRCodeActivity.class);
		click(home, R.id.img_kjsk);
		assertStarted(home, SKActivity.class);
	}

	@Test
	public void myPageShowsUserAndOpensItsScreens() throws Exception {
		final HomeActivity home = start();
		click(home, R.id.radio_button_about);
		// Polling for the exact account from the userInfo answer shows that answer reached the
		// page; the name is then read without waiting.
		TestServer.waitFor(() -> text(home, R.id.txt_account).equals("13800000000"));
		assertEquals("张三", text(home, R.id.txt_realName));
		// Each row pairs a page title with its cms path; the expected base is not the TestServer
		// address, so these links do not come from server.url.
		String[][] pages = { { "关于我们", "aboutUs" }, { "帮助说明", "help" }, { "商户权益", "rights" } };
		int[] ids = { R.id.lyout_about, R.id.lyout_help, R.id.lyout_shqy };
		for (int i = 0; i < 3; i++) {
			click(home, ids[i]);
			Intent web = shadowOf(home).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
			assertEquals(pages[i][0], web.getStringExtra("title"));
			assertEquals("http://app.example/restful/cms/" + pages[i][1], web.getStringExtra("url"));
		}
		// With no authStatus this row opens UserModifyActivity; with 20 or 10 it shows a status
		// toast and starts nothing, as the null check after both clicks confirms.
		click(home, R.id.lyout_smrz);
		assertStarted(home, UserModifyActivity.class);
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("authStatus", "20").commit();
		click(home, R.id.lyout_smrz);
		assertEquals("实名认证中...", ShadowToast.getTextOfLatestToast());
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("authStatus", "10").commit();
		click(home, R.id.lyout_smrz);
		assertEquals("已实名认证...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		click(home, R.id.lyout_jyjl);
		assertStarted(home, TradeListActivity.class);
		click(home, R.id.lyout_mmcz);
		assertStarted(home, PwdModifyActivity.class);
		click(home, R.id.lyout_fx);
		assertStarted(home, SpreadActivity.class);
	}

	@Test
	public void aboutAndHelpPagesShow() throws Exception {
		HomeActivity home = start();
		// The fragments are put into the content container directly, and the looper is idled so
		// each transaction commits before the views are read.
		home.getSupportFragmentManager().beginTransaction().replace(R.id.lyout_content, new HomeAboutFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("关于我们", text(home, R.id.txt_title));
		// The about page loads the cms aboutUs url with a siteAbout.siteId=1 query.
		assertEquals("http://app.example/restful/cms/aboutUs?siteAbout.siteId=1",
				shadowOf((android.webkit.WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
		home.getSupportFragmentManager().beginTransaction().replace(R.id.lyout_content, new HomeHelpFragment()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("云商城", text(home, R.id.txt_title));
		android.webkit.WebView mall = (android.webkit.WebView) home.findViewById(R.id.webview);
		// False means the help page's WebView loads an outside link itself.
		assertFalse(shadowOf(mall).getWebViewClient().shouldOverrideUrlLoading(mall, "http://m.jd.com/item"));
	}

	@Test
	public void startedScreensShowTheirTitles() {
		// screens[i] pairs with titles[i]; the first child of each screen's content root is taken
		// as its title view.
		Class<?>[] screens = { SmsKActivity.class, PosQRCodeActivity.class, MoneyPackageActivity.class,
				TransferActivity.class, ContactBankActivity.class, ZxzsActivity.class, SpreadActivity.class,
				PwdModifyActivity.class, UserModifyActivity.class };
		String[] titles = { "扫码收款", "刷卡码", "余额提现", "转账", "银行服务", "征信助手", "分享推广", "密码修改", "实名认证" };
		for (int i = 0; i < screens.length; i++) {
			// The cast is unchecked because the array holds Class<?>; each listed entry is an
			// Activity subclass.
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get();
			ViewGroup root = (ViewGroup) a.findViewById(android.R.id.content);
			assertEquals(titles[i], ((TextView) root.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void pagesWithoutAnswerShowNothing() throws Exception {
		// first a failure answer, then no server at all (a closed port)
		for (int run = 0; run < 2; run++) {
			if (run == 0) {
				server.answer("restful/account/homePageData", TestServer.fail("no"))
						.answer("restful/account/userInfo", TestServer.fail("no"));
			} else {
				// Nothing listens on port 1 of localhost; the property is cleared again when the
				// TestServer closes in tearDown.
				System.setProperty("server.url", "http://localhost:1/");
			}
			// start() is not used, since its wait for a banner child would time out here.
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			// No view changes to poll on, so the test waits for the fragment's loader threads to
			// end and then runs what they posted.
			TestServer.waitForLoad(HomeMainFragment.class);
			assertEquals(0, banner(home).getChildCount());
			// A null adapter shows the banner was never set up.
			assertNull(banner(home).getAdapter());
			click(home, R.id.radio_button_about);
			TestServer.waitForLoad(HomeMyFragment.class);
			assertEquals("", text(home, R.id.txt_realName));
			assertEquals("", text(home, R.id.txt_account));
		}
		// These posts come from the first run, so the app did reach the server there and the empty
		// pages of that run come from the failure answers.
		assertNotNull(server.posted("restful/account/homePageData"));
		assertNotNull(server.posted("restful/account/userInfo"));
	}
}
