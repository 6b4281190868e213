/*
 * Drives third-board trading and the dated query lists from the trade menu against a TradeServer
 * on port 7779, checking screens and the server's offer list, positions and cash. Each test opens
 * a screen through TradeMenu, and the next helper waits for the screen it starts and builds it, so
 * flows chain from query to list to form. The order helper fills the third-board form for stock
 * 430002 and confirms it, and datedList sets both dates in the picker before opening the list.
 * setUp clears every leftover screen and marks the session logged in.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tzttrade.SanbanActions;
import tzttrade.TradeServer;

/** From the trade menu: third-board quotes, orders and cancels (更多 → 三板交易: 4310, 4301-4309) and the dated lists with the date picker and the detail screen (查询 → 历史成交, 对账单). */
@RunWith(RobolectricTestRunner.class)
public class TradeListTest {
	TradeServer server;
	TradeServer.Account account;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		AppConfig.reconnectAll();
		// Screens left by an earlier test are finished one by one until none is on top.
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		account = server.accounts.get("10010001");
		// Sets the flag 1L that the login tests check after a trade login, so menu items here open
		// without the login screen.
		AppState.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Builds the screen that `from` starts next (waiting for the trading answer that opens it). */
	static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		// The intent appears only after the server's answer arrives; waitFor polls up to 600 times
		// 50 ms before failing.
		TradeLoginTest.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		// The started screen must be the expected class, otherwise building it with that intent
		// would test the wrong screen.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	static void tool(Activity a, String label) {
		// Every toolbar child is taken as a TextView, and each one whose text equals the label is
		// clicked.
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.tzttoolbar);
		for (int i = 0; i < bar.getChildCount(); i++)
			if (label.equals(((TextView) bar.getChildAt(i)).getText().toString()))
				bar.getChildAt(i).performClick();
	}

	static void confirm() throws Exception {
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// The recorded dialogs are cleared before the click, so a later wait only sees dialogs
		// raised after it.
		ShadowAlertDialog.reset();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The third-board order form: a stock code's quote fills it, then price, count, 确定 and the confirm dialog's OK. */
	static void order(TztJyActivityBuySell form, String price, String count) throws Exception {
		((EditText) form.findViewById(R.id.tztedtstockcode)).setText("430002");
		TextView holder = (TextView) form.findViewById(R.id.tzttxtaccount);
		// The holder account fills in only after the quote for the typed code comes back; the
		// price and count are typed after that.
		TradeLoginTest.waitFor(() -> holder.getText().length() > 0);
		((EditText) form.findViewById(R.id.tztedtprice)).setText(price);
		((EditText) form.findViewById(R.id.tztedtcount)).setText(count);
		// The main looper runs for five seconds so the form's remaining answers are in before 确定
		// is pressed.
		TradeLoginTest.idle();
		form.findViewById(R.id.tzt_toolbtn1).performClick();
		confirm();
	}

	@Test
	public void aFixedPriceSellOfferFromTheQuoteListIsBought() throws Exception {
		tztActivitySanbanhq query = TradeMenu.tap(tztActivitySanbanhq.class, "更多", "三板交易", "三板行情");
		((android.widget.Spinner) query.findViewById(R.id.tzt_sbqh_spinner)).setSelection(1); // 定价卖出
		TradeLoginTest.idle();
		((EditText) query.findViewById(R.id.tzt_code_edit)).setText("430002");
		query.findViewById(R.id.tzt_toolbtn1).performClick(); // 查询: 199 YXMMLB=OS
		tztActivityjyQuery offers = next(query, tztActivityjyQuery.class);
		String shown = TradeQueryTest.texts(offers.getWindow().getDecorView());
		// Only the fixed-price sell offer 900002 is listed; 900001 is left out by the selected
		// offer kind.
		assertTrue(shown, shown.contains("900002|") && !shown.contains("900001|"));

		offers.selectRow(0);
		tool(offers, "买卖"); // 4302: a 定价 buy
		TztJyActivityBuySell form = next(offers, TztJyActivityBuySell.class);
		order(form, "5.50", "1000"); // 178
		MarginTradeTest.dialog("委托已成功提交");
		// The offer just placed is the last one in the server's list.
		SanbanActions.Offer mine = server.sanban.offers.get(server.sanban.offers.size() - 1);
		// The buy is direction B, type b, and was filled for all 1000.
		assertEquals("B b 1000", mine.direction + " " + mine.type + " " + mine.filled);
		assertEquals("委托已成功提交，合同号：" + mine.contract, TradeOrderTest.result());
		// The sell offer at index 1 is the one the buy matched, now filled for 1000.
		assertEquals(1000, server.sanban.offers.get(1).filled);
		assertEquals(1000, account.positions.get("430002")[0]);
		// 1000 shares at 5.50 cost 5500, so cash falls from 100000 to 94500.
		assertEquals(100000 - 5500, account.cash, 0.001);
	}

	@Test
	public void anIntentionOrderIsListedAndCanceled() throws Exception {
		TztJyActivityBuySell form = TradeMenu.tap(TztJyActivityBuySell.class, "更多", "三板交易", "意向买入"); // 4301
		order(form, "5.00", "2000");
		// Four offers exist before this one, so the new offer is the fifth, at index 4.
		TradeLoginTest.waitFor(() -> server.sanban.offers.size() == 5);
		SanbanActions.Offer mine = server.sanban.offers.get(4);
		// An intention order is type a and stays unfilled, filled 0.
		assertEquals("B a 0", mine.direction + " " + mine.type + " " + mine.filled);

		tool(form, "撤单"); // 4307: 179, opened from the form
		tztActivityjyQuery list = next(form, tztActivityjyQuery.class);
		String shown = TradeQueryTest.texts(list.getWindow().getDecorView());
		assertTrue(shown, shown.contains(mine.contract + "|") && shown.contains("意向|"));
		list.selectRow(0);
		tool(list, "撤单");
		confirm(); // 198
		TradeLoginTest.waitFor(() -> mine.canceled);
		assertTrue(mine.canceled);
		// After the cancel, cash is back at its starting 100000.
		assertEquals(100000, account.cash, 0.001);
	}

	/** Sets one of the date picker's dates through its dialog. */
	static void pick(tztActivityJySelectDateWhite picker, int view, int y, int m, int d) {
		picker.findViewById(view).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so a month of 2 sets March.
		dialog.updateDate(y, m, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the dialog's button answers through the main looper
	}

	/**
	 * The range runs from the 1st of fromMonth to the 28th of toMonth in 2025; with 2 and 2 that
	 * is 2025-03-01 to 2025-03-28.
	 */
	tztActivityjyQuery datedList(String item, int fromMonth, int toMonth) throws Exception {
		tztActivityJySelectDateWhite picker = TradeMenu.tap(tztActivityJySelectDateWhite.class, "查询", item);
		pick(picker, R.id.tztbeginDatePickerwhite, 2025, fromMonth, 1);
		pick(picker, R.id.tztendDatePickerwhite, 2025, toMonth, 28);
		picker.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		return next(picker, tztActivityjyQuery.class); // opened from the top screen
	}

	@Test
	public void dealHistoryIsPickedByDateAndPagedBackToTheFirstPage() throws Exception {
		tztActivityjyQuery table = datedList("历史成交", 2, 2); // 3827: 123, 2025-03-01 .. 2025-03-28
		JyRequestHandler page = MessageDispatcher.displayState.getCurrentPage();
		// The first page holds 20 rows, and column 7 holds the deal's identifier.
		assertEquals(20, page.rowList.size());
		assertEquals("H0301", page.rowList.get(0)[7]);
		assertFalse(TradeQueryTest.texts(table.getWindow().getDecorView()).contains("H0203|"));

		tool(table, "下页");
		// The next page holds the remaining 5 of the 25 deals in range, starting with H0321.
		TradeLoginTest.waitFor(() -> page.rowList.size() == 5);
		assertEquals("H0321", page.rowList.get(0)[7]);
		tool(table, "上页"); // StartPos=0 again: the title row is not taken for a deal
		TradeLoginTest.waitFor(() -> page.rowList.size() == 20);
		assertEquals("H0301", page.rowList.get(0)[7]);
		// The title row is kept apart from the rows, so the first title is 成交日期.
		assertEquals("成交日期", page.titleList.get(0));
	}

	@Test
	public void theStatementsDetailStepsThroughItsRows() throws Exception {
		tztActivityjyQuery table = datedList("对账单", 1, 1); // 3829: 121, February 2025: two deals
		// February holds two deals, so row 1 is the second one, H0203.
		assertEquals(2, MessageDispatcher.displayState.getCurrentPage().rowList.size());
		table.selectRow(1);
		tool(table, "详细"); // 3399
		tztActivityjyDetail detail = next(table, tztActivityjyDetail.class);
		ListView lines = (ListView) detail.findViewById(R.id.tzt_jy_detail_listview);
		assertTrue(lines.getAdapter().getItem(7).toString(), lines.getAdapter().getItem(7).toString().contains("H0203"));
		tool(detail, "上条");
		lines = (ListView) detail.findViewById(R.id.tzt_jy_detail_listview);
		assertTrue(lines.getAdapter().getItem(7).toString(), lines.getAdapter().getItem(7).toString().contains("H0201"));
	}
}
