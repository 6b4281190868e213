/*
 * Opens StockDetails for index 000001 against StubServer with both chart request threads running.
 * It then checks, in order, the header, the quote and minute line, the day and week K-line, and
 * the market comment list. The app's lastQuery, sortIndex and filterText are set before the
 * activity is built, and requests carry sortIndex as the code.
 */
package com.stock.ui.stocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.MinLineData;
import com.stock.data.StockData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An index's detail: its header and minute chart, its K-line, the market comments list, whose items open the article. */
@RunWith(RobolectricTestRunner.class)
public class IndexDetailTest {

	private QLRYHAndroidApp app;

	/**
	 * startChartThreads sets autoRefresh to true; it is cleared after each test for the threads it
	 * started.
	 */
	@After
	public void stopThreads() {
		app.autoRefresh = false;
	}

	@Test
	public void headerMinuteChartKLineAndMarketComments() throws Exception {
		app = QuoteTesting.startServer();
		QuoteTesting.startChartThreads(app);
		app.lastQuery = "000001";
		app.sortIndex = 1;
		app.filterText = "上证指数";
		StockDetails activity = Robolectric.buildActivity(StockDetails.class).setup().get();
		assertEquals("上证指数", ((TextView) activity.findViewById(R.id.stockName)).getText().toString());
		assertEquals("000001", ((TextView) activity.findViewById(R.id.stockCode)).getText().toString());

		// the index's quote and minute chart (oldest first, from the open); its K-line, loaded at the start and by week
		TextView now = (TextView) activity.findViewById(R.id.now_price);
		QuoteTesting.waitFor(() -> "3151.32".equals(now.getText().toString()));
		// The quote request's code is the sortIndex 1, not the displayed code 000001.
		assertEquals("1", QuoteTesting.lastRequest("MarkShare.ashx").param("code"));
		assertEquals("上涨:820", ((TextView) activity.findViewById(R.id.shangzhang)).getText().toString());
		StockData index = app.findStockByCode("000001");
		// The first minute point is the earliest, taken at the open.
		assertEquals(3123.67f, ((MinLineData) index.vMinLine.get(0)).curp, 0.01f);
		// The day K-line loads 300 bars when the screen starts.
		QuoteTesting.waitFor(() -> index.dayKLine.size() == 300);
		activity.findViewById(R.id.radio_kline).performClick();
		activity.findViewById(R.id.weekk).performClick();
		// The week switch must send a second KLine.ashx request, and its bars fill the same
		// dayKLine list, again up to 300.
		QuoteTesting.waitFor(() -> QuoteTesting.requests("KLine.ashx").size() >= 2 && index.dayKLine.size() == 300);
		assertEquals("1", QuoteTesting.lastRequest("KLine.ashx").param("code"));
		assertEquals(3120.55f, index.dayKLine.get(299).closePrice, 0.01f);

		activity.findViewById(R.id.radio_info).performClick();
		QuoteTesting.waitFor(() -> QuoteTesting.lastRequest("InformationTest.ashx") != null);
		// The info tab asks for the marketcomment category rather than stock-specific news.
		assertEquals("marketcomment", QuoteTesting.lastRequest("InformationTest.ashx").param("category"));
		ListView list = (ListView) activity.findViewById(R.id.info_listview);
		QuoteTesting.waitFor(() -> list.getAdapter().getCount() > 1); // more than the footer row
		// Tapping the first comment starts an activity whose url extra names the article by docID.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertTrue(article.getStringExtra("url").contains("docID="));
	}
}
