/*
 * Drives SKActivity, the receive screen, under Robolectric against a TestServer answering three
 * channels (NFC, union pay and quick plugins) and two cards, the second being the addCard entry.
 * setUp stores USER_ID u1 and ACCESS_TOKEN t1 and turns location on; open() waits until the
 * channel label and the card sheet are in. The tests cover the three tab panels, the gateway urls
 * built from channel, amount, remark and token, the location and amount checks, the NFC order
 * handed to the plugin, the QR screen, and the toasts for plugin results and missing channels.
 */
package com.pelbelor.zmsbpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.TestServer;
import com.pelbelor.zmsbpay.activity.receive.JdPayWebActivity;
import com.wepayplugin.nfcstd.WepayPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SKActivityTest {
	/**
	 * Base64 image text that the qrCode answer returns as skQRCode for the QR screen to show.
	 */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	/**
	 * Expected start of every gateway url; u1 is the stored USER_ID and the pluginId value
	 * follows. Its host is not the TestServer address, so these urls are not built on server.url.
	 */
	private static final String GATEWAY = "https://pay-gateway.example/restful/payment/receive?userId=u1&pluginId=";
	private TestServer server;
	private SKActivity a;

	@Before
	public void setUp() throws Exception {
		server = new TestServer()
				.answer("restful/payment/userChannel", TestServer.ok("[{\"pluginName\":\"NFC\",\"pluginId\":\"nfcpayPlugin\"},"
						+ "{\"pluginName\":\"银联\",\"pluginId\":\"bcUnionPayPlugin\"},{\"pluginName\":\"快捷\",\"pluginId\":\"quickPlugin\"}]"))
				.answer("restful/bankCard/bankCardList", TestServer.ok("[{\"bankName\":\"工商银行\",\"bankCardId\":\"c1\"},"
						+ "{\"bankName\":\"添加银行卡\",\"bankCardId\":\"addCard\"}]"));
		// The screen posts these as userId and accessToken, as the first test checks.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("USER_ID", "u1").putString("ACCESS_TOKEN", "t1").commit();
		// Location starts on, since receiving in person checks it before the amount.
		locate(true);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** Opens the screen and waits for the channels and the cards (the card sheet shows once they are in). */
	private void open() throws Exception {
		a = Robolectric.buildActivity(SKActivity.class).setup().get();
		TestServer.waitFor(() -> text(R.id.txt_spfl_1).length() > 0);
		// toSelectCard is retried on each poll because it shows nothing until the card list has
		// loaded; from then on the latest dialog is the card sheet that sheet() reads.
		TestServer.waitFor(() -> {
			a.toSelectCard(null);
			return ShadowDialog.getLatestDialog() != null;
		});
	}

	private void locate(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		// Both providers are set together, so locate(false) leaves no provider on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks a view whose onClick goes through isFastDoubleClick. */
	private void click(View v) throws Exception {
		// The sleep spaces clicks 600 ms apart in wall time, so clicks in a row are not taken as a
		// double click.
		Thread.sleep(600);
		v.performClick();
	}

	/** The panel's button: its last child. */
	private View button(int panelId) {
		ViewGroup panel = (ViewGroup) a.findViewById(panelId);
		return panel.getChildAt(panel.getChildCount() - 1);
	}

	private ListView sheet() {
		// The latest dialog is read each time, so after the channel label or the receive button
		// opens a new sheet this returns that sheet's list.
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_data);
	}

	private void pick(int pos) {
		sheet().performItemClick(null, pos, 0);
	}

	private Intent started() {
		return shadowOf(a).getNextStartedActivity();
	}

	private <T extends WebActivity> String loaded(Class<T> type, Intent intent) {
		// Building the web screen from the intent checks that it shows the receive title and loads
		// the url it was given.
		T web = Robolectric.buildActivity(type, intent).setup().get();
		assertEquals("收款", ((TextView) web.findViewById(R.id.txt_title)).getText().toString());
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void opensWithChannelsAndCards() throws Exception {
		open();
		assertEquals("NFC", text(R.id.txt_spfl_1));
		assertEquals("u1", server.posted("restful/payment/userChannel").get("userId"));
		assertEquals("t1", server.posted("restful/bankCard/bankCardList").get("accessToken"));
		ListView cards = sheet();
		// Both cards are listed, the addCard entry included, and the first item is its bank name.
		assertEquals(2, cards.getCount());
		assertEquals("工商银行", cards.getItemAtPosition(0));
	}

	@Test
	public void tabsSwitchPanels() throws Exception {
		open();
		View root = a.getWindow().getDecorView();
		// Tabs are found by their tags 101, 102 and 103; each click shows that tab's panel and
		// title and hides the others.
		ViewGroup tab2 = (ViewGroup) root.findViewWithTag("102");
		click(tab2);
		assertEquals("远程收款", text(R.id.txt_m_title));
		assertEquals(View.GONE, a.findViewById(R.id.lyout_1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyout_2).getVisibility());
		// The first tab's divider and title color change when another tab is picked and come back
		// with tag 101; the picked tab's label turns common_yellow and its second child shows.
		assertEquals(View.GONE, a.findViewById(R.id.view_c_line).getVisibility());
		assertEquals(a.getResources().getColor(R.color.text_6), ((TextView) a.findViewById(R.id.txt_c_title)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.common_yellow), ((TextView) tab2.getChildAt(0)).getCurrentTextColor());
		assertEquals(View.VISIBLE, tab2.getChildAt(1).getVisibility());
		click(root.findViewWithTag("103"));
		assertEquals("短信付款", text(R.id.txt_m_title));
		assertEquals(View.GONE, a.findViewById(R.id.lyout_2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyout_3).getVisibility());
		assertEquals(View.GONE, tab2.getChildAt(1).getVisibility());
		click(root.findViewWithTag("101"));
		assertEquals("当面收款", text(R.id.txt_m_title));
		assertEquals(View.VISIBLE, a.findViewById(R.id.lyout_1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_c_line).getVisibility());
	}

	@Test
	public void pickedChannelPaysThroughGatewayPage() throws Exception {
		open();
		a.findViewById(R.id.txt_spfl_1).performClick();
		// The channel label opens a sheet over the same list view; position 2 is the quick plugin.
		pick(2);
		assertEquals("快捷", text(R.id.txt_spfl_1));
		type(R.id.txt_skje_1, "10");
		// The remark "r&amount=1" is percent-encoded to r%26amount%3D1, so it cannot add a second
		// amount parameter to the url.
		type(R.id.et_remark_1, "r&amount=1");
		click(button(R.id.lyout_1));
		Intent intent = started();
		assertEquals(JdPayWebActivity.class.getName(), intent.getComponent().getClassName());
		// Parameters come in the order pluginId, amount, remark, accessToken.
		String url = GATEWAY + "quickPlugin&amount=10&remark=r%26amount%3D1&accessToken=t1";
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(url, loaded(JdPayWebActivity.class, intent));
	}

	@Test
	public void receiveAsksForLocationAndAmount() throws Exception {
		open();
		// With location off the screen opens location settings before looking at the empty amount;
		// with it on, the empty amount is refused and nothing starts.
		locate(false);
		click(button(R.id.lyout_1));
		assertEquals("请开启GPS导航...", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());
		locate(true);
		click(button(R.id.lyout_1));
		assertEquals("金额不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(started());
	}

	@Test
	public void nfcOrderGoesToPlugin() throws Exception {
		// No channel is picked, so the first, nfcpayPlugin, is used; the order answer comes back
		// off the main thread, hence the wait for the result request.
		server.answer("restful/payment/receive-nfc", TestServer.ok("{\"merchantCode\":\"m1\",\"outOrderId\":\"o1\",\"totalAmount\":\"1250\",\"sign\":\"s1\"}"));
		open();
		type(R.id.txt_skje_1, "12.5");
		type(R.id.et_remark_1, "r");
		click(button(R.id.lyout_1));
		final ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		TestServer.waitFor(() -> (req[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		assertEquals(WepayPlugin.reqCod, req[0].requestCode);
		assertEquals(WepayPlugin.ACTION_PAY, req[0].intent.getAction());
		// The data extra is JSON carrying the answer's outOrderId and sign.
		JSONObject order = new JSONObject(req[0].intent.getStringExtra("data"));
		assertEquals("o1", order.getString("outOrderId"));
		assertEquals("s1", order.getString("sign"));
		// The amount is posted as typed, 12.5.
		assertEquals("12.5", server.posted("restful/payment/receive-nfc").get("amount"));
		assertEquals("nfcpayPlugin", server.posted("restful/payment/receive-nfc").get("pluginId"));
	}

	@Test
	public void unionPayChannelPicksCardOrAddsOne() throws Exception {
		open();
		a.findViewById(R.id.txt_spfl_1).performClick();
		pick(1);
		type(R.id.txt_skje_1, "5");
		// The space becomes %20 and the & becomes %26 in the expected url.
		type(R.id.et_remark_1, "a b&c");
		String unpayUrl = GATEWAY + "bcUnionPayPlugin&amount=5&remark=a%20b%26c&accessToken=t1";
		Dialog before = ShadowDialog.getLatestDialog();
		click(button(R.id.lyout_1));
		// For the union pay channel the receive button opens a fresh card sheet instead of
		// starting a screen.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		pick(0);
		Intent intent = started();
		// Picking c1 appends &bankCardId=c1 to the union pay url.
		assertEquals(unpayUrl + "&bankCardId=c1", loaded(JdPayWebActivity.class, intent));
		click(button(R.id.lyout_1));
		// Picking the addCard entry starts BankCardAddActivity with the url, without a bankCardId,
		// in its unpayUrl extra, and that screen loads the same url.
		pick(1);
		intent = started();
		assertEquals(BankCardAddActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(unpayUrl, intent.getStringExtra("unpayUrl"));
		assertEquals(unpayUrl, loaded(BankCardAddActivity.class, intent));
	}

	@Test
	public void remoteReceiveShowsQrCode() throws Exception {
		server.answer("restful/payment/qrCode", TestServer.ok("{\"skQRCode\":\"" + PNG + "\"}"));
		open();
		// The remote panel refuses an empty amount.
		click(button(R.id.lyout_2));
		assertEquals("金额不能为空!", ShadowToast.getTextOfLatestToast());
		type(R.id.txt_skje_2, "8");
		type(R.id.et_remark_2, "tea");
		click(button(R.id.lyout_2));
		final Intent[] intent = new Intent[1];
		// The QR answer is handled after a network round trip, so the test polls for the started
		// screen.
		TestServer.waitFor(() -> (intent[0] = started()) != null);
		assertEquals(SKQRCodeActivity.class.getName(), intent[0].getComponent().getClassName());
		assertEquals("tea", server.posted("restful/payment/qrCode").get("remarks"));
		SKQRCodeActivity qr = Robolectric.buildActivity(SKQRCodeActivity.class, intent[0]).setup().get();
		// The QR screen builds its image from the skQRCode text; the width check shows it became a
		// bitmap.
		BitmapDrawable img = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.img_myQRCode)).getDrawable();
		assertEquals(1, img.getBitmap().getWidth());
	}

	@Test
	public void nfcPluginAnswersShowToasts() throws Exception {
		open();
		// Each row holds request code, isPay (null for none), result code and expected toast: on
		// pay requests 25, 26 and 24 each give their own text, isPay false switches to the
		// balance-query texts, and code 1 gives the data error text shared with card-number
		// requests.
		Object[][] cases = {
				{WepayPlugin.reqCod, true, 25, "支付成功"}, {WepayPlugin.reqCod, true, 26, "支付失败"},
				{WepayPlugin.reqCod, true, 24, "支付已取消"}, {WepayPlugin.reqCod, true, 1, "数据异常"},
				{WepayPlugin.reqCod, false, 25, " 余额查询成功"}, {WepayPlugin.reqCod, false, 26, " 余额查询失败"},
				{WepayPlugin.reqCod, false, 24, " 余额查询已取消"}, {WepayPlugin.reqCod, null, 0, "出错啦"},
				{WepayPlugin.cardNoCod, null, 25, "获取卡号成功"}, {WepayPlugin.cardNoCod, null, 26, "获取卡号失败"},
				{WepayPlugin.cardNoCod, null, 24, "获取卡号取消"}, {WepayPlugin.cardNoCod, null, 1, "数据异常"}};
		for (Object[] c : cases) {
			Intent data = new Intent().putExtra("code", (Integer) c[2]).putExtra("data", "d");
			if (c[1] != null) {
				data.putExtra("isPay", (Boolean) c[1]);
			} else if (WepayPlugin.reqCod == (Integer) c[0]) {
				data = null;
			}
			a.onActivityResult((Integer) c[0], 0, data);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Null data on a card-number request gives that same generic error toast.
		a.onActivityResult(WepayPlugin.cardNoCod, 0, null);
		assertEquals("出错啦", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedOrEmptyChannelsLeaveNoChannelToCollectWith() throws Exception {
		// The first pass keeps this failure answer, whose errorReason becomes the toast; the
		// second answers an empty list, which shows no toast.
		server.answer("restful/payment/userChannel", TestServer.fail("渠道未开通"));
		for (String channels : new String[] { null, TestServer.ok("[]") }) {
			if (channels != null) {
				server.answer("restful/payment/userChannel", channels);
			}
			a = Robolectric.buildActivity(SKActivity.class).setup().get();
			// The channel label never fills here, so the test waits for the screen's loader
			// threads instead of polling a view.
			TestServer.waitForLoad(SKActivity.class);
			assertEquals(channels == null ? "渠道未开通" : null, ShadowToast.getTextOfLatestToast());
			assertEquals("", text(R.id.txt_spfl_1));
			type(R.id.txt_skje_1, "10");
			// Even with an amount typed, receiving without a channel is refused.
			click(button(R.id.lyout_1));
			assertEquals("请选择收款渠道!", ShadowToast.getTextOfLatestToast());
			assertNull(started());
			// Resetting toasts keeps the first pass's toast from being read as the second pass's
			// result.
			ShadowToast.reset();
		}
	}
}
