/*
 * Checks the margin query lists and order cancelling against a TradeServer on port 7779. The order
 * helper puts orders straight into the server's margin order list, so the lists have known rows
 * without going through the order form. One test walks every query item and checks one expected
 * value in each. The other selects rows on the day's order list, opens a detail screen, is refused
 * a cancel on the filled order and cancels the open one.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin queries (4379-4398) and cancel (401) from the margin menu: each list shows, a filled row is refused, an open one is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MarginQueryTest {
	TradeServer server;
	tztActivityRoot menu;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		MarginLoginTest.reset();
		// Every test starts from the margin menu, reached through the trade menu after the reset.
		menu = MarginLoginTest.marginMenu(MarginLoginTest.tradeMenu());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		MarginLoginTest.leaveHome();
	}

	/**
	 * A filled of 0 leaves the order open, and a filled equal to the volume of 100 makes it fully
	 * dealt, which decides whether it may be cancelled.
	 */
	MarginActions.Order order(String contract, int filled) {
		MarginActions.Order o = new MarginActions.Order();
		o.contract = contract;
		o.account = "20020001";
		o.code = "600000";
		o.name = "东方科技";
		o.kind = "融资买入";
		// Credit type 3 is the value the margin trade test expects for 融资买入, matching the kind set
		// above.
		o.creditType = 3;
		o.holder = "E200200001";
		o.date = "20261215";
		o.time = "10:00:00";
		o.price = o.dealPrice = 19.00;
		o.volume = 100;
		o.filled = filled;
		// Orders are listed in the order they are added, so the first added is row 0.
		server.margin.orders.add(o);
		return o;
	}

	/** Opens the margin list of this menu item and returns its screen. */
	TztJyRzrqActivityQuery openList(String label) throws Exception {
		return MarginLoginTest.open(menu, label, TztJyRzrqActivityQuery.class);
	}

	@Test
	public void eachQueryItemShowsItsList() throws Exception {
		// Contract 9001 is open and 9002 is fully filled, so cancel lists show 9001 while
		// contract, deal and history lists show 9002.
		order("9001", 0);
		order("9002", 100);
		String[][] lists = { { "委托撤单", "9001|" }, { "合约查询", "9002|" }, { "信用资产", "200000.00|" }, { "资金查询", "10000.00|" },
				{ "持仓查询", "600000|" }, { "当日委托", "9001|" }, { "当日成交", "9002|" }, { "银行余额", "80000.00|" },
				{ "历史委托", "9002|" }, { "融券负债", "600003|" }, { "对账单", "50000.00|" }, { "撤单查询", "9001|" } };
		for (String[] l : lists) {
			String shown = TradeQueryTest.texts(openList(l[0]).getWindow().getDecorView());
			assertTrue(l[0] + ": " + shown, shown.contains(l[1]));
		}
		// No condition orders are held, so this item answers with a no-records dialog instead of a
		// list.
		TradeMenu.item(menu, "条件单"); // none held
		assertEquals("无记录返回！", MarginTradeTest.text(MarginTradeTest.dialog("无记录")));
		// open asserts that each of these starts the date picker screen rather than a list.
		for (String dated : new String[] { "转账流水", "历史持仓", "交割单" }) // they ask the dates first
			MarginLoginTest.open(menu, dated, tztActivityJySelectDateWhite.class);
	}

	static void choose(TztJyRzrqActivityQuery screen, int row) {
		// Rows in the locked column are found by a tag equal to their row index; the click selects
		// the row before the toolbar's cancel button acts on it.
		screen.findViewById(R.id.tzthtablequerycontentlocklayout).findViewWithTag(row).performClick();
		screen.findViewById(R.id.tzt_toolbtn5).performClick(); // 撤单
	}

	@Test
	public void aFilledRowIsRefusedAndAnOpenOrderIsCancelled() throws Exception {
		MarginActions.Order open = order("9001", 0);
		MarginActions.Order done = order("9002", 100);
		TztJyRzrqActivityQuery screen = openList("当日委托");
		assertEquals(2, MessageDispatcher.displayState.getCurrentPage().rowList.size());

		// a second tap on a row opens its detail (4402), one line per column
		View cell = screen.findViewById(R.id.tzthtablequerycontentlocklayout).findViewWithTag(1);
		cell.performClick();
		cell.performClick();
		TztJyRzrqActivityQueryDetail detail = Robolectric.buildActivity(TztJyRzrqActivityQueryDetail.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		android.widget.ListView lines = (android.widget.ListView) detail.findViewById(R.id.tzt_jy_detail_listview);
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < lines.getAdapter().getCount(); i++)
			shown.append(((java.util.Map<?, ?>) lines.getAdapter().getItem(i)).values()).append(';');
		assertTrue(shown.toString(), shown.toString().contains("9002") && shown.toString().contains("已成"));

		// Row 1 is filled, so cancelling it is refused and no cancel request is sent.
		choose(screen, 1);
		AlertDialog refused = MarginTradeTest.dialog("该委托不可撤");
		assertEquals("该委托不可撤！", MarginTradeTest.text(refused));
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Row 0 is the open order 9001, which asks for confirmation before cancelling.
		choose(screen, 0);
		MarginTradeTest.dialog("撤单处理").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> open.canceled);
		assertTrue(open.canceled);
		final View table = screen.getWindow().getDecorView();
		TradeLoginTest.waitFor(() -> TradeQueryTest.texts(table).contains("已撤|")); // the list asked again
		assertTrue(TradeQueryTest.texts(table), TradeQueryTest.texts(table).contains("已撤|"));
		assertFalse(done.canceled);
		// Exactly one 401 reached the server, which shows the refused row sent none.
		assertEquals(1, java.util.Collections.frequency(server.received, "401"));
	}
}
