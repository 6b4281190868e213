package com.stock.ui.stocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.MinLineData;
import com.stock.data.StockData;
import com.stock.ui.stocklist.indicator.KdjIndicator;
import com.stock.ui.stocklist.indicator.MacdIndicator;
import com.stock.ui.stocklist.indicator.SignalIndicator;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

/** A stock's detail: quote and minute chart with its average line, its news, F10 and advice, the K-line by day and week with MACD and KDJ below it, 百万踏浪 for the white list. */
@RunWith(RobolectricTestRunner.class)
public class StockDetailTest {

	private QLRYHAndroidApp app;

	@After
	public void stopThreads() {
		app.autoRefresh = false;
	}

	private static void draw(KLineView view) {
		view.draw(new Canvas(Bitmap.createBitmap(Math.max(view.getWidth(), 480), Math.max(view.getHeight(), 400),
				Bitmap.Config.ARGB_8888)));
	}

	private void pickIndicator(TimeImageActivity activity, int button) {
		activity.findViewById(R.id.zhibiao).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	@Test
	public void quoteMinuteChartKLineAndIndicators() throws Exception {
		app = QuoteTesting.startServer();
		QuoteTesting.startChartThreads(app);
		app.lastQuery = "600000";
		app.sortIndex = 1001;
		app.filterText = "东方科技";
		// a signed-in user on the white list
		app.userInfo.setUserId(1002);
		app.userInfo.setTokenValue("7f3c9a10d2b84e5f9a61c0de11110002");
		TimeImageActivity activity = Robolectric.buildActivity(TimeImageActivity.class).setup().get();

		TextView price = (TextView) activity.findViewById(R.id.tv_cprice);
		QuoteTesting.waitFor(() -> "20.04".equals(price.getText().toString()));
		assertEquals("东方科技", ((TextView) activity.findViewById(R.id.stockName)).getText().toString());
		assertEquals("1001", QuoteTesting.lastRequest("StockShare.ashx").param("code"));
		// minute points oldest first (the first at the open), prices in yuan, times as the day
		Vector minutes = app.findStockByCode("600000").vMinLine;
		MinLineData first = (MinLineData) minutes.get(0);
		assertEquals(21.59f, first.curp, 0.001f);
		assertTrue(String.valueOf(first.times).matches("20\\d{6}"));
		// the average line is the day's traded value over its volume: here the mean minute price
		MinLineView chart = (MinLineView) activity.findViewById(R.id.minlineview);
		chart.draw(new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888)));
		float sum = 0;
		for (Object m : minutes)
			sum += ((MinLineData) m).curp;
		assertEquals(sum / minutes.size(), ((MinLineData) minutes.lastElement()).averagePrice, 0.01f);

		// the news tab lists the stock's news; a tap opens the article
		activity.findViewById(R.id.btn_zixun).performClick();
		ListView news = (ListView) ((ViewFlipper) activity.findViewById(R.id.timeimage_vf)).getChildAt(2)
				.findViewById(R.id.info_listview);
		QuoteTesting.waitFor(() -> news.getAdapter().getCount() > 1);
		assertEquals("1001", QuoteTesting.lastRequest("InformationTest.ashx").param("stocks"));
		news.performItemClick(news.getAdapter().getView(0, null, news), 0, 0);
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").contains("docID="));

		// F10 opens the stock's pages; the advice tab loads the stock's advice list
		activity.findViewById(R.id.btn_f10).performClick();
		activity.findViewById(R.id.jibenziliao).performClick();
		assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("/basicinfo/1001.html"));
		WebView advice = (WebView) activity.findViewById(R.id.service_webview);
		assertTrue(shadowOf(advice).getLastLoadedUrl().endsWith("InvestMessageList.aspx?code=1001"));

		// the K-line by day, then by week
		activity.findViewById(R.id.btn_kline).performClick();
		activity.findViewById(R.id.dayk).performClick();
		KLineView kline = (KLineView) activity.findViewById(R.id.klineview);
		StockData stock = app.findStockByCode("600000");
		QuoteTesting.waitFor(() -> stock.dayKLine.size() == 300);
		assertEquals("1001", QuoteTesting.lastRequest("KLine.ashx").param("code"));
		assertEquals(21.46f, stock.dayKLine.get(299).closePrice, 0.001f);
		activity.findViewById(R.id.weekk).performClick();
		QuoteTesting.waitFor(() -> QuoteTesting.requests("KLine.ashx").size() >= 2 && stock.dayKLine.size() == 300);

		// MACD, then KDJ below the chart
		pickIndicator(activity, R.id.indicator_macd);
		draw(kline);
		assertTrue(kline.indicators[1] instanceof MacdIndicator);
		assertTrue(kline.visibleData.size() >= 300);
		pickIndicator(activity, R.id.indicator_kdj);
		draw(kline);
		assertTrue(kline.indicators[1] instanceof KdjIndicator);

		// the white list unlocks 百万踏浪
		QuoteTesting.waitFor(() -> app.userInfo.isInWhiteList());
		pickIndicator(activity, R.id.indicator_bwtl);
		draw(kline);
		assertTrue(kline.indicators[1] instanceof SignalIndicator);
	}
}
