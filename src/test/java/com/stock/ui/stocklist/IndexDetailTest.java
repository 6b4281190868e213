package com.stock.ui.stocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An index's detail: its header and the market comments list, whose items open the article. */
@RunWith(RobolectricTestRunner.class)
public class IndexDetailTest {

	private QLRYHAndroidApp app;

	@After
	public void stopThreads() {
		app.autoRefresh = false;
	}

	@Test
	public void headerAndMarketComments() throws Exception {
		app = QuoteTesting.startServer();
		QuoteTesting.startChartThreads(app);
		app.lastQuery = "000001";
		app.sortIndex = 1;
		app.filterText = "上证指数";
		StockDetails activity = Robolectric.buildActivity(StockDetails.class).setup().get();
		assertEquals("上证指数", ((TextView) activity.findViewById(R.id.stockName)).getText().toString());
		assertEquals("000001", ((TextView) activity.findViewById(R.id.stockCode)).getText().toString());

		activity.findViewById(R.id.radio_info).performClick();
		QuoteTesting.waitFor(() -> QuoteTesting.lastRequest("InformationTest.ashx") != null);
		assertEquals("marketcomment", QuoteTesting.lastRequest("InformationTest.ashx").param("category"));
		ListView list = (ListView) activity.findViewById(R.id.info_listview);
		QuoteTesting.waitFor(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent article = shadowOf(activity).getNextStartedActivity();
		assertTrue(article.getStringExtra("url").contains("docID="));
	}
}
