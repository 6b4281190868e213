package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin buy and sell (4371-4376: quote 428/429, holdings picker 403, order 400) against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarginTradeTest {
	TradeServer server;
	MarginActions.Account account;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		com.QL.QLRYHAndroid.tzt.android.common.AppConfig.reconnectAll(); // a connection kept from an earlier test's stand-in
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		marginSession(server);
		account = server.margin.accounts.get("20020001");
	}

	/** A logged-in margin session (the login itself is MarginLoginTest's). */
	static void marginSession(TradeServer server) {
		server.margin.accounts.get("20020001").token = HqHelper.clientInfo.token = "TKR-test";
		HqHelper.loginInfo.account = "20020001";
		AppState.setFlag(1, 0x10000L);
		HqHelper.setFlag(1, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static TztJyRzrqActivityBuySell open(int kind) {
		return Robolectric.buildActivity(TztJyRzrqActivityBuySell.class, new Intent().putExtra("tztActivityKind", kind)).setup().get();
	}

	/** Quotes the stock shown, orders `count` at the quoted price and confirms; returns the confirmation text. */
	String order(TztJyRzrqActivityBuySell screen, String count) throws Exception {
		final TextView name = (TextView) screen.findViewById(R.id.tztrzrqtrade_buysell_stockname);
		TradeLoginTest.waitFor(() -> name.getText().length() > 0);
		((EditText) screen.findViewById(R.id.tztrzrqtrade_buysell_count)).setText(count);
		int before = server.margin.orders.size();
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		AlertDialog confirm = dialog("确认");
		String text = text(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> server.margin.orders.size() > before);
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm); // the answer
		ShadowAlertDialog.reset();
		return text;
	}

	/** The latest dialog once its message holds `word` (progress dialogs come and go meanwhile). */
	static AlertDialog dialog(String word) throws Exception {
		TradeLoginTest.waitFor(() -> text(ShadowAlertDialog.getLatestAlertDialog()).contains(word));
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A dialog's text: its message, or the text view the one-button notices carry. */
	static String text(android.app.Dialog d) {
		if (d == null)
			return "";
		ShadowAlertDialog s = shadowOf((AlertDialog) d);
		if (s.getMessage() != null && s.getMessage().length() > 0)
			return s.getMessage().toString();
		android.view.View v = s.getView();
		return v instanceof android.view.ViewGroup && ((android.view.ViewGroup) v).getChildAt(0) instanceof TextView
				? ((TextView) ((android.view.ViewGroup) v).getChildAt(0)).getText().toString() : "";
	}

	/** The latest dialog once it is a list. */
	static ShadowAlertDialog picker() throws Exception {
		TradeLoginTest.waitFor(() -> {
			try {
				return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length > 0;
			} catch (RuntimeException e) {
				return false;
			}
		});
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void financedBuyRaisesTheDebtAndSellToRepayLowersIt() throws Exception {
		TztJyRzrqActivityBuySell buy = open(4372);
		((EditText) buy.findViewById(R.id.tztrzrqtrade_buysell_stockcode)).setText("600000");
		String text = order(buy, "100");
		assertTrue(text, text.contains("融资买入"));
		assertEquals("9400", ((TextView) buy.findViewById(R.id.tztrzrqtrade_buysell_cancount)).getText().toString());
		MarginActions.Order o0 = server.margin.orders.get(0);
		assertEquals(o0.price + " " + o0.filled + " " + o0.creditType, 10000 + 2004, account.debt, 0.001);
		assertEquals(1100, account.collateral.get("600000")[0]);

		TztJyRzrqActivityBuySell sell = open(4375);
		sell.findViewById(R.id.tztrzrqtrade_buysell_chicangimg).performClick(); // holdings picker (403)
		ShadowAlertDialog picker = picker();
		assertEquals("600000 东方科技", picker.getItems()[0].toString());
		picker.clickOnItem(0);
		ShadowAlertDialog.reset();
		assertTrue(order(sell, "100").contains("卖券还款"));
		assertEquals(10000, account.debt, 0.001);
		assertEquals(1000, account.collateral.get("600000")[0]);
	}

	@Test
	public void eachMarginCodeSendsItsCreditType() throws Exception {
		int[][] table = { { 4371, 1 }, { 4372, 3 }, { 4373, 4 }, { 4374, 2 }, { 4375, 6 }, { 4376, 5 } };
		String[] words = { "信用买入", "融资买入", "融券卖出", "信用卖出", "卖券还款", "买券还券" };
		for (int i = 0; i < table.length; i++) {
			TztJyRzrqActivityBuySell screen = open(table[i][0]);
			((EditText) screen.findViewById(R.id.tztrzrqtrade_buysell_stockcode)).setText("600000");
			assertTrue(words[i], order(screen, "100").contains(words[i]));
			assertEquals(words[i], table[i][1], server.margin.orders.get(i).creditType);
		}
	}
}
