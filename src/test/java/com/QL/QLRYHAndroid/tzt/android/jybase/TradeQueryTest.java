package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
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

import tzttrade.TradeServer;

/** Holdings (3822, action 117) against the trading stand-in: the list opens in the table screen with the held stock, which its 卖出 sells (151, 110). */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		AppConfig.reconnectAll();
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		server.accounts.get("10010001").token = "TK-test";
		AppState.clientInfo.token = "TK-test";
		AppState.loginInfo.account = "10010001";
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	Activity host() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AppConfig.getInstance(host);
		AppConfig.onResume(); // the trade link, open since the trade login
		ActivityLauncher.getInstance().addActivity(host);
		AppState.setFlag(1, 0x10001L); // system and trade login (after the client's settings are read)
		return host;
	}

	@Test
	public void expiredSessionLogsOutAndAsksForTheTradeLogin() throws Exception {
		final Activity host = host();
		server.accounts.get("10010001").token = "TK-renewed";
		MessageDispatcher.postMessage(3822, 0, 0);
		final Intent[] next = new Intent[1];
		TradeLoginTest.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertEquals(tztActivityjylogin.class.getName(), next[0].getComponent().getClassName());
		assertTrue(!AppState.hasAllFlags(1L));
	}

	@Test
	public void holdingsOpenInTheTable() throws Exception {
		final Activity host = host();
		MessageDispatcher.postMessage(3822, 0, 0);
		final Intent[] next = new Intent[1];
		TradeLoginTest.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		assertNotNull(server.received.toString(), next[0]);
		assertEquals(3822, next[0].getIntExtra("tztActivityKind", 0));
		assertTrue(server.received.contains("117"));

		tztActivityjyQuery table = Robolectric.buildActivity(tztActivityjyQuery.class, next[0]).setup().get();
		String shown = texts(table.findViewById(R.id.tzt_htable_linearlayout));
		assertTrue(shown, shown.contains("证券名称|"));
		assertTrue(shown, shown.contains("东方科技|"));
		assertTrue(shown, shown.contains("500|"));
	}

	@Test
	public void aHeldStockIsSoldFromTheHoldings() throws Exception {
		final Activity host = host();
		MessageDispatcher.postMessage(3822, 0, 0);
		tztActivityjyQuery table = TradeListTest.next(host, tztActivityjyQuery.class);
		table.selectRow(0);
		TradeListTest.tool(table, "卖出"); // 3804 for the row's stock
		TztJyActivityBuySell sell = TradeListTest.next(table, TztJyActivityBuySell.class);
		final TextView can = (TextView) sell.findViewById(R.id.tzttxtcancount);
		TradeLoginTest.waitFor(() -> can.getText().toString().contains("500")); // 151
		((android.widget.EditText) sell.findViewById(R.id.tztedtprice)).setText("19.00");
		((android.widget.EditText) sell.findViewById(R.id.tztedtcount)).setText("200");
		sell.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeListTest.confirm(); // 110 Direction=S
		TradeLoginTest.waitFor(() -> server.orders.size() == 1);
		assertEquals("卖出 200", server.orders.get(0).direction + " " + server.orders.get(0).filled);
		assertEquals(300, server.accounts.get("10010001").positions.get("600000")[0]);
	}

	@Test
	public void anOpenOrderIsCanceledFromTheList() throws Exception {
		TradeServer.Order o = new TradeServer.Order();
		o.contract = "77";
		o.account = "10010001";
		o.code = "600000";
		o.name = "东方科技";
		o.direction = "买入";
		o.holder = "A100100001";
		o.price = 18.00;
		o.volume = 100;
		server.orders.add(o);
		final Activity host = host();
		MessageDispatcher.postMessage(3805, 0, 0);
		final Intent[] next = new Intent[1];
		TradeLoginTest.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
		tztActivityjyQuery table = Robolectric.buildActivity(tztActivityjyQuery.class, next[0]).setup().get();
		String shown = texts(table.getWindow().getDecorView());
		assertTrue(shown, shown.contains("77|"));

		table.selectRow(0);
		View toolbar = table.findViewById(R.id.tzttoolbar);
		for (int i = 0; i < ((ViewGroup) toolbar).getChildCount(); i++)
			if ("撤单".equals(((TextView) ((ViewGroup) toolbar).getChildAt(i)).getText().toString()))
				((ViewGroup) toolbar).getChildAt(i).performClick();
		TradeLoginTest.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> o.canceled);
		assertTrue(server.received.toString(), o.canceled);
	}
}
