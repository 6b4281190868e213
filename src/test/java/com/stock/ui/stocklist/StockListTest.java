/*
 * Drives StockListActivity under Robolectric against the StubServer that QuoteTesting starts, and
 * checks the RiseFall.ashx requests the screen sends along with the rows, ticker and intents it
 * produces. Answers reach the views from other threads, so every check on a request or a row
 * follows a QuoteTesting.waitFor, and QuoteTesting.lastRequest reads what the server last received
 * on a path. The first test must run its steps in order, because each step relies on the list
 * state the step before it left behind.
 */
package com.stock.ui.stocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.StockBean;
import com.stock.ui.view.widget.WheelView;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The 行情 tab: ranking pages, re-sort by a header, the next page, the picker, the flipping ticker, opening a stock, auto refresh. */
@RunWith(RobolectricTestRunner.class)
public class StockListTest {

	/**
	 * Each test sets this before calling rows() or row(), and both helpers read through it.
	 */
	private StockListActivity activity;

	private ListView rows() {
		return (ListView) activity.findViewById(R.id.listview);
	}

	/**
	 * A row that is not loaded yet comes back null from the adapter, which is how the tests tell a
	 * loaded page from an empty slot.
	 */
	private StockBean row(int i) {
		return (StockBean) rows().getAdapter().getItem(i);
	}

