/*
 * Runs several card-related screens (ID check, bank and loan lists, adding a repayment card, the
 * card-application page) under Robolectric against a TestServer. Each test opens its own server in
 * try-with-resources, registers answers by path, builds the screen and waits for asynchronous
 * loads with waitFor. Buttons with no id are reached by their index in the root layout, and
 * screens opened by a tap are checked by their intent and then built from it with start(). Form
 * checks confirm both the toast and that nothing was posted.
 */
package com.pelbelor.zmsbpay.cards;

import static com.pelbelor.zmsbpay.TestServer.ok;
import static com.pelbelor.zmsbpay.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.zmsbpay.R;
import com.pelbelor.zmsbpay.TestServer;
import com.pelbelor.zmsbpay.activity.CreditIncreaseActivity;
import com.pelbelor.zmsbpay.activity.IdCardPhotoActivity;
import com.pelbelor.zmsbpay.activity.IdCardQueryActivity;
import com.pelbelor.zmsbpay.activity.IncreaseBankActivity;
import com.pelbelor.zmsbpay.activity.LoanActivity;
import com.pelbelor.zmsbpay.activity.WebActivity;
import com.pelbelor.zmsbpay.activity.receive.CreditRepaymentActivity;
import com.pelbelor.zmsbpay.activity.receive.creditrepayment.CreditAddActivity;
import com.pelbelor.zmsbpay.activity.receive.creditrepayment.CreditInfoActivity;
import com.pelbelor.zmsbpay.bannerview.ViewFlow;
import com.pelbelor.zmsbpay.common.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	private static final String BANKS = "[{\"bankId\":\"b1\",\"bankName\":\"工商银行\"},{\"bankId\":\"b2\",\"bankName\":\"建设银行\"}]";

	/** Child i of the screen's root layout (the views that have no id: titles, buttons). */
	private static View child(Activity a, int i) {
		// Reaches past the content frame to the layout the screen set, then takes its child i; the
		// tests rely on fixed indexes such as 3 for the query button and 4 for the add-card
		// submit.
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	private static <T extends Activity> T start(Intent intent, Class<T> type) {
		// Fails the test if the intent targets another screen, then builds the target with that
		// intent so it can read the extras.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Queries name and id; returns the result screen that the answer opens. */
	private static IdCardPhotoActivity query(TestServer server, String returnValue) throws Exception {
		// The answer is registered before the screen is built, so the tap's request finds it.
		server.answer("restful/identity/query_idcard", ok(returnValue));
		final IdCardQueryActivity a = Robolectric.buildActivity(IdCardQueryActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_realName)).setText("张三");
		((EditText) a.findViewById(R.id.et_idCard)).setText("110101199001011234");
		child(a, 3).performClick();
		// peek leaves the intent queued; getNextStartedActivity below takes it, so a second
		// query() waits on a fresh one.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("110101199001011234", server.posted("restful/identity/query_idcard").get("idCard"));
		return start(shadowOf(a).getNextStartedActivity(), IdCardPhotoActivity.class);
	}

	@Test
	public void idCardQueryShowsWhetherNameAndNumberMatch() throws Exception {
		try (TestServer server = new TestServer()) {
			// A match answer that carries a photo must show the match text and decode the photo
			// into a bitmap.
			IdCardPhotoActivity photo = query(server, "{\"photo\":\"" + PNG + "\",\"compresult\":\"true\"}");
			assertEquals("姓名与身份证号一致", text(photo.getWindow().getDecorView(), R.id.q_result));
			assertNotNull(((BitmapDrawable) ((ImageView) photo.findViewById(R.id.img)).getDrawable()).getBitmap());

			// A mismatch answer without a photo leaves the image view with no drawable.
			photo = query(server, "{\"compresult\":\"false\"}");
			assertEquals("姓名与身份证号不一致", text(photo.getWindow().getDecorView(), R.id.q_result));
			assertNull(((ImageView) photo.findViewById(R.id.img)).getDrawable());
		}
	}

	@Test
	public void idCardQueryNeedsNameThenNumber() throws Exception {
		try (TestServer server = new TestServer()) {
			IdCardQueryActivity a = Robolectric.buildActivity(IdCardQueryActivity.class).setup().get();
			child(a, 3).performClick();
			// The name is checked before the ID number, so with both empty only the name toast
			// appears.
			assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
			((EditText) a.findViewById(R.id.et_realName)).setText("张三");
			child(a, 3).performClick();
			assertEquals("身份证号不能为空!", ShadowToast.getTextOfLatestToast());
			// A null posted map means the form checks stopped the tap before any request was sent.
			assertNull(server.posted("restful/identity/query_idcard"));
		}
	}

	@Test
	public void increaseBankListsBanksAndOpensTheBank() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer("restful/bank/banks", ok(BANKS));
			final IncreaseBankActivity a = Robolectric.buildActivity(IncreaseBankActivity.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null);
			// Both banks in the answer become rows, in answer order, so position 1 is the second
			// bank.
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("建设银行", text(list.getAdapter().getView(1, null, list), R.id.txt_name));

			// Position 1 with id 1 picks the second bank, whose bankId b2 is passed on to the next
			// screen.
			list.performItemClick(null, 1, 1);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals("b2", intent.getStringExtra("bankId"));
			CreditIncreaseActivity increase = start(intent, CreditIncreaseActivity.class);
			assertEquals("提额", ((TextView) child(increase, 0)).getText().toString());
		}
	}

	@Test
	public void loanListsLoansAndOpensTheApplyPage() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer("restful/loan/loans", ok("[{\"name\":\"快贷\",\"applyUrl\":\"http://loan.example/a\"},"
					+ "{\"name\":\"易贷\",\"applyUrl\":\"http://loan.example/b\"}]"));
			final LoanActivity a = Robolectric.buildActivity(LoanActivity.class).setup().get();
			final ListView list = (ListView) a.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("快贷", text(list.getAdapter().getView(0, null, list), R.id.txt_name));

			// Tapping the second loan opens the web screen with that loan's name as title and its
			// applyUrl as url.
			list.performItemClick(null, 1, 1);
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals("易贷", intent.getStringExtra("title"));
			assertEquals("http://loan.example/b", intent.getStringExtra("url"));
		}
	}

	/** A CreditAddActivity opened from the repayment screen's add-card button, its banks loaded. */
	private static CreditAddActivity openCreditAdd() throws Exception {
		CreditRepaymentActivity repayment = Robolectric.buildActivity(CreditRepaymentActivity.class).setup().get();
		// Child 1 of the repayment screen is the add-card button.
		child(repayment, 1).performClick();
		CreditAddActivity a = start(shadowOf(repayment).getNextStartedActivity(), CreditAddActivity.class);
		// The add-card screen shows a dialog while its bank list loads; once it is dismissed, the
		// bank sheet has data to pick from.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	@Test
	public void creditRepaymentAddsACard() throws Exception {
		try (TestServer server = new TestServer()) {
			// answer returns the server, so both paths are registered in one chain.
			server.answer("restful/bank/banks", ok(BANKS)).answer("restful/bankCard/register", ok("{}"));
			final CreditAddActivity a = openCreditAdd();
			((EditText) a.findViewById(R.id.et_card)).setText("6222000011112222");
			TextView bankTxt = (TextView) a.findViewById(R.id.txt_bank);
			// Keeps the tap on the bank field further from the earlier tap than the double-click
			// interval.
			Thread.sleep(600);
			bankTxt.performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			((ListView) sheet.findViewById(R.id.list_data)).performItemClick(null, 1, 1);
			assertEquals("建设银行", bankTxt.getText().toString());
			((EditText) a.findViewById(R.id.et_name)).setText("张三");
			child(a, 4).performClick();

			// The screen finishes after a successful register answer.
			waitFor(() -> a.isFinishing());
			Map<String, String> expected = new HashMap<String, String>();
			expected.put("cardNumber", "6222000011112222");
			expected.put("bankId", "b2");
			expected.put("name", "张三");
			Map<String, String> posted = server.posted("restful/bankCard/register");
			// Drops every other posted field so the check compares only card number, bank id and
			// name; a missing one still fails the equality.
			posted.keySet().retainAll(expected.keySet());
			assertEquals(expected, posted);
		}
	}

	@Test
	public void creditAddChecksCardThenBankThenName() throws Exception {
		try (TestServer server = new TestServer()) {
			server.answer("restful/bank/banks", ok(BANKS));
			CreditAddActivity a = openCreditAdd();
			((EditText) a.findViewById(R.id.et_name)).setText("张三");
			// With only the name filled, the card number is reported first, so the checks run
			// card, then bank, then name.
			child(a, 4).performClick();
			assertEquals("请先填写卡号!", ShadowToast.getTextOfLatestToast());
			((EditText) a.findViewById(R.id.et_card)).setText("6222000011112222");
			child(a, 4).performClick();
			assertEquals("请先选择银行!", ShadowToast.getTextOfLatestToast());

			Thread.sleep(600);
			a.findViewById(R.id.txt_bank).performClick();
			((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_data)).performItemClick(null, 0, 0);
			((EditText) a.findViewById(R.id.et_name)).setText("");
			child(a, 4).performClick();
			assertEquals("请先填写姓名!", ShadowToast.getTextOfLatestToast());
			assertNull(server.posted("restful/bankCard/register"));
		}
	}

	@Test
	public void creditInfoShowsCachedAdsAndBanksTwoARow() throws Exception {
		try (TestServer server = new TestServer()) {
			String ad = HttpUtils.getServerUrl() + "ad/";
			// The banner reads its images and target urls from these cached preferences rather
			// than from the server.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
					.putInt("ADVERT_IMGS_COUNT", 2)
					.putString("ADVERT_IMGS_0", ad + "0.png").putString("ADVERT_URLS_0", "http://ad.example/0")
					.putString("ADVERT_IMGS_1", ad + "1.png").putString("ADVERT_URLS_1", "http://ad.example/1")
					.commit();
			StringBuilder banks = new StringBuilder();
			for (int i = 0; i < 3; i++) {
				// Three banks, each with its own id, name, remarks, logo path and apply url
				// numbered 0 to 2.
				banks.append(i == 0 ? "" : ",").append("{\"bankId\":\"b" + i + "\",\"bankName\":\"银行" + i
						+ "\",\"remarks\":\"说明" + i + "\",\"logo\":\"logo/" + i + ".png\",\"applyUrl\":\"http://apply.example/" + i + "\"}");
			}
			// The list is read from a banks array nested in returnValue.
			server.answer("restful/bank/applyBanks", ok("{\"banks\":[" + banks + "]}"));
			final CreditInfoActivity a = Robolectric.buildActivity(CreditInfoActivity.class).setup().get();
			ViewFlow banner = (ViewFlow) a.findViewById(R.id.viewflow);
			// Banner items are the cached image urls in index order.
			assertEquals(ad + "1.png", banner.getAdapter().getItem(1));
			banner.getChildAt(0).performClick();
			assertEquals("http://ad.example/0", shadowOf(a).getNextStartedActivity().getStringExtra("url"));

			final ListView list = (ListView) a.findViewById(R.id.list);
			waitFor(() -> list.getAdapter() != null);
			ListAdapter adapter = list.getAdapter();
			// Three banks placed two to a row give two rows: banks 0 and 1, then bank 2 alone.
			assertEquals(2, adapter.getCount());
			// Logo paths get the server url prepended.
			assertEquals(HttpUtils.getServerUrl() + "logo/0.png", ((Map<?, ?>) adapter.getItem(0)).get("logo"));
			View row0 = adapter.getView(0, null, list);
			View row1 = adapter.getView(1, null, list);
			assertEquals("银行1", text(row0, R.id.img_title_2));
			assertEquals("说明1", text(row0, R.id.img_sub_title_2));
			// The second slot of the last row has no bank, so its button is hidden but keeps its
			// space.
			assertEquals(View.INVISIBLE, row1.findViewById(R.id.btn_banka2).getVisibility());

			row0.findViewById(R.id.btn_banka2).performClick();
			Intent intent = shadowOf(a).getNextStartedActivity();
			assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
			// The web screen's title is the bank name with "(办卡)" appended.
			assertEquals("银行1(办卡)", intent.getStringExtra("title"));
			assertEquals("http://apply.example/1", intent.getStringExtra("url"));
			row1.findViewById(R.id.btn_banka1).performClick();
			assertEquals("银行2(办卡)", shadowOf(a).getNextStartedActivity().getStringExtra("title"));
		}
	}

	@Test
	public void creditInfoFailedLoadShowsTheErrorAndNoRows() throws Exception {
		try (TestServer server = new TestServer()) {
			// returnValue without "banks": the load throws
			server.answer("restful/bank/applyBanks", ok("{}"));
			CreditInfoActivity a = Robolectric.buildActivity(CreditInfoActivity.class).setup().get();
			waitFor(() -> "获取数据失败!".equals(ShadowToast.getTextOfLatestToast()));
			// After the failed load no adapter is ever set, so the list shows no rows.
			assertNull(((ListView) a.findViewById(R.id.list)).getAdapter());
		}
	}
}
