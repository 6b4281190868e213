/*
 * Covers screens reached from the login and the trade menu: the other system login screen, the
 * token screen, the reserved message and the news. Each test runs against a TradeServer on port
 * 7779, after the app's links reconnect to it and every open screen is closed. The callback
 * installed in setUp copies every notice result into echo, which the system-login test reads. The
 * helpers next and confirm wait for the next screen started and for the notice that answers a
 * screen's 确定.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tzttrade.ServiceActions;
import tzttrade.TradeServer;

/** The system login's other screen (3201 with tztcommlogin=1), the token lock (681-683), the reserved message (514/515) and the news (80, 82), the last three from the trade menu against the trading stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TradeServiceTest {
	TradeServer server;
	/**
	 * Collects every result passed to the callback; final so the anonymous callback can append to
	 * it.
	 */
	final StringBuilder echo = new StringBuilder();

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		AppConfig.reconnectAll();
		if (AppConfig.hqConnection != null && AppConfig.hqConnection.link != null)
			AppConfig.hqConnection.link.closeConnection2(); // the login and news link too (3201, 3403, 3593)
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		// Replaces the launcher's callback so results reach echo instead of the app's own
		// handling.
		ActivityLauncher.callback = new NotifyCallback() {
			public void onNotify(String result, int len, Activity activity) {
				echo.append(result);
			}
		};
		AppState.setFlag(0, 1L);
	}

	@After
	public void tearDown() throws Exception {
		// commLoginEnabled is static, so it is reset here or it would stay on for later tests.
		AppConfig.commLoginEnabled = false;
		server.stop();
	}

	/**
	 * The one-element array carries the intent out of the lambda, which can only read effectively
	 * final locals.
	 */
	static Intent next(final Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		TradeLoginTest.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the screen's first tool button (确定) and returns the text of the notice that answers it, closing it. */
	static String confirm(Activity screen) throws Exception {
		// The dialog shown before the click is remembered so the wait below takes only a newer
		// one.
		final android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		screen.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !MarginTradeTest.text(ShadowAlertDialog.getLatestAlertDialog()).contains("请稍候")); // past the progress dialog
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		String text = MarginTradeTest.text(d);
		// Pressing OK closes the notice so the next confirm starts clean.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return text;
	}

	@Test
	public void theCommLoginScreenLogsInWithTheMobileNumber() throws Exception {
		AppState.setFlag(0, 0x10000L);
		AppConfig.commLoginEnabled = true;
		// With commLoginEnabled on, this notice should start the system login screen, not the
		// trade login.
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=3817\r\nFundAccountState=1\r\nMobileCode=\r\n", ActivityLauncher.callback,
				Robolectric.buildActivity(Activity.class).setup().get()); // the home's 交易 before the mobile number is known
		Intent intent = TradeMenu.started();
		assertEquals(tztActivityCommLogin.class.getName(), intent.getComponent().getClassName());
		tztActivityCommLogin screen = Robolectric.buildActivity(tztActivityCommLogin.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.tzt_login_mobilecode)).setText("13800000001");
		((EditText) screen.findViewById(R.id.tzt_login_passcode)).setText("246810");
		screen.findViewById(R.id.tzt_btnreg).performClick();
		// echo fills once the login's result reaches the callback.
		TradeLoginTest.waitFor(() -> echo.length() > 0);
		// The result line carries key=3201 and errorno=1.
		assertTrue(echo.toString(), echo.toString().startsWith("key=3201\r\nerrorno=1\r\n"));
		assertTrue(AppState.hasAnyFlag(0x10000L));
		// After the login, the test expects clientInfo.password to be "CK" followed by the mobile
		// number typed.
		assertEquals("CK13800000001", AppState.clientInfo.password);
	}

	@Test
	public void theTokenIsSynchronisedThenStopped() throws Exception {
		// item only picks the menu entry, so the trade login screen is started instead of the
		// holdings.
		TradeMenu.item(TradeMenu.page("查询"), "持仓"); // asks for the trade login
		tztActivityjylogin login = Robolectric.buildActivity(tztActivityjylogin.class, TradeMenu.started()).setup().get();
		((EditText) login.findViewById(R.id.tzt_logname_in)).setText("10010001");
		((EditText) login.findViewById(R.id.tzt_pwd_in)).setText("111111");
		((EditText) login.findViewById(R.id.tzt_safe_sel_yzm_edit))
				.setText(((TextView) login.findViewById(R.id.tztaccountyzm)).getText());
		assertEquals("连心锁", ((TextView) login.findViewById(R.id.tzt_toolbtn3)).getText().toString());
		login.findViewById(R.id.tzt_toolbtn3).performClick(); // 681, then the token screen
		// The token screen gets accountstatus "1" in its intent.
		Intent intent = next(login);
		assertEquals("1", intent.getStringExtra("accountstatus"));
		tztActivityTokenStatus screen = Robolectric.buildActivity(tztActivityTokenStatus.class, intent).setup().get();

		// The server's record for the account holds the code to type and the token status the test
		// checks at the end.
		ServiceActions.Service token = server.service.service.get("10010001");
		((EditText) screen.findViewById(R.id.tzttokenstatus_dtpwd1value)).setText(token.code);
		((EditText) screen.findViewById(R.id.tzttokenstatus_dtpwd2value)).setText("000000");
		// The current code in the first field and "000000" in the second unlock the token.
		assertEquals("解锁成功", confirm(screen)); // 682

		// The stop option turns the next 确定 into the stop request.
		screen.findViewById(R.id.tzttokenstatus_stop).performClick();
		((EditText) screen.findViewById(R.id.tzttokenstatus_dtpwd1value)).setText(token.code);
		assertEquals("动态令牌已停用", confirm(screen)); // 683
		// The server keeps status 7 after the stop, and the app's tokenMode becomes 1.
		assertEquals(7, token.tokenStatus);
		assertEquals(1, MarketCodes.tokenMode);
	}

	@Test
	public void theReservedMessageIsShownAtTheNextLogin() throws Exception {
		// tap goes on past the trade login to the screen itself.
		tztActivityCustomerAddData add = TradeMenu.tap(tztActivityCustomerAddData.class, "更多", "预留信息"); // 4354, past the trade login
		((EditText) add.findViewById(R.id.tztcustomerinfoadddataedit)).setText("春眠不觉晓");
		assertEquals("预留信息设置成功", confirm(add)); // 515

		TradeMenu.item(TradeMenu.page("更多"), "退出交易"); // 3802
		TradeMenu.item(TradeMenu.page("查询"), "持仓"); // the trade login again: DisplayPreset=1 now, the reserved message follows
		final tztActivityCustomerBackData back = TradeMenu.next(tztActivityCustomerBackData.class);
		final TextView shown = (TextView) back.findViewById(R.id.tztcustomerbackdatabackdatatext);
		// The message arrives with a later reply than the screen.
		TradeLoginTest.waitFor(() -> shown.getText().toString().contains("预留消息:")); // 514
		// The shown text ends with the message and a CRLF.
		assertTrue(shown.getText().toString(), shown.getText().toString().endsWith("预留消息:春眠不觉晓\r\n"));
		// The title's right-hand view and its word share a parent; the word is the parent's second
		// child.
		android.view.ViewGroup icon = (android.view.ViewGroup) back.findViewById(R.id.tztcustomerbackdatatitlerighttext).getParent();
		assertEquals("返回", ((TextView) icon.getChildAt(1)).getText().toString()); // the icon's word, over it
	}

	@Test
	public void theNewsMenuListsItsItemsAndOpensAnArticle() throws Exception {
		tztActivityInfoList menu = TradeMenu.tap(tztActivityInfoList.class, "更多", "资讯"); // 3591: the news menu of the settings
		// Item 0 of the news menu is 要闻.
		shadowOf((ListView) menu.findViewById(R.id.tzt_il_listview)).performItemClick(0); // 要闻
		tztActivityInfoList list = TradeMenu.next(tztActivityInfoList.class); // its list (3591 with the menu's id)
		final ListView items = (ListView) list.findViewById(R.id.tzt_il_listview);
		// Waits for the server to receive request 80 and for the list's text to grow past 20
		// characters, which headers alone do not reach.
		TradeLoginTest.waitFor(() -> server.received.contains("80") && TradeQueryTest.texts(items).length() > 20);
		// Makes the ListView build its item views, so texts can read them.
		shadowOf(items).populateItems();
		String shown = TradeQueryTest.texts(items);
		// Headlines come in the server's order, the first two first.
		assertTrue(shown, shown.startsWith("两市成交额回升至八千亿|央行开展公开市场操作|"));

		shadowOf(items).performItemClick(0);
		// Clicking a headline starts the article screen.
		tztActivityInfoContent article = TradeMenu.next(tztActivityInfoContent.class); // 3593
		final TextView text = (TextView) article.findViewById(R.id.tzt_ic_text);
		TradeLoginTest.waitFor(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString(), text.getText().toString().contains("沪深两市今日共成交8012亿元"));
	}
}
