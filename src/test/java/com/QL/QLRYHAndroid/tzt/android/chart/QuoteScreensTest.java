package com.QL.QLRYHAndroid.tzt.android.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityQueryStock;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityReportTable;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTech;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTrend;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ConnectionManager;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.DisplayController;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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
		// screens left open by an earlier test must not receive this test's launches
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		quotes = QuoteServer.start(0);
		AppConfig.serverConfig.hqPort = String.valueOf(quotes.getPort());
		before = AppConfig.session;
		AppConfig.session = null;
		AppConfig.getInstance(RuntimeEnvironment.getApplication()).ensureConnected();
		MessageDispatcher.displayState = new DisplayController();
		long end = System.currentTimeMillis() + 8000;
		while (AppConfig.session.connectState != ActionType.TConnectConn && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals("the quote link connects", ActionType.TConnectConn, AppConfig.session.connectState);
	}

	@After
	public void tearDown() throws Exception {
		AppConfig.session.connectState = ActionType.TConnectCancel; // its screens get no more data
		AppConfig.serverConfig.hqPort = "8001";
		AppConfig.session = before;
		quotes.stop();
	}

	static void settle(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
	}

	/** The screen that the given one started last, created. */
	static android.app.Activity next(android.app.Activity from) throws Exception {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Activity.class), i).setup().get();
	}

	/** The quote home grid: the host's 交易 opens the trade menu, and its 行情 item the grid. */
	static tztActivityRoot quoteHome() throws Exception {
		// as the host's 交易 sends it, with the user's mobile
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=3817\r\nFundAccountState=1\r\nMobileCode=13800000001\r\n",
				new com.QL.QLRYHAndroid.tzt.NotifyCallback() {
					public void onNotify(String result, int len, android.app.Activity activity) {
					}
				}, host);
		tztActivityRoot menu = (tztActivityRoot) next(host);
		GridView items = (GridView) menu.findViewById(R.id.tztgridview);
		int quote = 0;
		while (!"tztjy_quote".equals(((java.util.Map<?, ?>) items.getAdapter().getItem(quote)).get("Item")))
			quote++;
		shadowOf(items).performItemClick(quote); // 行情
		return (tztActivityRoot) next(menu);
	}

	@Test
	public void testTradeMenuQuoteItemOpensTheQuoteHomeAndMyStocksChangeAgainstThePreviousClose() throws Exception {
		tztActivityRoot home = quoteHome();
		assertEquals("tztfirstnine_cell", home.getIntent().getStringExtra("tztNineCell"));
		assertEquals(android.view.View.INVISIBLE, home.findViewById(R.id.tzt_righttext).getVisibility()); // 换股 has no tag here

		shadowOf((GridView) home.findViewById(R.id.tztgridview)).performItemClick(3); // 个股查询: its keyboard opens on a tap
		tztActivityQueryStock search = (tztActivityQueryStock) next(home);
		search.findViewById(R.id.tztItem).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		search.finish();

		tztActivityReportTable mine = myStocks(home);
		int row = rowOf(mine, "600000");
		// 东方科技 in stocks.tsv: last 20.04 against the previous close 21.46
		assertEquals("20.04", mine.reportTable.painter.getText(row, 1).trim());
		assertEquals("-1.42", mine.reportTable.painter.getText(row, 2).trim());
		assertEquals("-6.62%", mine.reportTable.painter.getText(row, 3).trim());

		// 删除自选 on the selected (first) row, confirmed: a new start no longer lists it, nor does the open table
		File stored = new File(DataFile.dirOf(DataFile.USER_STOCK_FILE), DataFile.fileNameOf(DataFile.USER_STOCK_FILE));
		byte[] saved = Files.readAllBytes(stored.toPath());
		try {
			String first = mine.reportTable.getItemAt(0).header.name;
			shadowOf(mine).clickMenuItem(R.id.tzt_rt_outselfstock);
			settle(500);
			((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			settle(500);
			StockListStore.selectedStocks.clear();
			new StockListStore(AppConfig.getSetting("tztuserstock"));
			for (QueryResponse left : StockListStore.selectedStocks)
				assertTrue(!first.equals(left.header.name));
			// and the open table no longer lists it
			long end = System.currentTimeMillis() + 8000;
			while (lists(mine, first) && System.currentTimeMillis() < end)
				settle(50);
			assertTrue("the open table still lists " + first, !lists(mine, first));
		} finally {
			Files.write(stored.toPath(), saved);
			StockListStore.selectedStocks.clear();
			new StockListStore(AppConfig.getSetting("tztuserstock"));
		}
	}

	@Test
	public void testRankingListsTheMarketInTheAskedOrderAndPages() throws Exception {
		// the quote home's 行情排名 lists the markets, each opening its ranking
		tztActivityRoot home = Robolectric.buildActivity(tztActivityRoot.class, ActivityLauncher.createIntentByName("tztfirstnine_cell")).setup().get();
		shadowOf((GridView) home.findViewById(R.id.tztgridview)).performItemClick(2);
		android.app.Activity markets = next(home);
		ListView list = (ListView) markets.findViewById(R.id.tzt_il_listview);
		shadowOf(list).performItemClick(0); // 上证A股
		tztActivityReportTable table = (tztActivityReportTable) next(markets);
		settle(3000);
		assertTrue(quotes.received.contains(0xD05));
		assertTrue(table.reportTable.getItemCount() > 0);
		// the stand-in's Shanghai A shares in the order the screen asks for: by change, lowest first
		assertEquals("长江电力能源", table.reportTable.getItemAt(0).getName());
		assertEquals("黄山旅游", table.reportTable.getItemAt(1).getName());
		// 反序: the largest rise first, its percentage as the data give it from the rows' first answer on (江南重工 30.87 against 29.00)
		shadowOf(table).clickMenuItem(R.id.tzt_rt_reversesequence);
		assertFirstRow("江南重工 6.45%", table);
		table.finish();

		// 深证A股: the stand-in's 24 Shenzhen A shares make two pages of 20
		shadowOf(list).performItemClick(1);
		tztActivityReportTable shenzhen = (tztActivityReportTable) next(markets);
		settle(3000);
		assertEquals(2, shenzhen.reportTable.getItemCount());
		// flings with the finger going up: the list scrolls to its last row, then one more asks for the next page
		ListView rows = (ListView) shenzhen.findViewById(R.id.tzt_rt_listview);
		for (int i = 0; i < 5 && shenzhen.reportTable.currentPage == 0; i++) {
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
			rows.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
			rows.fling(5000);
			settle(1000);
		}
		assertEquals(1, shenzhen.reportTable.currentPage);
		assertEquals(4, shenzhen.reportTable.getCurrentRowSize());
		// rows 21-24 continue the order: the four largest rises
		assertEquals("海鸥卫浴", shenzhen.reportTable.getItemAt(0).getName());
		assertEquals("苏宁电器", shenzhen.reportTable.getItemAt(3).getName());
		// the list shows the page from its top
		long end = System.currentTimeMillis() + 8000;
		while (!"海鸥卫浴".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tzt_rt_col1)).getText().toString().trim()) && System.currentTimeMillis() < end)
			settle(50);
		assertEquals("first visible " + rows.getFirstVisiblePosition(), "海鸥卫浴", ((TextView) rows.getChildAt(0).findViewById(R.id.tzt_rt_col1)).getText().toString().trim());

		// 排名 → 振幅: the first page starts with the smallest amplitude of the market, also after a push (平安物流 43.14-42.31 against 42.36, on the second page by volume)
		shadowOf(shenzhen).clickMenuItem(R.id.tzt_rt_rankparam);
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(1);
		assertFirstRow("平安物流 1.96", shenzhen);
		// 排名 → 换手率: the smallest turnover of the market first, as stocks.tsv gives it (万家地产 0.65)
		shadowOf(shenzhen).clickMenuItem(R.id.tzt_rt_rankparam);
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(6);
		assertFirstRow("万家地产 0.65%", shenzhen);
	}

	/** A ranking's first row, once it shows: the name and the ranked column's value, as shown. */
	static void assertFirstRow(String shown, tztActivityReportTable table) throws InterruptedException {
		long end = System.currentTimeMillis() + 8000;
		while (!shown.equals(firstRow(table)) && System.currentTimeMillis() < end)
			settle(50);
		assertEquals(shown, firstRow(table));
	}

	static String firstRow(tztActivityReportTable table) {
		return table.reportTable.getItemAt(0).getName() + " " + table.reportTable.painter.getText(0, 3).trim();
	}

	static QueryResponse stock(short market, String code) {
		QueryResponse q = new QueryResponse();
		q.header.code = market;
		q.header.name = code;
		return q;
	}

	/** The trend that a row of a quote list opens: a first tap selects the row, a tap on the selected row opens it. */
	/** The quote home's 自选股, once its rows have come. */
	static tztActivityReportTable myStocks(tztActivityRoot home) throws Exception {
		shadowOf((GridView) home.findViewById(R.id.tztgridview)).performItemClick(0);
		tztActivityReportTable mine = (tztActivityReportTable) next(home);
		settle(3000);
		return mine;
	}

	static boolean lists(tztActivityReportTable table, String code) {
		for (int row = 0; row < table.reportTable.getCurrentRowSize(); row++)
			if (code.equals(table.reportTable.getItemAt(row).header.name))
				return true;
		return false;
	}

	static int rowOf(tztActivityReportTable table, String code) {
		int row = 0;
		while (!code.equals(table.reportTable.getItemAt(row).header.name))
			row++;
		return row;
	}

	static tztActivityTrend openRow(tztActivityReportTable list, int row) throws Exception {
		ListView rows = (ListView) list.findViewById(R.id.tzt_rt_listview);
		if (list.selectedRow != row)
			shadowOf(rows).performItemClick(row);
		shadowOf(rows).performItemClick(row);
		settle(500);
		return (tztActivityTrend) next(list);
	}

	@Test
	public void testTrendAndKLinePagesFillFromTheStandIn() throws Exception {
		tztActivityRoot home = quoteHome();
		tztActivityReportTable mine = myStocks(home);
		int row = rowOf(mine, "600000");
		tztActivityTrend day = openRow(mine, row);
		settle(3000);
		ChartController trend = (ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisTrend);
		assertEquals(241, trend.getMainChart().marketPage.dataCount);
		day.findViewById(R.id.tzt_toolbtn2).performClick(); // K线
		settle(500);
		tztActivityTech bars = (tztActivityTech) next(day);
		settle(3000);
		ChartController kline = (ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisKLine);
		TechAnalysis tech = kline.getMainChart().pricePage;
		assertTrue(tech.records != null && tech.records.length > 0);
		// the bars are as wide as the K-line's bar-width level makes them: level 5, 17-pixel spacing, 13-pixel bars
		assertEquals(13, tech.mainPane.barWidth);
		final java.util.List<String> labels = new java.util.ArrayList<String>();
		android.view.View chart = bars.findViewById(R.id.tztviewtech);
		chart.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)) {
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				labels.add(text);
			}
		});
		// in yuan with two decimals: the mean of 东方科技's last five closes 20.04, 21.73, 21.88, 21.83, 21.60
		assertTrue(labels.toString(), labels.contains("MA5:+21.42"));
		// the price axis spans the bars: from the lowest low, 19.84 (the last day's 20.04 less 1%), up to the highest high 22.10
		assertTrue(labels.toString(), labels.contains("19.84") && labels.contains("22.10"));
		// a tap on the period button (日线): the week bars replace the day's
		int x = (tech.topRect.left + tech.topRect.right) / 2, y = (tech.topRect.top + tech.topRect.bottom) / 2;
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		settle(3000);
		assertEquals("周线", tech.periodName);
		assertTrue(tech.recordCount > 0);
		// two more taps, 月线 then 5分钟线: each bar's label starts with its stamp's MM/DD (December reads 12)
		for (int i = 0; i < 2; i++) {
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
			settle(3000);
		}
		assertEquals("5分钟线", tech.periodName);
		for (int i = 0; i < tech.recordCount; i++) {
			int stamp = tech.records[i].open % 10000;
			assertTrue(tech.formatDateLabel(i), tech.formatDateLabel(i).startsWith(String.format("%02d/%02d", stamp / 100, stamp % 100)));
		}
	}


	@Test
	public void testIndexPagesAndHistoryTrendFillFromTheStandIn() throws Exception {
		// 上证指数 with its rising minus falling counts (1794), then with its status-4 line (1797)
		MessageDispatcher.postMessage(1704, null, 1);
		settle(2000);
		FenshiAnalysis index = ((ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisTrend)).getMainChart().marketPage;
		assertTrue(quotes.received.contains(0x702));
		assertEquals(241, index.dataCount);
		assertEquals(100, index.ratios[0]);
		MessageDispatcher.postMessage(1708, null, 1);
		settle(2000);
		assertTrue(quotes.received.contains(0x705));
		assertEquals(241, index.dataCount);
		// an earlier day of a stock, as the K-line's 分时 button opens it
		MessageDispatcher.postMessage(3438, stock((short) 0x1101, "600000"), 20261210);
		settle(2000);
		assertTrue(quotes.received.contains(0x304));
		assertEquals(241, ((ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisHistoryTrend)).getMainChart().marketPage.dataCount);
	}

	@Test
	public void testSwipeOnTheTrendOpensTheNextStockOfTheRanking() throws Exception {
		tztActivityRoot home = quoteHome();
		shadowOf((GridView) home.findViewById(R.id.tztgridview)).performItemClick(2); // 行情排名
		android.app.Activity markets = next(home);
		shadowOf((ListView) markets.findViewById(R.id.tzt_il_listview)).performItemClick(0); // 上证A股
		tztActivityReportTable table = (tztActivityReportTable) next(markets);
		settle(3000);
		tztActivityTrend screen = openRow(table, 0);
		settle(2000);
		// the chart draws on the view's canvas at its first draw
		final int[] lines = { 0 };
		screen.findViewById(R.id.tztviewtrend).draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)) {
			public void drawLine(float x1, float y1, float x2, float y2, android.graphics.Paint paint) {
				lines[0]++;
			}
		});
		assertTrue(lines[0] > 0);
		ChartController trend = (ChartController) MessageDispatcher.displayState.getPageFor(DisplayType.TDisTrend);
		trend.onKeyDown(40, new KeyEvent2(0, 0)); // a swipe down
		settle(2000);
		assertEquals(table.reportTable.getItemAt(1).header.name, trend.getMainChart().marketPage.stock.header.name);
		assertEquals(241, trend.getMainChart().marketPage.dataCount);
	}

	@Test
	public void testInitRequestGoesOutWithoutAFailureToast() throws Exception {
		ActivityLauncher.activity = Robolectric.buildActivity(android.app.Activity.class).setup().get(); // the host app's screen
		MessageDispatcher.postMessage(3461, null, 0);
		settle(1000);
		assertTrue(quotes.received.contains(0x101));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void testSearchListsMatchesAndAddsOneToMyStocks() throws Exception {
		File mine = new File(DataFile.dirOf(DataFile.USER_STOCK_FILE), DataFile.fileNameOf(DataFile.USER_STOCK_FILE));
		byte[] saved = Files.readAllBytes(mine.toPath());
		try {
			Intent search = ActivityLauncher.createIntent(3408, "").putExtra("searchAndAddSotck", true);
			tztActivityQueryStock screen = Robolectric.buildActivity(tztActivityQueryStock.class, search).setup().get();
			((EditText) screen.findViewById(R.id.tztItem)).setText("600");
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the search waits a second after typing
			settle(3000);
			assertTrue(quotes.received.contains(0xE01));
			TableLayout list = (TableLayout) screen.findViewById(R.id.tztTableLayout);
			assertEquals("600000", ((TextView) ((TableRow) list.getChildAt(0)).getChildAt(1)).getText().toString());
			assertEquals("600009", ((TextView) ((TableRow) list.getChildAt(9)).getChildAt(1)).getText().toString());
			list.getChildAt(5).performClick();

			// a new start reads my stocks back from their data file
			StockListStore.selectedStocks.clear();
			new StockListStore(AppConfig.getSetting("tztuserstock"));
			assertEquals("600005", StockListStore.selectedStocks.getLast().header.name);
		} finally {
			Files.write(mine.toPath(), saved);
			StockListStore.selectedStocks.clear();
			new StockListStore(AppConfig.getSetting("tztuserstock"));
		}
	}
}
