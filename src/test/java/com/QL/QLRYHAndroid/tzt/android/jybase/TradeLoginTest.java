package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tzttrade.TradeServer;

/** Trade login (3801) that a trade menu item asks for, against the trading stand-in: a wrong password is refused, the right one echoes 3801 to the host; the token mode, the saved account, the host's logout (3802) and the system login with activation (224, 223) that the trade menu asks for first; after the login from home the app binds its user to the fund account. */
@RunWith(RobolectricTestRunner.class)
public class TradeLoginTest {
	TradeServer server;
	final StringBuilder echo = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		quotes();
		AppConfig.reconnectAll(); // a link left open by an earlier test reconnects to this server
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		ActivityLauncher.callback = new NotifyCallback() {
			public void onNotify(String result, int len, Activity activity) {
				echo.append(result);
			}
		};
		AppState.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static tztquote.QuoteServer quotes;

	/** The quote stand-in on the settings' quote port, once a run: each trade screen opens the quote link, which puts 正在重新连接服务器 over the screen when no quote server answers. */
	static void quotes() throws Exception {
		if (quotes == null)
			quotes = tztquote.QuoteServer.start(8001);
	}

	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; !done.call(); i++) {
			if (i == 600)
				org.junit.Assert.fail("timed out");
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper for five seconds, for answers that leave nothing to wait on. */
	static void idle() throws Exception {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.tzttiptext)).getText().toString();
	}

	void login(tztActivityjylogin screen, String password) {
		((EditText) screen.findViewById(R.id.tzt_logname_in)).setText("10010001");
		((EditText) screen.findViewById(R.id.tzt_pwd_in)).setText(password);
		String captcha = ((TextView) screen.findViewById(R.id.tztaccountyzm)).getText().toString();
		((EditText) screen.findViewById(R.id.tzt_safe_sel_yzm_edit)).setText(captcha);
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 登录
	}

	/** The trade login that a menu item asks for (查询 → 持仓). */
	static tztActivityjylogin gate() throws Exception {
		TradeMenu.item(TradeMenu.page("查询"), "持仓");
		return Robolectric.buildActivity(tztActivityjylogin.class, TradeMenu.started()).setup().get();
	}

	@Test
	public void wrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
		final tztActivityjylogin screen = gate();
		login(screen, "999999");
		waitFor(() -> "账号或密码错误".equals(toast()));
		assertEquals("账号或密码错误", toast());
		assertFalse(AppState.hasAllFlags(1L));

		login(screen, "111111");
		waitFor(() -> echo.length() > 0);
		assertTrue(echo.toString(), echo.toString().startsWith("key=3801\r\nerrorno=1\r\n"));
		assertTrue(echo.toString(), echo.toString().contains("FundAccount=880010001\r\n"));
		assertTrue(AppState.hasAllFlags(1L));
		assertEquals("10010001", AppState.loginInfo.account);
	}

	@Test
	public void afterTheTradeLoginTheAppBindsItsUserToTheFundAccount() throws Exception {
		com.QL.QLRYHAndroid.QLRYHAndroidApp app = (com.QL.QLRYHAndroid.QLRYHAndroidApp) org.robolectric.RuntimeEnvironment.getApplication();
		com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot menu = TradeMenu.home(); // demo: a frontuser not yet bound
		ShadowLooper.idleMainLooper();
		shadowOf((android.widget.GridView) menu.findViewById(R.id.tztgridview)).performItemClick(0); // 买入, behind the trade login
		Intent gate = shadowOf(menu).getNextStartedActivity();
		assertEquals(tztActivityjylogin.class.getName(), gate.getComponent().getClassName());
		login(Robolectric.buildActivity(tztActivityjylogin.class, gate).setup().get(), "111111");
		final String question = "您的资金账号还没有与示例通账号关联，要关联吗";
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& question.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 关联
		waitFor(() -> "tradeuser".equals(app.userInfo.getUsertype()));
		assertEquals("绑定账号成功", ShadowToast.getTextOfLatestToast());
		assertEquals("880010001", stubserver.StubServer.userByToken(app.userInfo.getTokenValue()).get("fundid"));
		MarginLoginTest.leaveHome();
	}

	@Test
	public void withTheTokenTheDynamicPasswordIsTypedBeforeTheTradePassword() throws Exception {
		tztActivityjylogin screen = gate();
		((android.widget.Spinner) screen.findViewById(R.id.tzt_safe_sel_spinner)).setSelection(1); // 连心锁
		ShadowLooper.idleMainLooper();
		String code = server.service.service.get("10010001").code;
		login(screen, "000000111111"); // not the token's code
		waitFor(() -> "账号或密码错误".equals(toast()));
		assertFalse(AppState.hasAllFlags(1L));
		login(screen, code + "111111");
		waitFor(() -> echo.length() > 0);
		new com.QL.QLRYHAndroid.tzt.android.common.DataFile(19, true).close(); // the saved 连心锁 mode would carry into later logins
		assertTrue(echo.toString(), echo.toString().startsWith("key=3801\r\nerrorno=1\r\n"));
	}

	@Test
	public void theAccountIsSavedAndOfferedMaskedAtTheNextLogin() throws Exception {
		login(gate(), "111111");
		waitFor(() -> echo.length() > 0);
		TradeMenu.item(TradeMenu.page("更多"), "退出交易"); // 3802
		tztActivityjylogin next = gate();
		assertEquals("10****01", ((EditText) next.findViewById(R.id.tzt_logname_in)).getText().toString());
		((EditText) next.findViewById(R.id.tzt_pwd_in)).setText("111111");
		((EditText) next.findViewById(R.id.tzt_safe_sel_yzm_edit)).setText(((TextView) next.findViewById(R.id.tztaccountyzm)).getText());
		next.findViewById(R.id.tzt_toolbtn1).performClick(); // the masked account logs in as the saved one
		waitFor(() -> AppState.hasAllFlags(1L));
		assertEquals("10010001", AppState.loginInfo.account);
	}

	@Test
	public void theHostsLogoutEndsTheTradeSession() throws Exception {
		login(gate(), "111111");
		waitFor(() -> echo.length() > 0); // 3801
		echo.setLength(0);
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=3802\r\n", ActivityLauncher.callback, host); // as AccountSetting sends it
		waitFor(() -> echo.length() > 0);
		assertTrue(echo.toString(), echo.toString().startsWith("key=3802\r\nerrorno=1\r\n"));
		assertFalse(AppState.hasAllFlags(1L));
	}

	@Test
	public void systemLoginStoresTheCheckKeyItIssues() throws Exception {
		AppState.setFlag(0, 0x10000L);
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=3817\r\nFundAccountState=1\r\nMobileCode=\r\n", ActivityLauncher.callback,
				Robolectric.buildActivity(Activity.class).setup().get()); // the home's 交易 before the mobile number is known
		tztActivityLogin screen = TradeMenu.next(tztActivityLogin.class);
		((EditText) screen.findViewById(R.id.tzt_login_mobilecode)).setText("13800000001");
		screen.findViewById(R.id.tzt_btngetactive).performClick(); // 224
		waitFor(() -> toast() != null);
		assertEquals("激活码已发送到手机13800000001", toast());
		((EditText) screen.findViewById(R.id.tzt_login_passcode)).setText("246810");
		screen.findViewById(R.id.tzt_btnreg).performClick();
		waitFor(() -> echo.length() > 0);
		assertTrue(echo.toString(), echo.toString().startsWith("key=3201\r\nerrorno=1\r\n"));
		assertTrue(AppState.hasAnyFlag(0x10000L));
		assertEquals("CK13800000001", AppState.clientInfo.password);
		String menu = TradeQueryTest.texts(TradeMenu.next(com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot.class).getWindow().getDecorView());
		assertTrue(menu, menu.contains("|买入|") && menu.contains("|卖出|")); // then the trade menu
	}
}
