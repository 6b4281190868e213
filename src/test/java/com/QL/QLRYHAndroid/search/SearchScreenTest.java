/*
 * Drives LocalSearchActivity against the local test server: the stock list is synced into
 * app.stockCache, on-screen keys type a code or, after switching input type, initials, and the
 * result list is checked. The found stock is added to the watch list through AddZXGList.ashx and
 * the local stock database. Opening a row or pressing OK starts TimeImageActivity with the app's
 * lastQuery, sortIndex and filterText set. A second test checks that Back finishes the screen.
 */
package com.QL.QLRYHAndroid.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.StockApi;
import com.stock.ui.stocklist.QuoteTesting;
import com.stock.ui.stocklist.TimeImageActivity;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search with the built-in keys over the synced code list, add a hit to the watch list, open a hit. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {

	private LocalSearchActivity activity;

	/** Presses the on-screen key whose tag (label or command) is given. */
	private void press(String tag) throws Exception {
		// A key is looked up by its tag as given, then with a "keyboard_" prefix; it must exist
		// under one of the two.
		View key = activity.findViewById(R.id.keyboardId).findViewWithTag(tag);
		if (key == null)
			key = activity.findViewById(R.id.keyboardId).findViewWithTag("keyboard_" + tag);
		key.performClick();
		QuoteTesting.waitFor(() -> true);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.searchListView);
	}

	@Test
	public void typeCodeOrInitialsAddToWatchListAndOpenTheStock() throws Exception {
		QLRYHAndroidApp app = QuoteTesting.startServer();
		app.stockCache = new Hashtable();
		StockApi.syncStockList(app.stockCache);
		activity = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();

		press("600");
		// The code "600" matches 16 entries of the synced list.
		assertEquals(16, list().getAdapter().getCount());
		press("1");
		press("2");
		press("3");
		// After 600123 nothing matches, and the screen shows a toast instead of results.
		assertEquals("无此商品代码", ShadowToast.getTextOfLatestToast());

		// Clears the input, then switches the keyboard so the letters D, F, K, J type initials.
		press("SearchDelAll");
		press("SearchTypeChange");
		for (String letter : new String[] { "D", "F", "K", "J" })
			press(letter);
		assertEquals(1, list().getAdapter().getCount());
		View row = list().getAdapter().getView(0, null, list());
		// A row's text starts with the name, two spaces, then the code in parentheses.
		assertTrue(row.toString(), ((android.widget.TextView) row.findViewById(R.id.search_stockView)).getText().toString()
				.startsWith("东方科技  ( 600000 )"));

		// the star adds the stock on the server, then to the local watch list
		row.findViewById(R.id.search_btnLayout).performClick();
		// The add goes to the server first, so the test waits until the stock with inner code 1001
		// is in the local database.
		QuoteTesting.waitFor(() -> app.stockDb.findStock(1001) != null);
		assertNotNull(QuoteTesting.lastRequest("AddZXGList.ashx"));
		assertNotNull(app.stockDb.findStock(1001));
		assertEquals("添加自选股成功", ShadowToast.getTextOfLatestToast());

		// a tap opens the stock's detail
		list().performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(TimeImageActivity.class.getName(), next.getComponent().getClassName());
		// Opening a row leaves the code, the inner code and the name on the app object.
		assertEquals("600000", app.lastQuery);
		assertEquals(1001, app.sortIndex);
		assertEquals("东方科技", app.filterText);

		// pasted text other than letters and digits is refused; the shown row stays the one OK opens
		app.lastQuery = null;
		((android.widget.EditText) activity.findViewById(R.id.searchTextView)).setText("DFKJ.");
		assertEquals("请输入字母和数字", ShadowToast.getTextOfLatestToast());
		press("SearchOK");
		assertEquals(TimeImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("600000", app.lastQuery);
	}

	@Test
	public void backClosesTheSearch() {
		QuoteTesting.startServer();
		activity = Robolectric.buildActivity(LocalSearchActivity.class).setup().get();
		// Back is sent as a down then an up event, as a real key press gives it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
