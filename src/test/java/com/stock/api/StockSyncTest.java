package com.stock.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.data.StockTable;
import com.stock.db.StockDbHelper;
import com.stock.ui.stocklist.QuoteTesting;

import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The code-list sync: a first full load, then the changes since the saved version, in SQLite and the cache. */
@RunWith(RobolectricTestRunner.class)
public class StockSyncTest {

	@Test
	public void firstLoadThenChangesSinceTheSavedVersion() {
		QLRYHAndroidApp app = QuoteTesting.startServer();
		Hashtable cache = new Hashtable();
		StockApi.syncStockList(cache);
		assertEquals("", QuoteTesting.lastRequest("StockSyn.ashx").param("stockversion"));
		assertEquals(42, cache.size());
		assertEquals("东方科技", ((StockTable) cache.get("1001")).sName);
		assertEquals("DFKJ", ((StockTable) cache.get("1001")).sPinyin[0]);
		assertEquals("2", app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("stock_timestamp", null));

		// the server renames a stock in version 3
		Map<String, String> row = StubServer.find("stocks", "innercode", "1001");
		row.put("name", "东方智能");
		row.put("version", "3");
		Hashtable next = new Hashtable();
		StockApi.syncStockList(next);
		assertEquals("2", QuoteTesting.lastRequest("StockSyn.ashx").param("stockversion"));
		assertEquals("东方智能", ((StockTable) next.get("1001")).sName);
		assertEquals(42, next.size());

		Hashtable saved = new Hashtable();
		StockDbHelper.getInstance(app).loadStocks(saved);
		assertEquals(42, saved.size());
		assertEquals("东方智能", ((StockTable) saved.get("1001")).sName);
		assertEquals("600000", ((StockTable) saved.get("1001")).sStockcode);

		// an answer whose list breaks off keeps the saved version, so the rest is asked for again
		StubServer.route("quotes.example", "/quotedata/RYHQuoteData/StockSyn.ashx",
				req -> StubServer.text("{\"timestamp\":\"4\",\"stockdata\":[{\"status:\":\"\"}]}"));
		StockApi.syncStockList(new Hashtable());
		assertEquals("3", app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getString("stock_timestamp", null));
	}
}
