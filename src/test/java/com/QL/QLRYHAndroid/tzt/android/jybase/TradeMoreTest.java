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

/** Bank transfers (3808/3809/3811), passwords (3831), OTC and exchange funds (4002-4006, 4009, 4011, 4013, 4015, 4022) against the trading stand-in. */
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

	/** Types into a field; a password field keeps what was typed, so it is cleared first. */
	static void text(Activity a, int id, String s) {
		TextView v = (TextView) a.findViewById(id);
		if (v instanceof com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit)
			((com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit) v).clearRealText();
		v.setText(s);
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
		TradeLoginTest.idle();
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
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());

		text(screen, R.id.tzt_pwd_edit_confirm, "654321");
		screen.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> "654321".equals(AppState.loginInfo.password)); // the reply is handled
		assertEquals("654321", account.password);
		assertEquals("654321", AppState.loginInfo.password);

		AppState.setFlag(0, 1L); // log out, then in with the new password only
		assertTrue(!login("111111"));
		assertTrue(login("654321"));
	}

	TztJYActivityJJSS fundScreen(int kind, String code, String reply) throws Exception {
		TztJYActivityJJSS screen = Robolectric.buildActivity(TztJYActivityJJSS.class,
				new Intent().putExtra("tztActivityKind", kind)).setup().get();
		screen.findViewById(R.id.tzt_jjss_edit_code).performClick(); // its keyboard opens over the form
		text(screen, R.id.tzt_jjss_edit_code, code); // 145, then 132 (cash) or 137 (shares)
		TradeLoginTest.waitFor(() -> server.received.contains(reply));
		return screen;
	}

	@Test
	public void fundSubscriptionIsListedAndCanceled() throws Exception {
		assertTrue(login("111111"));
		TztJYActivityJJSS buy = fundScreen(4002, "940001", "132");
		assertEquals("稳健增长混合", ((TextView) buy.findViewById(R.id.tzt_jjss_label_name_content)).getText().toString());
		text(buy, R.id.tzt_jjss_edit_amount, "0");
		int sent = server.received.size();
		buy.findViewById(R.id.tzt_toolbtn1).performClick(); // a zero amount is refused before sending
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> server.received.contains("139"));
		TradeLoginTest.idle();
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		assertEquals("940001 申购", o.code + " " + o.kind);
		assertEquals(95000, account.cash, 0.001);

		tztActivityjyQuery table = table(4007); // fund orders (134)
		String shown = TradeQueryTest.texts(table.getWindow().getDecorView());
		assertTrue(shown, shown.contains("5001|"));
		tap(table, 0, "撤单");
		TradeLoginTest.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> o.canceled);
		assertTrue(server.received.toString(), o.canceled);
		assertEquals(100000, account.cash, 0.001);
	}

	/** Opens a list function as the trade menu does and shows its table. */
	tztActivityjyQuery table(int code) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.getInstance().addActivity(host);
		AppState.setFlag(1, 0x10001L); // system and trade login (the client's settings were read again)
		com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher.postMessage(code, 0, 0);
		return next(host, tztActivityjyQuery.class);
	}

	/** Selects a row and taps the toolbar button with the given word. */
	static void tap(tztActivityjyQuery table, int row, String word) throws Exception {
		table.selectRow(row);
		android.view.ViewGroup toolbar = (android.view.ViewGroup) table.findViewById(R.id.tzttoolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (word.equals(((TextView) toolbar.getChildAt(i)).getText().toString()))
				toolbar.getChildAt(i).performClick();
	}

	static void ok(String word) throws Exception {
		MarginTradeTest.dialog(word).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void fundHoldingButtonsOpenTheRedeemAndDividendFormsForTheRowsFund() throws Exception {
		assertTrue(login("111111"));
		tztActivityjyQuery holdings = table(4011); // 137
		tap(holdings, 0, "赎回");
		ok("940001");
		TztJYActivityJJSS redeem = next(holdings, TztJYActivityJJSS.class); // 4003 with "940001|8000|": 145, 137
		assertEquals("940001", ((TextView) redeem.findViewById(R.id.tzt_jjss_edit_code)).getText().toString());
		assertEquals("8000", ((TextView) redeem.findViewById(R.id.tzt_jjss_edit_amount)).getText().toString());
		TradeLoginTest.waitFor(() -> java.util.Collections.frequency(server.received, "137") == 2);
		text(redeem, R.id.tzt_jjss_edit_amount, "3000");
		redeem.findViewById(R.id.tzt_toolbtn1).performClick(); // 140
		TradeLoginTest.waitFor(() -> more.funds.get("940001")[0] == 5000);
		assertEquals(5000, more.funds.get("940001")[0]);

		tztActivityjyQuery modes = table(4015);
		tap(modes, 0, "设置");
		tztActivityJyFundFhsz mode = next(modes, tztActivityJyFundFhsz.class);
		((android.widget.Spinner) mode.findViewById(R.id.tzt_fhsz_edit_fhfs)).setSelection(1);
		ShadowLooperIdle();
		mode.findViewById(R.id.tzt_toolbtn1).performClick(); // 142 for the row's fund and company
		TradeLoginTest.waitFor(() -> more.funds.get("940001")[1] == 1);
		assertEquals(1, more.funds.get("940001")[1]);
	}

	@Test
	public void anExchangeFundIsBoughtFromTheHostKeyAndRedeemed() throws Exception {
		assertTrue(login("111111"));
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityLauncher.getInstance().addActivity(host);
		AppState.setFlag(1, 0x10001L);
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=4005\r\nStockCode=160199\r\nMobileCode=13800000001\r\n",
				new com.QL.QLRYHAndroid.tzt.NotifyHandler(), host); // as TradeQueryHelper and the article page send it
		TztJYActivityJJSS buy = next(host, TztJYActivityJJSS.class); // 150, then 132
		TradeLoginTest.waitFor(() -> server.received.contains("132"));
		assertEquals("示例LOF基金", ((TextView) buy.findViewById(R.id.tzt_jjss_label_name_content)).getText().toString());
		assertEquals(account.szAccount, ((TextView) buy.findViewById(R.id.tzt_jjss_edit_account)).getText().toString());
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("申购金额:5000"); // 147
		TradeLoginTest.waitFor(() -> server.more.fundOrders.size() == 1);
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		assertEquals("160199 场内申购 4000", o.code + " " + o.kind + " " + o.shares);
		assertEquals(95000, account.cash, 0.001);

		TztJYActivityJJSS sell = fundScreen(4006, "160199", "117"); // 151, then 117 for the shares held
		TradeLoginTest.waitFor(() -> ((TextView) sell.findViewById(R.id.tzt_jjss_label_funds_content)).getText().length() > 0);
		assertEquals("10000", ((TextView) sell.findViewById(R.id.tzt_jjss_label_funds_content)).getText().toString());
		text(sell, R.id.tzt_jjss_edit_amount, "2000");
		sell.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("赎回份额:2000"); // 148
		TradeLoginTest.waitFor(() -> account.positions.get("160199")[0] == 8000);
		assertEquals(97500, account.cash, 0.001);
	}

	@Test
	public void theFundListsShowTheFundsAndTheRedeemListOpensTheRedeemForm() throws Exception {
		assertTrue(login("111111"));
		String shown = TradeQueryTest.texts(table(4009).getWindow().getDecorView()); // 145 with no FUNDCODE: every fund
		assertTrue(shown, shown.contains("稳健增长混合|") && shown.contains("稳健债券|"));
		ActivityLauncher.finishTop();
		tztActivityjyQuery redeem = table(4022); // 191
		tap(redeem, 0, "赎回");
		ok("940001");
		TztJYActivityJJSS form = next(redeem, TztJYActivityJJSS.class); // 4003 with "940001||"
		assertEquals("940001", ((TextView) form.findViewById(R.id.tzt_jjss_edit_code)).getText().toString());
		TradeLoginTest.waitFor(() -> server.received.contains("137")); // the form's requests are answered before the stand-in stops
		Thread.sleep(200);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void anExchangeFundIsSubscribedForAnAmountAtItsPrice() throws Exception {
		assertTrue(login("111111"));
		TztJYActivityJJSS buy = fundScreen(4004, "160199", "132"); // 150, then 132
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("认购金额:5000"); // 146 with the price the quote gave
		TradeLoginTest.waitFor(() -> server.more.fundOrders.size() == 1);
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		assertEquals("160199 场内认购 4000", o.code + " " + o.kind + " " + o.shares);
		assertEquals(95000, account.cash, 0.001);
	}

	@Test
	public void fundAccountsAreOpenedAndRegisteredWithTheCompaniesPickedFromTheList() throws Exception {
		assertTrue(login("111111"));
		tztActivityjyQuery companies = table(4013); // 154
		tap(companies, 0, "开户");
		tztActivityJyFundOpen open = next(companies, tztActivityJyFundOpen.class);
		assertEquals("示例基金公司", ((TextView) open.findViewById(R.id.tzt_fundopen_edit_code)).getText().toString());
		open.findViewById(R.id.tzt_toolbtn1).performClick(); // 153, ACTION_IN=0: a new account
		MarginTradeTest.dialog("基金账户开户成功");
		assertEquals("已开立该基金公司账户", confirm(open, server.received.size()));

		ActivityLauncher.finishTop();
		tap(companies, 1, "开户");
		tztActivityJyFundOpen register = next(companies, tztActivityJyFundOpen.class);
		((android.widget.Spinner) register.findViewById(R.id.tzt_fundopen_edit_type)).setSelection(1); // 登记已有基金帐户
		ShadowLooperIdle();
		text(register, R.id.tzt_fundopen_edit_account, "9500001234");
		register.findViewById(R.id.tzt_toolbtn1).performClick(); // ACTION_IN=1 with JJTADM
		MarginTradeTest.dialog("基金账户登记成功");
		assertEquals("{94=9410010001, 95=9500001234}", more.taAccounts.toString());
	}

	static void ShadowLooperIdle() {
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void internalTransferAndCollectionMoveCashBetweenFundAccounts() throws Exception {
		assertTrue(login("111111"));
		TztJYActivityZJNZ move = Robolectric.buildActivity(TztJYActivityZJNZ.class,
				new Intent().putExtra("tztActivityKind", 3445)).setup().get(); // 194: the sub fund accounts
		android.widget.Spinner in = (android.widget.Spinner) move.findViewById(R.id.tzt_zjnz_spinner_in);
		TradeLoginTest.waitFor(() -> in.getCount() == 2);
		in.setSelection(1);
		text(move, R.id.tzt_zjnz_edit_amount, "1000");
		move.findViewById(R.id.tzt_toolbtn1).performClick(); // 196: 880010002 → 880010003
		TradeLoginTest.waitFor(() -> server.received.contains("196"));
		TradeLoginTest.idle();
		assertEquals(2000, more.subAccounts.get("880010002"), 0.001);
		assertEquals(2500, more.subAccounts.get("880010003"), 0.001);

		tap(table(3835), 1, "归集");
		ok("确定归集到资金帐号:880010003");
		TradeLoginTest.waitFor(() -> server.received.contains("195"));
		TradeLoginTest.idle();
		assertTrue(AppState.hasAllFlags(1L)); // the 195 answer is the collection's, not a session expiry
		assertEquals(0, more.subAccounts.get("880010003"), 0.001);
		assertEquals(102500, account.cash, 0.001);
	}

	@Test
	public void customerInfoIsShownAndChanged() throws Exception {
		assertTrue(login("111111"));
		TztJYActivityUserInfo screen = Robolectric.buildActivity(TztJYActivityUserInfo.class,
				new Intent().putExtra("tztActivityKind", 4310)).setup().get(); // 13, Direction=0
		final TextView email = (TextView) screen.findViewById(R.id.tzt_user_edit_email);
		TradeLoginTest.waitFor(() -> email.getText().length() > 0);
		assertEquals("张三", ((TextView) screen.findViewById(R.id.tzt_user_edit_name)).getText().toString());
		assertEquals("zhangsan@example.com", email.getText().toString());

		text(screen, R.id.tzt_user_edit_email, "zhangsan.example.com");
		int sent = server.received.size();
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // an email without @ is refused before sending
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());
		text(screen, R.id.tzt_user_edit_email, "zs@example.com");
		text(screen, R.id.tzt_user_edit_mobile, "13900000002");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 13, Direction=1
		TradeLoginTest.waitFor(() -> "zs@example.com".equals(more.email));
		assertEquals("zs@example.com 13900000002", more.email + " " + more.mobile);
		assertEquals(((android.widget.Spinner) screen.findViewById(R.id.tzt_user_spinner_province)).getSelectedItem(), more.state);
	}

	@Test
	public void anotherTradingAccountIsAdded() throws Exception {
		assertTrue(login("111111"));
		TztJYActivityAddAccount screen = Robolectric.buildActivity(TztJYActivityAddAccount.class,
				new Intent().putExtra("tztActivityKind", 4019)).setup().get(); // 200, then 201 for the broker picked
		final android.widget.Spinner kind = (android.widget.Spinner) screen.findViewById(R.id.tzt_addaccount_spinner_zhkind);
		TradeLoginTest.waitFor(() -> kind.getCount() == 2);
		assertEquals("济南营业部", ((android.widget.Spinner) screen.findViewById(R.id.tzt_addaccount_spinner_yyb)).getSelectedItem());
		text(screen, R.id.tzt_addaccount_edit_account, "20020001");
		text(screen, R.id.tzt_addaccount_edit_password, "999999");
		assertEquals("账号密码错误", confirm(screen, server.received.size()));
		text(screen, R.id.tzt_addaccount_edit_password, "222222");
		assertEquals("添加账号成功", confirm(screen, server.received.size()));
		assertEquals("[20020001]", more.added.toString());
	}

	/** The screen the given activity started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		TradeLoginTest.waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void anAddedServerHostIsListedKeptAndChosenForTheNextConnect() throws Exception {
		tztActivityWebServiceSZ settings = Robolectric.buildActivity(tztActivityWebServiceSZ.class,
				new Intent().putExtra("tztActivityKind", 3590)).setup().get();
		AppConfig.serverConfig.hosts.remove("127.0.0.2"); // the settings file outlives a run
		settings.findViewById(R.id.tztSerAddDel).performClick();
		org.robolectric.android.controller.ActivityController<tztActivityUser> hosts = Robolectric.buildActivity(
				tztActivityUser.class, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		hosts.get().findViewById(R.id.tzt_addressbtn_duankou).performClick();
		tztActivityUserAddDialog add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "77790");
		add.findViewById(R.id.tzt_adddialog_click).performClick(); // a port has at most 4 digits
		assertTrue(!add.isFinishing());

		hosts.get().findViewById(R.id.tzt_addressbtn_service).performClick();
		add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "127.0.0.2");
		add.findViewById(R.id.tzt_adddialog_click).performClick();
		assertTrue(add.isFinishing());
		hosts.pause().resume();
		assertTrue(TradeQueryTest.texts(hosts.get().findViewById(R.id.tzt_config_listhost)).contains("127.0.0.2|"));
		assertTrue(new ConnectionConfig().hosts.contains("127.0.0.2")); // kept in the settings file

		settings = Robolectric.buildActivity(tztActivityWebServiceSZ.class, new Intent().putExtra("tztActivityKind", 3590)).setup().get();
		ConnectionConfig c = AppConfig.serverConfig;
		String[] before = { c.jyHost, c.jyPort, c.hqHost, c.hqPort };
		android.widget.Spinner jy = (android.widget.Spinner) settings.findViewById(R.id.tztSerJYText);
		jy.setSelection(AppConfig.serverConfig.hosts.indexOf("127.0.0.2"));
		settings.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定: saved, reconnect
		assertEquals("127.0.0.2", new ConnectionConfig().jyHost);
		assertEquals("127.0.0.2", c.jyHost);
		c.jyHost = before[0]; // the next tests connect to the stand-in again
		c.jyPort = before[1];
		c.hqHost = before[2];
		c.hqPort = before[3];
		c.hosts.remove("127.0.0.2");
		c.save();
	}
}
