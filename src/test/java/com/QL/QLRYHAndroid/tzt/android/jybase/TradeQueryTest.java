/*
 * Opens the holdings and funds tables from the trade menu and checks what they show. It also
 * covers a session the server no longer accepts. setUp starts a TradeServer on port 7779,
 * reconnects the app's links to it and clears the screen stack. texts flattens a view tree into
 * "|"-joined text, and the order and service tests use it too.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tzttrade.TradeServer;

/** From the trade menu: holdings (查询 → 持仓, 117) and funds (资金, 116), the holdings with the held stock; an expired session asks for the trade login again */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		AppConfig.reconnectAll();
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		AppState.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/**
	 * Walks the tree depth-first, in child order; each TextView gives its text and a "|", other
	 * leaves give nothing. A row with cells A and B reads "A|B|", so checks can match a cell
	 * together with its end.
	 */
	static String texts(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				b.append(texts(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void expiredSessionLogsOutAndAsksForTheTradeLogin() throws Exception {
		tztActivityjyQuery table = TradeMenu.tap(tztActivityjyQuery.class, "查询", "持仓");
		// Changing the account's token on the server leaves the app holding one the server no
		// longer takes.
		server.accounts.get("10010001").token = "TK-renewed";
		// The refresh is answered as an ended session.
		TradeListTest.tool(table, "刷新");
		assertEquals(tztActivityjylogin.class.getName(), TradeMenu.started().getComponent().getClassName());
		// Flag 1L, set in setUp, is no longer fully set after the logout.
		assertTrue(!AppState.hasAllFlags(1L));
	}

	@Test
	public void holdingsAndFundsOpenInTheTable() throws Exception {
		tztActivityjyQuery table = TradeMenu.tap(tztActivityjyQuery.class, "查询", "持仓"); // 117
		// The screen is told by its intent which kind of table to show.
		assertEquals(3822, table.getIntent().getIntExtra("tztActivityKind", 0));
		String shown = texts(table.findViewById(R.id.tzt_htable_vscroll));
		assertTrue(shown, shown.contains("证券名称|"));
		assertTrue(shown, shown.contains("东方科技|"));
		// 500 is the quantity of the held stock before any order.
		assertTrue(shown, shown.contains("500|"));

		shown = texts(TradeMenu.tap(tztActivityjyQuery.class, "查询", "资金").findViewById(R.id.tzt_htable_vscroll)); // 116
		// The funds table shows the account's starting cash, 100000.00.
		assertTrue(shown, shown.contains("可用资金|") && shown.contains("100000.00|"));
	}
}
