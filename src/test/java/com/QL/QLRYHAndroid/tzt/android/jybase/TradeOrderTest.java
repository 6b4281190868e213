package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.TradeServer;

/** Buying at the quote (3803) against the trading stand-in: the quote fills the form and its five-level book, the confirmed order becomes a deal and its contract number shows. */
@RunWith(RobolectricTestRunner.class)
public class TradeOrderTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		AppConfig.reconnectAll(); // a link left open by an earlier test reconnects to this server
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		// a logged-in session (the login itself is TradeLoginTest's)
		server.accounts.get("10010001").token = "TK-test";
		AppState.clientInfo.token = "TK-test";
		AppState.loginInfo.account = "10010001";
		AppState.setFlag(1, 0x10001L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static String text(android.app.Activity screen, int... ids) {
		StringBuilder b = new StringBuilder();
		for (int id : ids)
			b.append(b.length() > 0 ? " " : "").append(((TextView) screen.findViewById(id)).getText());
		return b.toString();
	}

	/** The text of the message dialog (OK only) that the form shows last. */
	static String result() {
		android.view.ViewGroup view = (android.view.ViewGroup) org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		return ((TextView) view.getChildAt(0)).getText().toString();
	}

	@Test
	public void buyAtTheQuoteBecomesADeal() throws Exception {
		final TztJyActivityBuySell screen = Robolectric.buildActivity(TztJyActivityBuySell.class,
				new Intent().putExtra("tztActivityKind", 3803)).setup().get();
		((EditText) screen.findViewById(R.id.tztedtstockcode)).setText("600000");
		final TextView account = (TextView) screen.findViewById(R.id.tzttxtaccount);
		TradeLoginTest.waitFor(() -> account.getText().length() > 0);
		assertEquals("东方科技", ((TextView) screen.findViewById(R.id.tzttxtstockname)).getText().toString());
		assertEquals("A100100001", account.getText().toString());
		// the five-level book around the last price 20.04, a step of 0.02 apart
		assertEquals("20.06 120 20.14 600", text(screen, R.id.tzttxtsell1, R.id.tztsellcount1, R.id.tzttxtsell5, R.id.tztsellcount5));
		assertEquals("20.02 100 19.94 500", text(screen, R.id.tzttxtbuy1, R.id.tztbuycount1, R.id.tzttxtbuy5, R.id.tztbuycount5));
		screen.findViewById(R.id.tzttxtsell1).performClick(); // a level's price fills the order's price
		assertEquals("20.06", ((EditText) screen.findViewById(R.id.tztedtprice)).getText().toString());

		((EditText) screen.findViewById(R.id.tztedtprice)).setText("20.04");
		((EditText) screen.findViewById(R.id.tztedtcount)).setText("100");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(org.robolectric.Shadows.shadowOf(confirm).getMessage().toString().contains("确认买入股票"));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> server.received.contains("110"));
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
		assertEquals("委托已成功提交，合同号：1", result());

		TradeServer.Order o = server.orders.get(0);
		assertEquals("600000", o.code);
		assertEquals(100, o.filled);
		assertEquals(600, server.accounts.get("10010001").positions.get("600000")[0]);
		assertEquals(100000 - 2004, server.accounts.get("10010001").cash, 0.001);
	}
}