	@Test
	public void pagesSortPickerTickerAndOpen() throws Exception {
		QLRYHAndroidApp app = QuoteTesting.startServer();
		activity = Robolectric.buildActivity(StockListActivity.class).setup().get();

		// first page: rows 0-29 of 沪深A股 by change rate, falling
		QuoteTesting.waitFor(() -> row(29) != null);
		// The first page asks for block 252, sort 15, type 1 for falling order, and the inclusive
		// row range 0 to 29, which is 30 rows.
		StubServer.Request first = QuoteTesting.lastRequest("RiseFall.ashx");
		assertEquals("252", first.param("block"));
		assertEquals("15", first.param("sort"));
		assertEquals("1", first.param("type"));
		assertEquals("0", first.param("start"));
		assertEquals("29", first.param("end"));
		// The adapter reports 40 rows although only 30 are loaded, so rows 30 to 39 stay null
		// until the next page arrives.
		assertEquals(40, rows().getAdapter().getCount());
		assertEquals("苏宁电器", row(0).getStockname());
		assertEquals(null, row(30));

		// scrolling to the rows not loaded yet asks for the next page
		AbsListView.OnScrollListener scroll = scrollListener(rows());
		// First visible row 25, 10 rows visible, 40 in total: the visible window 25 to 34 reaches
		// past the 30 loaded rows, and the idle state that follows asks for rows starting at 25.
		scroll.onScroll(rows(), 25, 10, 40);
		scroll.onScrollStateChanged(rows(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		QuoteTesting.waitFor(() -> row(39) != null);
		assertEquals("25", QuoteTesting.lastRequest("RiseFall.ashx").param("start"));

		// a tap on 涨跌幅 reverses the order
		activity.findViewById(R.id.UpdownRate_title_layout).performClick();
		// The wait needs both the new type 0 and a loaded row 0, so the assertions cannot run
		// ahead of the reload; sort stays 15 because the same column is reversed, not changed.
		QuoteTesting.waitFor(() -> "0".equals(QuoteTesting.lastRequest("RiseFall.ashx").param("type")) && row(0) != null);
		assertEquals("15", QuoteTesting.lastRequest("RiseFall.ashx").param("sort"));
		assertEquals("神州泰岳", row(0).getStockname());

		// the picker's block (创业板, by price, 升序) reloads the list
		activity.findViewById(R.id.change_market).performClick();
		// The list screen starts the picker for a result, and Robolectric does not route results
		// between activities, so the test builds the picker from that intent and hands its result
		// back with receiveResult.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		PickDialogActivity picker = Robolectric.buildActivity(PickDialogActivity.class, pick).setup().get();
		((WheelView) picker.findViewById(R.id.wheel_1)).setCurrentItem(5);
		picker.findViewById(R.id.submit).performClick();
		shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		QuoteTesting.waitFor(() -> "6".equals(QuoteTesting.lastRequest("RiseFall.ashx").param("block")) && row(0) != null);
		assertEquals("4", QuoteTesting.lastRequest("RiseFall.ashx").param("sort"));
		assertEquals(7, rows().getAdapter().getCount());
		assertEquals("300015", row(0).getStockcode());

		// the ticker shows the indices, red when up, green when down
		ViewFlipper ticker = (ViewFlipper) activity.findViewById(R.id.viewflipper_pmd);
		// The ticker is filled from a separate answer, so the test waits for its 4 children before
		// reading any of them.
		QuoteTesting.waitFor(() -> ticker.getChildCount() == 4);
		TextView name = (TextView) ticker.getChildAt(0).findViewById(R.id.pmd_name);
		assertEquals("上证指数", name.getText().toString());
		// These colour checks hold only while the server's data has the first index rising and the
		// second falling.
		int red = activity.getResources().getColor(R.color.red);
		assertEquals(red, ((TextView) ticker.getChildAt(0).findViewById(R.id.pmd_nowv)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.lightgreen),
				((TextView) ticker.getChildAt(1).findViewById(R.id.pmd_nowv)).getCurrentTextColor());

		// it flips to the next index; a tap opens the index shown
		// (shown as the window manager shows the window; Robolectric leaves it hidden)
		activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
		assertEquals(0, ticker.getDisplayedChild());
		// Advancing the main looper by 2.5 seconds moves the flipper from child 0 to child 1, so
		// once the window is visible it flips at least that often.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(1, ticker.getDisplayedChild());
		ticker.performClick();
		Intent index = shadowOf(activity).getNextStartedActivity();
		assertEquals(StockDetails.class.getName(), index.getComponent().getClassName());
		// The tap leaves the shown index's code in app.lastQuery and 2 in app.sortIndex on the
		// application object, and the test reads both back from there.
		assertEquals("399001", app.lastQuery);
		assertEquals(2, app.sortIndex);

		// a tapped row opens its stock's detail
		long now = SystemClock.uptimeMillis();
		rows().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// Position 0 is the first row of the picked block. Its code and its inner code, parsed as
		// an int, must match app.lastQuery and app.sortIndex after the tap.
		rows().performItemClick(null, 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertNotNull(detail);
		assertEquals(TimeImageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(row(0).getStockcode(), app.lastQuery);
		assertEquals(Integer.parseInt(row(0).getInnercode()), app.sortIndex);
	}

	@Test
	public void refreshesAtTheSetIntervalWhileTheMarketIsOpen() throws Exception {
		// The property is set before the activity is built and cleared in finally, so the
		// open-market setting cannot leak into other tests even when the wait times out.
		System.setProperty("stubs.marketOpen", "true");
		try {
			// A refresh time of 1 on the application that startServer returns makes the screen
			// fetch again at every interval, and three requests prove the timer repeats after the
			// first load.
			QuoteTesting.startServer().stockRankingRefreshTime = 1;
			ActivityController<StockListActivity> screen = Robolectric.buildActivity(StockListActivity.class).setup();
			QuoteTesting.waitFor(() -> QuoteTesting.requests("RiseFall.ashx").size() >= 3);
			screen.pause();
		} finally {
			System.clearProperty("stubs.marketOpen");
		}
	}

	/**
	 * Reads AbsListView's private mOnScrollListener by reflection and returns whatever listener
	 * the activity installed, or null if there is none.
	 */
	private static AbsListView.OnScrollListener scrollListener(AbsListView list) throws Exception {
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		return (AbsListView.OnScrollListener) f.get(list);
	}
}
