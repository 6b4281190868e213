/*
 * Runs the home service-centre tab against StubServer, which is started once per class and reset
 * before each test. Each test signs in or becomes a tourist by writing straight into the
 * application's userInfo, then opens a screen and taps its views. Answers arrive on other threads,
 * so the tests poll with waitFor, which runs the main looper between checks, and read what the
 * server saw through received and holdingsRequests. The public static helpers and tokens are also
 * usable from other test classes.
 */
package com.stock.ui.exclusive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ServerApi;
import com.stock.data.ServiceStockBean;
import com.stock.utils.CommonUtils;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.stocklist.TimeImageActivity;
import com.stock.ui.zixun.InfoWebViewActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Tab 1 of home, the service centre: holdings, watch list with hot stocks, recommended services, popups, editing. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCentreTest {
	/**
	 * The demo token is used with user 1001 (frontuser), and data loads with it; the
	 * rejected-token test uses a different value instead.
	 */
	public static final String DEMO_TOKEN = "7f3c9a10d2b84e5f9a61c0de11110001";
	public static final String TRADER_TOKEN = "7f3c9a10d2b84e5f9a61c0de11110002";

	private final QLRYHAndroidApp app = (QLRYHAndroidApp) RuntimeEnvironment.getApplication();

	/**
	 * The server is started once for the whole class; each test only resets it.
	 */
	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void resetServer() throws Exception {
		// Resetting the server and clearing cached statics before every test keeps request counts
		// and lookups from seeing an earlier test's work.
		StubServer.reset();
		freshSingletons();
	}

	/** Statics made in an earlier test hold that test's application: the shared Toast, ServerApi. */
	public static void freshSingletons() throws Exception {
		// Each class maps to one private static field to null: ServerApi's instance and
		// CommonUtils' toast. Renaming either field makes getDeclaredField throw
		// NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { CommonUtils.class, ServerApi.class }) {
			Field f = c.getDeclaredField(c == ServerApi.class ? "instance" : "toast");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/**
	 * Polls for up to 10 s, checking the condition first and then running pending main-looper
	 * tasks and sleeping 20 ms each round. On timeout, the failure message lists every request the
	 * server received, which shows which call never happened. Exceptions thrown by the condition
	 * are not caught.
	 */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; the server received " + StubServer.requests());
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Matches on the path's ending, so any host or folder in front of the handler name still
	 * counts.
	 */
	public static boolean received(String path) {
		for (StubServer.Request r : StubServer.requests())
			if (r.path.endsWith(path))
				return true;
		return false;
	}

	/**
	 * Counts fetches of the holdings list, which the test below uses to measure pull-to-refresh
	 * and timed refreshes.
	 */
	private static long holdingsRequests() {
		return StubServer.requests().stream().filter(r -> r.path.endsWith("GetCCGList.ashx")).count();
	}

	/**
	 * Clears the tourist id so the screen treats the user as signed in with the given id, token
	 * and type.
	 */
	private void logIn(long userId, String token, String type) {
		app.userInfo.setUserId(userId);
		app.userInfo.setTokenValue(token);
		app.userInfo.setUsertype(type);
		app.userInfo.setTouristId("");
	}

	/**
	 * An empty login plus a tourist id that is unique to each run through nanoTime.
	 */
	private void asTourist() {
		logIn(0, "", "");
		app.userInfo.setTouristId("tourist-" + System.nanoTime());
	}

	private ExclusiveActivity open() {
		return Robolectric.buildActivity(ExclusiveActivity.class).setup().get();
	}

	/**
	 * Returns null until the list has been given an adapter, which the waits below rely on.
	 */
	private static ListAdapter adapter(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter();
	}

	@Test
	public void holdingsShowTheTotalsAndPositionsColouredBySignAndRefreshAtTheSetInterval() {
		logIn(1002, TRADER_TOKEN, "tradeuser");
		ActivityController<ExclusiveActivity> screen = Robolectric
				.buildActivity(ExclusiveActivity.class).setup();
		ExclusiveActivity a = screen.get();
		ListView list = (ListView) a.findViewById(R.id.chicang_listview);
		// The holdings arrive asynchronously, so nothing can be read before the adapter is set.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("52000.00", ((TextView) a.findViewById(R.id.keyongzijin)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.cangwei)).getText().toString().endsWith("%"));
		assertEquals(View.GONE, a.findViewById(R.id.unbind_or_unloginLayout).getVisibility());
		// Each rate's colour follows its sign. For example, "+1.20%" must be red, and anything
		// without a leading "+" must be lightgreen.
		for (int i = 0; i < 3; i++) {
			TextView rate = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.rate);
			int expected = a.getResources().getColor(
					rate.getText().toString().startsWith("+") ? R.color.red : R.color.lightgreen);
			assertEquals(expected, rate.getCurrentTextColor());
		}
		waitFor(() -> holdingsRequests() == 2); // at the start and on resume
		View pull = a.findViewById(R.id.pullRefreshScrollview);
		// A drag from y=10 to y=300 (290 px down) over 90 ms pulls the scroll view, which should
		// cause exactly one more holdings fetch, the third.
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 300, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(0, 90, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> holdingsRequests() == 3);
		// With the interval set to 1, pause then resume restarts refreshing. The resume fetch plus
		// at least two timed ones bring the count from 3 to 6. The check uses ">=" because the
		// timer may fire again before the check runs.
		app.stockRankingRefreshTime = 1;
		screen.pause().resume();
		waitFor(() -> holdingsRequests() >= 6);
		screen.pause();
	}

	@Test
	public void touristSeesTheLoginPromptAndAnEmptyWatchListWithHotStocksWhosePlusAddsOne() {
		// A tourist has no token, so the holdings area shows the login prompt and its login button
		// opens LoginActivity.
		asTourist();
		ExclusiveActivity a = open();
		assertEquals(View.VISIBLE, a.findViewById(R.id.unbind_or_unloginLayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.loginview).getVisibility());
		a.findViewById(R.id.login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Switching to the watch-list tab is what loads the hot stocks; an empty watch list shows
		// the add prompt above them.
		a.findViewById(R.id.radio_service_zixuan).performClick();
		waitFor(() -> adapter(a, R.id.hot_listview) != null);
		assertEquals(View.VISIBLE, a.findViewById(R.id.addZixuanLayout).getVisibility());
		ListView hot = (ListView) a.findViewById(R.id.hot_listview);
		assertEquals(6, hot.getAdapter().getCount());

		View row = hot.getAdapter().getView(0, null, hot);
		// The first hot stock's InnerCode is parsed to an int so the local stockDb can be searched
		// for it after the plus is tapped.
		int code = Integer.parseInt(((ServiceStockBean) hot.getAdapter().getItem(0)).InnerCode);
		row.findViewById(R.id.addStatusImage).performClick();
		waitFor(() -> "添加自选股成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(app.stockDb.findStock(code));
		// The watch list reloads with two rows, after which the add prompt is hidden.
		waitFor(() -> adapter(a, R.id.zixuan_listview) != null && adapter(a, R.id.zixuan_listview).getCount() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.addZixuanLayout).getVisibility());
	}

	@Test
	public void recommendedServicesShowTwoPerRowAndATapOpensTheProductPage() {
		// The recommended list has two rows, and each row carries a left item that can be tapped
		// on its own.
		logIn(1001, DEMO_TOKEN, "frontuser");
		ExclusiveActivity a = open();
		a.findViewById(R.id.radio_service_follow).performClick();
		waitFor(() -> adapter(a, R.id.follow_listview) != null);
		ListView follow = (ListView) a.findViewById(R.id.follow_listview);
		assertEquals(2, follow.getAdapter().getCount());
		View row = follow.getAdapter().getView(0, null, follow);
		assertEquals("丰利量化精选", ((TextView) row.findViewById(R.id.productName)).getText().toString());
		row.findViewById(R.id.left_item).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(InfoWebViewActivity.class.getName(), next.getComponent().getClassName());
		// The product page opens in InfoWebViewActivity, with the product's detail address passed
		// in the "url" extra.
		assertEquals("http://info.example/product/detail.aspx?code=P001", next.getStringExtra("url"));
	}

	@Test
	public void theRowPopupOffersChartsAndTradeAndAddsAHotStock() {
		asTourist();
		ExclusiveActivity a = open();
		a.findViewById(R.id.radio_service_zixuan).performClick();
		waitFor(() -> adapter(a, R.id.hot_listview) != null);
		ListView hot = (ListView) a.findViewById(R.id.hot_listview);
		// Row 1's popup is taken from the latest PopupWindow the application recorded.
		hot.getAdapter().getView(1, null, hot).findViewById(R.id.showPopLayout).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		menu.findViewById(R.id.add_zixuan).performClick();
		waitFor(() -> "添加自选股成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(received("AddZXGList.ashx"));

		// Reopening the popup for the same stock hides "add", because the stock is now in the
		// watch list.
		hot.getAdapter().getView(1, null, hot).findViewById(R.id.showPopLayout).performClick();
		menu = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, menu.findViewById(R.id.add_zixuan).getVisibility());
		menu.findViewById(R.id.k_line).performClick();
		Intent chart = shadowOf(app).getNextStartedActivity();
		assertEquals(TimeImageActivity.class.getName(), chart.getComponent().getClassName());
		// The chart item starts TimeImageActivity with a currentIndex extra of 2.
		assertEquals(2, chart.getIntExtra("currentIndex", 0));
	}

	@Test
	public void editingTheWatchListDeletesRowsAndSaysWhenNoneIsLeft() {
		logIn(1001, DEMO_TOKEN, "frontuser");
		EditZixuanListActivity edit = Robolectric.buildActivity(EditZixuanListActivity.class).setup().get();
		ListView list = (ListView) edit.findViewById(R.id.zixuan_listview);
		// The edit screen loads the two watch-list rows from the server before any delete can be
		// tapped.
		waitFor(() -> list.getAdapter().getCount() == 2);
		list.getAdapter().getView(0, null, list).findViewById(R.id.zixuan_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting one of two rows keeps the screen open; deleting the last one finishes it with
		// the empty-list toast.
		assertFalse(edit.isFinishing());
		list.getAdapter().getView(0, null, list).findViewById(R.id.zixuan_delete).performClick();
		waitFor(edit::isFinishing);
		assertEquals("已无自选股", ShadowToast.getTextOfLatestToast());
		assertTrue(received("DelZXGList.ashx"));
	}

	@Test
	public void aRejectedTokenOnTheWatchListClosesTheSpinnerAndAsksToLogInAgain() {
		// The server rejects this token, so the watch-list request ends in the re-login alert
		// instead of data.
		logIn(1001, "expired-token", "frontuser");
		ExclusiveActivity a = open();
		a.findViewById(R.id.radio_service_zixuan).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "您的账号信息有误，请重新登录".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// Every dialog shown during the test is checked, so a loading spinner left open after the
		// error fails the test.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}
}
