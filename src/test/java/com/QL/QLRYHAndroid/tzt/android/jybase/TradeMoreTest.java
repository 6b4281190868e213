package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tzttrade.MoreTradeActions;
import tzttrade.TradeServer;

/** Bank transfers (3808/3809/3811), passwords (3831) and OTC funds (4002/4003) against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeMoreTest {
	TradeServer server;
	TradeServer.Account account;
	MoreTradeActions.More more;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		AppConfig.reconnectAll();
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		AppState.setFlag(1, 0x10000L);
		AppState.clientInfo.mobile = "13800000001";
		account = server.accounts.get("10010001");
		more = server.more.more.get("10010001");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	/** Logs in through the trade login screen (which also fills the bank table); true when it succeeded. */
	static boolean login(String password) throws Exception {
		AppState.setFlag(0, 1L);
		tztActivityjylogin screen = Robolectric.buildActivity(tztActivityjylogin.class,
				new Intent().putExtra("tztActivityKind", 3801)).setup().get();
		((EditText) screen.findViewById(R.id.tzt_logname_in)).setText("10010001");
		((EditText) screen.findViewById(R.id.tzt_pwd_in)).setText(password);
		String captcha = ((TextView) screen.findViewById(R.id.tztaccountyzm)).getText().toString();
		((EditText) screen.findViewById(R.id.tzt_safe_sel_yzm_edit)).setText(captcha);
		ShadowToast.reset();
		screen.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> AppState.hasAllFlags(1L) || TradeLoginTest.toast() != null);
		return AppState.hasAllFlags(1L);
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Clicks 确定 and waits for the toast or message that answers it. */
	String confirm(Activity a, int before) throws Exception {
		ShadowToast.reset();
		a.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> server.received.size() > before && TradeLoginTest.toast() != null);
		return TradeLoginTest.toast();
	}

	TztJYActivityYZZZ transfer(int kind, String amount, String password, String bankPassword) {
		TztJYActivityYZZZ screen = Robolectric.buildActivity(TztJYActivityYZZZ.class,
				new Intent().putExtra("tztActivityKind", kind)).setup().get();
		text(screen, R.id.tzt_yzzz_edit_amount, amount);
		text(screen, R.id.tzt_yzzz_edit_password, password);
		text(screen, R.id.tzt_yzzz_edit_bankpassword, bankPassword);
		return screen;
	}

	@Test
	public void bankTransfersMoveCashAndWrongPasswordsAreRefused() throws Exception {
		assertTrue(login("111111"));
		assertEquals("银行密码错误", confirm(transfer(3808, "1000", "", "999999"), server.received.size()));
		assertEquals(100000, account.cash, 0.001);

		assertTrue(confirm(transfer(3808, "1000", "", "333333"), server.received.size()).contains("银行转证券成功"));
		assertEquals(101000, account.cash, 0.001);
		assertEquals(49000, more.bankBalance, 0.001);

		assertEquals("资金密码错误", confirm(transfer(3809, "500", "111111", ""), server.received.size()));
		assertTrue(confirm(transfer(3809, "500", "222222", ""), server.received.size()).contains("证券转银行成功"));
		assertEquals(100500, account.cash, 0.001);
		assertEquals("银行余额：49500.00", confirm(transfer(3811, "", "", "333333"), server.received.size()));

		int sent = server.received.size();
		TztJYActivityYZZZ bad = transfer(3808, "abc", "", "333333");
		bad.findViewById(R.id.tzt_toolbtn1).performClick(); // the amount is checked before sending
		TradeLoginTest.waitFor(() -> false);
		assertEquals(sent, server.received.size());
	}

	@Test
	public void theChangedTradePasswordWorksAtTheNextLogin() throws Exception {
		assertTrue(login("111111"));
		tztActivityJyUserpwd screen = Robolectric.buildActivity(tztActivityJyUserpwd.class,
				new Intent().putExtra("tztActivityKind", 3831)).setup().get();
		text(screen, R.id.tzt_pwd_edit_old, "111111");
		text(screen, R.id.tzt_pwd_edit_new, "654321");
		text(screen, R.id.tzt_pwd_edit_confirm, "654320");
		int sent = server.received.size();
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // confirm differs: nothing is sent
		TradeLoginTest.waitFor(() -> false);
		assertEquals(sent, server.received.size());

		text(screen, R.id.tzt_pwd_edit_confirm, "654321");
		screen.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> account.password.equals("654321"));
		System.err.println("DBG " + server.received + " " + TradeLoginTest.toast() + " " + org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("654321", account.password);
		assertEquals("654321", AppState.loginInfo.password);

		AppState.setFlag(0, 1L); // log out, then in with the new password only
		assertTrue(!login("111111"));
		assertTrue(login("654321"));
	}
}
