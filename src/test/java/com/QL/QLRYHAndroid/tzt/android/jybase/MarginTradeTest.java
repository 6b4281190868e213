package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin buy and sell from the margin menu (4371-4376: quote 428/429, holdings picker 403, order 400) against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarginTradeTest {
	TradeServer server;
	MarginActions.Account account;
	tztActivityRoot menu;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		MarginLoginTest.reset();
		menu = MarginLoginTest.marginMenu(MarginLoginTest.tradeMenu());
		account = server.margin.accounts.get("20020001");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		MarginLoginTest.leaveHome();
	}

	/** The margin menu's buy/sell item with this label, the stock code typed in. */
	TztJyRzrqActivityBuySell open(String label, String code) throws Exception {
		TztJyRzrqActivityBuySell screen = MarginLoginTest.open(menu, label, TztJyRzrqActivityBuySell.class);
		if (code != null)
			((EditText) screen.findViewById(R.id.tztrzrqtrade_buysell_stockcode)).setText(code);
		return screen;
	}

	/** Quotes the stock shown, orders `count` at the quoted price and confirms; returns the confirmation text. */
	String order(TztJyRzrqActivityBuySell screen, String count) throws Exception {
		final TextView name = (TextView) screen.findViewById(R.id.tztrzrqtrade_buysell_stockname);
		TradeLoginTest.waitFor(() -> name.getText().length() > 0);
		final int[] seen = { -1, 0 }; // the look-ups that follow the quote (408, 403) answered: no request for 4 rounds
		TradeLoginTest.waitFor(() -> {
			seen[1] = server.received.size() == seen[0] ? seen[1] + 1 : 0;
			seen[0] = server.received.size();
			return seen[1] >= 4;
		});
		((EditText) screen.findViewById(R.id.tztrzrqtrade_buysell_count)).setText(count);
		int before = server.margin.orders.size();
		ShadowAlertDialog.reset();
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		AlertDialog confirm = dialog("确认");
		String text = text(confirm);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> server.margin.orders.size() > before);
		String answer = text(dialog("合同号"));
		assertTrue(answer, answer.startsWith("委托已成功提交，合同号："));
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
	public void eachMarginItemSendsItsCreditType() throws Exception {
		String[] items = { "担保品买入", "融资买入", "融券卖出", "担保品卖出", "卖券还款", "买券还券", "现券还券" };
		String[] codes = { "600003", "600000", "600000", "600000", null, "600000", "600003" };
		int[] types = { 1, 3, 4, 2, 6, 5, 0 };
		String[] words = { "信用买入", "融资买入", "融券卖出", "信用卖出", "卖券还款", "买券还券", "现券还券" };
		for (int i = 0; i < items.length; i++) {
			TztJyRzrqActivityBuySell form = open(items[i], codes[i]);
			if (codes[i] == null) { // 卖券还款: the stock from the holdings picker (403)
				form.findViewById(R.id.tztrzrqtrade_buysell_chicangimg).performClick();
				ShadowAlertDialog picker = picker();
				assertEquals("600000 东方科技", picker.getItems()[0].toString());
				picker.clickOnItem(0);
				ShadowAlertDialog.reset();
			}
			String text = order(form, "100");
			assertTrue(text, text.contains(words[i]));
			assertEquals(words[i], types[i], server.margin.orders.get(i).creditType);
			if (i == 1) { // 融资买入: the account asked and sent, the count its limit allows; the debt and collateral it adds
				assertTrue(text, text.startsWith("委托帐号:E200200001\n"));
				assertEquals("9400", ((TextView) form.findViewById(R.id.tztrzrqtrade_buysell_cancount)).getText().toString());
				assertEquals("E200200001", server.margin.orders.get(1).holder);
				assertEquals(10000 + 2004, account.debt, 0.001);
				assertEquals(1100, account.collateral.get("600000")[0]);
			} else if (i == 2) { // 融券卖出: lent, and the cash it brings
				assertEquals(100, account.borrowed.get("600000")[0]);
				assertEquals(50000 - 552 + 2004, account.cash, 0.001);
			} else if (i == 4) { // 卖券还款 repays the financing
				assertEquals(10000, account.debt, 0.001);
				assertEquals(900, account.collateral.get("600000")[0]);
			}
		}
		assertEquals(100, account.borrowed.get("600003")[0]); // 现券还券 returned 100 of the 200 lent, from the 100 bought
		assertEquals(0, account.collateral.get("600003")[0]);
	}
}
