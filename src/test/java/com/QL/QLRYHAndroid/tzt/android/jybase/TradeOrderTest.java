/*
 * Drives the order form, the holdings and day lists and the cancel table through the app's trade
 * menu. Each test runs against a TradeServer started on port 7779 and stopped afterwards. Results
 * are read from both sides: the screens' text and dialogs, and the server's recorded orders and
 * the account's positions and cash. The static helpers text, result and order are the shared steps
 * for filling the form and reading its dialogs.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.TradeServer;

/** From the trade menu: 买入 fills the form and its five-level book from the quote, the confirmed order shows its contract number; it and a 卖出 from the holdings' row are shown in 当日成交 and 当日委托; an order of another stock below its price waits and 撤单 cancels it, the list dropping it. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderTest {
	/**
	 * Started anew for each test, so orders, positions and cash begin from the server's starting
	 * state every time.
	 */
	TradeServer server;
	/**
	 * The account "10010001" whose positions and cash the tests check after orders fill.
	 */
	TradeServer.Account account;

	@Before
	public void setUp() throws Exception {
		// The server must be up before reconnectAll below, or the reconnecting links would find
		// nothing on the port.
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		AppConfig.reconnectAll(); // a link left open by an earlier test reconnects to this server
		// Finishes screens one at a time until none is left, so each test opens its first screen
		// on an empty stack.
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		// Flag 1L is the one the expired-session test in TradeQueryTest expects to be no longer
		// fully set once the session ends.
		AppState.setFlag(0, 1L);
		// Fetched after start, so it is this test's account object and not one left from an
		// earlier server.
		account = server.accounts.get("10010001");
	}

	@After
	public void tearDown() throws Exception {
		// Frees port 7779 for the next test's server.
		server.stop();
	}

	/**
	 * Joins the text of each listed TextView with one space between them: ids for sell1 and its
	 * count give "20.06 120". An id that is not on the screen gives null and a
	 * NullPointerException.
	 */
	static String text(android.app.Activity screen, int... ids) {
		StringBuilder b = new StringBuilder();
		// The space is added only once something is already in the builder, so there is no leading
		// space.
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
		return b.toString();
	}

	/** The text of the message dialog (OK only) that the form shows last. */
	static String result() {
		// The dialog's own view is taken, not its message field; its first child holds the text.
		android.view.ViewGroup view = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	/** Fills the order form (the stock code's quote first) and confirms; returns what the confirm dialog asked. */
	static String order(TztJyActivityBuySell form, String code, String price, String count) throws Exception {
		((EditText) form.findViewById(R.id.tztedtstockcode)).setText(code);
		// The account field is filled only once the stock's reply arrives, so waiting on it keeps
		// price and count from being typed before that reply.
		final TextView holder = (TextView) form.findViewById(R.id.tzttxtaccount);
		TradeLoginTest.waitFor(() -> holder.getText().length() > 0);
		((EditText) form.findViewById(R.id.tztedtprice)).setText(price);
		((EditText) form.findViewById(R.id.tztedtcount)).setText(count);
		// Lets the app's pending work settle before the click, so the typed price and count are
		// the ones sent.
		TradeLoginTest.idle();
		// Without this reset, the wait below could return at once on a dialog left from an earlier
		// step.
		ShadowAlertDialog.reset();
		form.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String asked = MarginTradeTest.text(confirm);
		// Reset again so callers that wait for the result dialog do not take this confirm dialog
		// for it.
		ShadowAlertDialog.reset();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 110
		return asked;
	}

	@Test
	public void aBuyAndASellAreShownInTodaysDeals() throws Exception {
		// Opens the form from the menu's 买入 item; the code then typed fetches the quote that fills
		// the name, account and book.
		TztJyActivityBuySell buy = TradeMenu.tap(TztJyActivityBuySell.class, "买入");
		((EditText) buy.findViewById(R.id.tztedtstockcode)).setText("600000");
		final TextView holder = (TextView) buy.findViewById(R.id.tzttxtaccount);
		TradeLoginTest.waitFor(() -> holder.getText().length() > 0);
		assertEquals("东方科技", ((TextView) buy.findViewById(R.id.tzttxtstockname)).getText().toString());
		assertEquals("A100100001", holder.getText().toString());
		// the five-level book around the last price 20.04, a step of 0.02 apart
		assertEquals("20.06 120 20.14 600", text(buy, R.id.tzttxtsell1, R.id.tztsellcount1, R.id.tzttxtsell5, R.id.tztsellcount5));
		// Like the sell side just above (20.06 = 20.04 + 0.02 up to 20.14 = 20.04 + 5 × 0.02), the
		// buy levels step down: 20.02 = 20.04 − 0.02 to 19.94 = 20.04 − 5 × 0.02, with counts from
		// 100 up to 500.
		assertEquals("20.02 100 19.94 500", text(buy, R.id.tzttxtbuy1, R.id.tztbuycount1, R.id.tzttxtbuy5, R.id.tztbuycount5));
		buy.findViewById(R.id.tzttxtsell1).performClick(); // a level's price fills the order's price
		assertEquals("20.06", ((EditText) buy.findViewById(R.id.tztedtprice)).getText().toString());
		// The typed 20.04 replaces the 20.06 just filled from the book; order retypes the code and
		// waits for the quote again.
		assertTrue(order(buy, "600000", "20.04", "100").contains("确认买入股票"));
		// Waits for both the server's record of the order and the result dialog, since either can
		// come first.
		TradeLoginTest.waitFor(() -> server.orders.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("委托已成功提交，合同号：1", result());
		// The holdings test shows 500 held; this buy of 100 makes 600.
		assertEquals(600, account.positions.get("600000")[0]);
		// 100 shares at 20.04 cost 2004, taken from cash that starts at 100000 (the funds test
		// shows 100000.00).
		assertEquals(100000 - 2004, account.cash, 0.001);

		tztActivityjyQuery holdings = TradeMenu.tap(tztActivityjyQuery.class, "查询", "持仓"); // 117
		// Row 0 of the holdings list is the stock just bought.
		holdings.selectRow(0);
		TradeListTest.tool(holdings, "卖出"); // 3804 for the row's stock
		TztJyActivityBuySell sell = TradeMenu.next(TztJyActivityBuySell.class);
		// The field that shows how many shares can be sold; the wait below checks that it shows
		// the 600 held.
		final TextView can = (TextView) sell.findViewById(R.id.tzttxtcancount);
		TradeLoginTest.waitFor(() -> can.getText().toString().contains("600")); // 151
		((EditText) sell.findViewById(R.id.tztedtprice)).setText("19.00");
		((EditText) sell.findViewById(R.id.tztedtcount)).setText("200");
		sell.findViewById(R.id.tzt_toolbtn1).performClick();
		// Answers the confirm dialog, which sends the order with Direction=S.
		TradeListTest.confirm(); // 110 Direction=S
		TradeLoginTest.waitFor(() -> server.orders.size() == 2);
		// The whole 200 filled even though the price typed was 19.00, below the last price.
		assertEquals("卖出 200", server.orders.get(1).direction + " " + server.orders.get(1).filled);
		assertEquals(400, account.positions.get("600000")[0]);
		// The sell filled at the last price, not at 19.00: 200 × 20.04 = 4008 comes back to cash.
		assertEquals(100000 - 2004 + 4008, account.cash, 0.001); // both at the last price

		tztActivityjyQuery deals = TradeMenu.tap(tztActivityjyQuery.class, "查询", "当日成交"); // 122
		String shown = TradeQueryTest.texts(deals.findViewById(R.id.tzt_htable_vscroll));
		// Cells come out joined by "|" from TradeQueryTest.texts; day deals list the fill price,
		// 20.04 for both.
		assertTrue(shown, shown.contains("东方科技|买入|20.04|100|") && shown.contains("东方科技|卖出|20.04|200|")); // at the price it filled at
		tztActivityjyQuery orders = TradeMenu.tap(tztActivityjyQuery.class, "查询", "当日委托"); // 114
		shown = TradeQueryTest.texts(orders.findViewById(R.id.tzt_htable_vscroll));
		// Day orders list the price typed instead, so the sell shows 19.00, followed by its count
		// of 200 twice.
		assertTrue(shown, shown.contains("东方科技|买入|20.04|100|100|") && shown.contains("东方科技|卖出|19.00|200|200|"));
	}

	@Test
	public void anOrderBelowThePriceWaitsAndIsCanceledFromTheList() throws Exception {
		// 50.00 is below the price of 600001, so the order is recorded but does not fill.
		order(TradeMenu.tap(TztJyActivityBuySell.class, "买入"), "600001", "50.00", "100");
		TradeLoginTest.waitFor(() -> server.orders.size() == 1);
		// Kept to read its contract number and, later, its canceled flag.
		TradeServer.Order o = server.orders.get(0);
		assertEquals(0, o.filled);

		tztActivityjyQuery table = TradeMenu.tap(tztActivityjyQuery.class, "撤单"); // 152
		assertEquals("撤单", ((TextView) table.findViewById(R.id.tzt_midletext)).getText().toString());
		String shown = TradeQueryTest.texts(table.findViewById(R.id.tzt_htable_vscroll));
		// The contract number appears in the table beside its header, and the waiting order's row
		// shows code, name, side, price and count.
		assertTrue(shown, shown.contains("合同号|" + o.contract + "|") && shown.contains("证券代码|证券名称|") && shown.contains("600001|华夏银行股份|买入|50.00|100|"));

		table.selectRow(0);
		TradeListTest.tool(table, "撤单");
		// Answers the cancel's confirm dialog, which sends the withdraw request.
		TradeListTest.confirm(); // BATCHWITHDRAW
		TradeLoginTest.waitFor(() -> o.canceled);
		// On failure the message lists every request the server received.
		assertTrue(server.received.toString(), o.canceled);
		// After the cancel the app asks for the list again, and the waiting order's row drops out
		// when that reply arrives.
		TradeLoginTest.waitFor(() -> !TradeQueryTest.texts(table.findViewById(R.id.tzt_htable_vscroll)).contains("华夏银行股份|"));
		assertTrue(!TradeQueryTest.texts(table.findViewById(R.id.tzt_htable_vscroll)).contains("华夏银行股份|")); // the list is asked again
		// Counting requests before 刷新 lets the wait below be sure a fresh list came back before
		// the next check.
		int asked = server.received.size();
		TradeListTest.tool(table, "刷新");
		TradeLoginTest.waitFor(() -> server.received.size() > asked);
		assertTrue(!TradeQueryTest.texts(table.findViewById(R.id.tzt_htable_vscroll)).contains("华夏银行股份|"));
		// Nothing filled and the order was canceled, so cash is back where it started.
		assertEquals(100000, account.cash, 0.001);
	}

	@Test
	public void aStockPickedFromTheHoldingsFillsTheSellForm() throws Exception {
		// Opened from the menu's 卖出 item, with no stock code filled in yet.
		TztJyActivityBuySell sell = TradeMenu.tap(TztJyActivityBuySell.class, "卖出");
		// Cleared so the wait below sees only the picker dialog this click opens.
		ShadowAlertDialog.reset();
		sell.findViewById(R.id.tztbtnSelectStock).performClick(); // 117, the held stocks
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView() != null);
		android.widget.ListView picker = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		int row = 0;
		// Rows are matched on the code and a trailing space, so a longer code that begins with
		// 600000 is not taken; if no row matches, getItem throws.
		while (!picker.getAdapter().getItem(row).toString().startsWith("600000 "))
			row++;
		// Clicking the row should put its code into the form's code field.
		org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		assertEquals("600000", ((EditText) sell.findViewById(R.id.tztedtstockcode)).getText().toString());
		final TextView name = (TextView) sell.findViewById(R.id.tzttxtstockname);
		// The name arrives with the stock's reply after the code is set.
		TradeLoginTest.waitFor(() -> name.getText().length() > 0); // 151 for the picked stock
		assertEquals("东方科技", name.getText().toString());
	}
}
