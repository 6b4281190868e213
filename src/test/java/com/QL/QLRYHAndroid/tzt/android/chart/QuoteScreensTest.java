package com.QL.QLRYHAndroid.tzt.android.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityReportTable;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.DisplayController;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tztquote.QuoteServer;

/** The quote screens against the stand-in quote server. */
@RunWith(RobolectricTestRunner.class)
public class QuoteScreensTest {
	QuoteServer quotes;
	ConnectionManager before;

	@Before
	public void setUp() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AppConfig.getInstance(RuntimeEnvironment.getApplication());
		quotes = QuoteServer.start(0);
		AppConfig.serverConfig.hqPort = String.valueOf(quotes.getPort());
		before = AppConfig.session;
		AppConfig.session = null;
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).ensureConnected();
		MessageDispatcher.displayState = new DisplayController();
		long end = System.currentTimeMillis() + 8000;
		while (AppConfig.session.connectState != ActionType.TConnectConn && System.currentTimeMillis() < end)
			Thread.sleep(50);
	}

	@After
	public void tearDown() throws Exception {
		AppConfig.serverConfig.hqPort = "8001";
		AppConfig.session = before;
		quotes.stop();
	}

	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			// the screens' progress handler interrupts the main thread when it closes its dialog
			Thread.interrupted();
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	@Test
	public void testRankingListsTheMarketInTheAskedOrder() throws Exception {
		Intent rank = ActivityLauncher.createIntent(3407, "");
		tztActivityReportTable table = Robolectric.buildActivity(tztActivityReportTable.class, rank).setup().get();
		settle(3000);
		assertTrue(quotes.received.contains(0xD05));
		assertTrue(table.reportTable.getItemCount() > 0);
		// the stand-in's Shanghai A shares in the order the screen asks for: by price, lowest first
		assertEquals("海天机械", table.reportTable.getItemAt(0).getName());
		assertEquals("宝信软件", table.reportTable.getItemAt(1).getName());
	}

	static QueryResponse stock(short market, String code) {
		QueryResponse q = new QueryResponse();
		q.header.code = market;
		q.header.name = code;
		return q;
	}

	@Test
	public void testTrendAndKLinePagesFillFromTheStandIn() throws Exception {
		// only the reply to the latest request is taken, so one page at a time
		MessageDispatcher.postMessage(3401, stock((short) 0x1101, "600000"), 1);
		settle(3000);
		ChartController trend = (ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisTrend);
		assertEquals(241, trend.getMainChart().marketPage.dataCount);
		MessageDispatcher.postMessage(3402, stock((short) 0x1101, "600000"), 1);
		settle(3000);
		ChartController kline = (ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisKLine);
		assertTrue(kline.getMainChart().pricePage.records != null && kline.getMainChart().pricePage.records.length > 0);
	}
}
