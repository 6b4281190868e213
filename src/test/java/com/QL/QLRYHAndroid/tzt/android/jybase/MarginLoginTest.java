package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.TradeServer;

/** Margin login (4401, action 104): every margin code goes there first; wrong password refused; the saved account is offered masked; 4400 logs out. */
@RunWith(RobolectricTestRunner.class)
public class MarginLoginTest {
	TradeServer server;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		com.QL.QLRYHAndroid.tzt.android.common.AppConfig.reconnectAll(); // a connection kept from an earlier test's stand-in
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		AppState.setFlag(1, 0x10000L);
		AppState.clientInfo.mobile = HqHelper.clientInfo.mobile = "13800000001";
		HqHelper.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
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

	@Test
	public void gateLoginSavedAccountAndLogout() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.getInstance().addActivity(host); // the host app's screen
		MessageDispatcher.postMessage(4387, "", 0);
		Intent gate = shadowOf(host).getNextStartedActivity();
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

		// the saved account comes back masked in the picker and logs in as the real one
		HqHelper.setFlag(0, 1L);
		TztJyRzrqActivityJyLogin again = Robolectric.buildActivity(TztJyRzrqActivityJyLogin.class, gate).setup().get();
		again.findViewById(R.id.tzttraderzrqjylogin_selaccount).performClick();
		ShadowAlertDialog picker = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("20****01", picker.getItems()[0].toString());
		picker.clickOnItem(0);
		((EditText) again.findViewById(R.id.tzttraderzrqjylogin_pwd)).setText("222222");
		again.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> again.isFinishing());
		assertTrue(HqHelper.hasAllFlags(1L));

		MessageDispatcher.postMessage(4400, "", 0);
		assertFalse(HqHelper.hasAllFlags(1L));
	}

	@Test
	public void loginOpensTheHeldScreen() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.getInstance().addActivity(host);
		MessageDispatcher.postMessage(4371, "", 0); // 信用买入 before the margin login
		Intent gate = shadowOf(host).getNextStartedActivity();
		assertEquals(TztJyRzrqActivityJyLogin.class.getName(), gate.getComponent().getClassName());
		final org.robolectric.android.controller.ActivityController<TztJyRzrqActivityJyLogin> c = login(gate, "20020001", "222222");
		TradeLoginTest.waitFor(() -> c.get().isFinishing());
		c.pause().stop().destroy();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(TztJyRzrqActivityBuySell.class.getName(), next.getComponent().getClassName());
		assertEquals(4371, next.getIntExtra("tztActivityKind", 0));
	}
}
