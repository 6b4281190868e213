package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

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

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin queries (4379-4398) and cancel (401): the order list shows, a filled row is refused, an open one is cancelled. */
@RunWith(RobolectricTestRunner.class)
public class MarginQueryTest {
	TradeServer server;
	Activity host;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		AppConfig.reconnectAll(); // a connection kept from an earlier test's stand-in
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		// a trade screen seen before sets up the client; the lists are then posted from the host app's screen
		Robolectric.buildActivity(TztJyRzrqActivityUserpwd.class, new Intent().putExtra("tztActivityKind", 4384)).setup();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.getInstance().addActivity(host);
		MarginTradeTest.marginSession(server);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	MarginActions.Order order(String contract, int filled) {
		MarginActions.Order o = new MarginActions.Order();
		o.contract = contract;
		o.account = "20020001";
		o.code = "600000";
		o.name = "东方科技";
		o.kind = "融资买入";
		o.creditType = 3;
		o.holder = "E200200001";
		o.date = "20261215";
		o.time = "10:00:00";
		o.price = 19.00;
		o.volume = 100;
		o.filled = filled;
		server.margin.orders.add(o);
		return o;
	}

	/** Opens the margin list `code` as the host app does and returns its screen. */
	TztJyRzrqActivityQuery openList(int code) throws Exception {
		MessageDispatcher.postMessage(code, "", 0);
		TradeLoginTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent i = shadowOf(host).getNextStartedActivity();
		assertTrue(server.received.toString(), i != null);
		assertEquals(TztJyRzrqActivityQuery.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(TztJyRzrqActivityQuery.class, i).setup().get();
	}

	static void choose(TztJyRzrqActivityQuery screen, int row) {
		screen.findViewById(R.id.tzthtablequerycontentlocklayout).findViewWithTag(row).performClick();
		screen.findViewById(R.id.tzt_toolbtn5).performClick(); // 撤单
	}

	@Test
	public void aFilledRowIsRefusedAndAnOpenOrderIsCancelled() throws Exception {
		MarginActions.Order open = order("9001", 0);
		MarginActions.Order done = order("9002", 100);
		TztJyRzrqActivityQuery screen = openList(4388);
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

		choose(screen, 1);
		AlertDialog refused = MarginTradeTest.dialog("该委托不可撤");
		assertEquals("该委托不可撤！", MarginTradeTest.text(refused));
		refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		choose(screen, 0);
		MarginTradeTest.dialog("撤单处理").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> open.canceled);
		assertTrue(open.canceled);
		assertFalse(done.canceled);
		assertEquals(1, java.util.Collections.frequency(server.received, "401"));
	}
}
