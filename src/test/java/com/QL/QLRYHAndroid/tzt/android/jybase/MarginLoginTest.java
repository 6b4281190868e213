package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.TradeServer;

/** Margin login (4401, action 104) from the trade menu's 融资融券: a wrong password refused, then the margin menu with every margin function; the saved account is offered masked; 退出登录 (4400) logs out. */
@RunWith(RobolectricTestRunner.class)
public class MarginLoginTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		reset();
	}

	/** No screen, margin session or connection left from an earlier test. */
	static void reset() {
		AppConfig.reconnectAll(); // a connection kept from an earlier test's stand-in
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		HqHelper.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		leaveHome();
	}

	/** The home of a signed-in user starts the message poller and the login status; they would outlive the test. */
	static void leaveHome() {
		com.syvania.engine.messaging.MessagePoller.getInstance().stop();
		com.syvania.LoginManager.release();
	}

	/** Home → 更多 → 交易, signed in through the app's login: the trade menu that the app opens (3817). */
	static tztActivityRoot tradeMenu() throws Exception {
		return TradeMenu.home();
	}

	/** Taps the menu item with this label and returns what it starts. */
	static Intent tap(tztActivityRoot menu, String label) throws Exception {
		TradeMenu.item(menu, label);
		return TradeMenu.started();
	}

	static <T extends Activity> T open(tztActivityRoot menu, String label, Class<T> c) throws Exception {
		Intent i = tap(menu, label);
		assertEquals(label, c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static org.robolectric.android.controller.ActivityController<TztJyRzrqActivityJyLogin> login(Intent gate, String account, String password) {
		org.robolectric.android.controller.ActivityController<TztJyRzrqActivityJyLogin> c = Robolectric.buildActivity(TztJyRzrqActivityJyLogin.class, gate).setup();
		TztJyRzrqActivityJyLogin screen = c.get();
		if (account != null)
			((EditText) screen.findViewById(R.id.tzttraderzrqjylogin_account)).setText(account);
		((EditText) screen.findViewById(R.id.tzttraderzrqjylogin_pwd)).setText(password);
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 登录
		return c;
	}

	/** Trade menu → 融资融券 → margin login as 20020001 → the margin menu it then opens. */
	static tztActivityRoot marginMenu(tztActivityRoot trade) throws Exception {
		final org.robolectric.android.controller.ActivityController<TztJyRzrqActivityJyLogin> c = login(tap(trade, "融资融券"), "20020001", "222222");
		TradeLoginTest.waitFor(() -> c.get().isFinishing());
		c.pause().stop().destroy(); // posts the held 3705
		Intent next = shadowOf(trade).getNextStartedActivity();
		assertEquals("tztrzrqtrade_root", next.getStringExtra("tztNineCell"));
		return Robolectric.buildActivity(tztActivityRoot.class, next).setup().get();
	}

	@Test
	public void fromTheTradeMenuThroughTheLoginToTheMarginMenu() throws Exception {
		tztActivityRoot trade = tradeMenu();
		Intent gate = tap(trade, "融资融券");
		assertEquals(TztJyRzrqActivityJyLogin.class.getName(), gate.getComponent().getClassName());
		assertTrue(server.received.isEmpty());

		login(gate, "20020001", "999999");
		TradeLoginTest.waitFor(() -> TradeLoginTest.toast() != null);
		assertEquals("信用账号或密码错误", TradeLoginTest.toast());
		assertFalse(HqHelper.hasAllFlags(1L));

		final org.robolectric.android.controller.ActivityController<TztJyRzrqActivityJyLogin> ok = login(gate, "20020001", "222222");
		TradeLoginTest.waitFor(() -> ok.get().isFinishing());
		assertTrue(HqHelper.hasAllFlags(1L));
		assertEquals(server.margin.accounts.get("20020001").token, HqHelper.clientInfo.token);
		assertEquals("20020001", HqHelper.loginInfo.account);
		ok.pause().stop().destroy();
		Intent next = shadowOf(trade).getNextStartedActivity();
		assertEquals(tztActivityRoot.class.getName(), next.getComponent().getClassName());
		tztActivityRoot menu = Robolectric.buildActivity(tztActivityRoot.class, next).setup().get();

		// every margin function with a screen and a dispatcher case has its item
		GridView grid = (GridView) menu.findViewById(R.id.tztgridview);
		java.util.Set<Integer> codes = new java.util.TreeSet<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			codes.add(Integer.valueOf(AppConfig.split(AppConfig.getSetting((String) ((java.util.Map<?, ?>) grid.getAdapter().getItem(i)).get("Item")), "|")[1]));
		for (int code = 4371; code <= 4400; code++)
			assertTrue(code + " " + codes, codes.contains(code));

		// 退出登录, then the saved account comes back masked in the picker and logs in as the real one
		TradeMenu.item(menu, "退出登录");
		assertFalse(HqHelper.hasAllFlags(1L));
		assertEquals("交易账号已经登出。", MarginTradeTest.text(MarginTradeTest.dialog("登出")));
		TztJyRzrqActivityJyLogin again = Robolectric.buildActivity(TztJyRzrqActivityJyLogin.class, tap(trade, "融资融券")).setup().get();
		again.findViewById(R.id.tzttraderzrqjylogin_selaccount).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("20****01", picker.getItems()[0].toString());
		picker.clickOnItem(0);
		((EditText) again.findViewById(R.id.tzttraderzrqjylogin_pwd)).setText("222222");
		again.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> again.isFinishing());
		assertTrue(HqHelper.hasAllFlags(1L));
	}
}
