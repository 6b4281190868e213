/*
 * Drives trade-menu functions end to end against a TradeServer that setUp starts on port 7779 and
 * tearDown stops. Each test reaches its screen through TradeMenu, which logs in when the trade
 * login comes up. It then types into fields with text and presses the toolbar button tzt_toolbtn1.
 * Next it waits with TradeLoginTest.waitFor until the server's records change: the request codes
 * in received, the account's cash and positions, the More record and the fund orders. The helpers
 * confirm, tap, ok and next give back the answering toast, press toolbar words, accept dialogs and
 * build the screen started next.
 */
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

/** From the trade menu: bank transfers (3808/3809/3811), fund collection and internal transfer (3835, 3445), the trade password (3831), OTC and exchange funds (4002-4006, 4009, 4011, 4013, 4015, 4022), customer info and added accounts (3836, 4019); the server settings (3587). */
@RunWith(RobolectricTestRunner.class)
public class TradeMoreTest {
	/**
	 * Recreated for each test, so every test starts from the same balances (cash 100000, as the
	 * first assertions show); received lists the request codes in arrival order, and tests compare
	 * its size to tell whether a click sent anything.
	 */
	TradeServer server;
	/**
	 * The server-side record of the account TradeMenu logs in with; tests read cash, password and
	 * positions from it directly.
	 */
	TradeServer.Account account;
	/**
	 * The extra server state of the same account: bank balance, funds, sub accounts, customer
	 * details, TA accounts and added accounts.
	 */
	MoreTradeActions.More more;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		AppConfig.reconnectAll();
		// Finishing every activity left by an earlier test lets the screens opened here start from
		// an empty stack.
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		// Flag 1 is what TradeMenu.login waits for after a good login and what 退出交易 turns off;
		// this gives it a known value before each test.
		AppState.setFlag(0, 1L);
		// Looked up only after start, so these refer to this test's server objects and not to a
		// stopped one.
		account = server.accounts.get("10010001");
		more = server.more.more.get("10010001");
	}

	@After
	public void tearDown() throws Exception {
		// Stopping frees port 7779 for the next test's server.
		server.stop();
	}

	/** Types into a field; a password field keeps what was typed, so it is cleared first. */
	static void text(Activity a, int id, String s) {
		// The id must name a TextView or a subclass, or the cast fails.
		TextView v = (TextView) a.findViewById(id);
		if (v instanceof com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit)
			((com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit) v).clearRealText();
		v.setText(s);
	}

	/** Clicks 确定 and waits for the toast or message that answers it. */
	String confirm(Activity a, int before) throws Exception {
		// Clearing the toasts first means the wait below can only be satisfied by a toast produced
		// by this click.
		ShadowToast.reset();
		a.findViewById(R.id.tzt_toolbtn1).performClick();
		// Both parts must hold: the request must have reached the server and a toast must be up.
		// Example: with before = 5, the wait ends once a sixth request is recorded and the reply's
		// toast shows.
		TradeLoginTest.waitFor(() -> server.received.size() > before && TradeLoginTest.toast() != null);
		return TradeLoginTest.toast();
	}

	/**
	 * Opens a 银证转账 item, logging in when needed, and fills amount, fund password and bank
	 * password; an empty string leaves a field blank. The screen is returned unsent, so callers
	 * choose between confirm and a plain click.
	 */
	TztJYActivityYZZZ transfer(String item, String amount, String password, String bankPassword) throws Exception {
		TztJYActivityYZZZ screen = TradeMenu.tap(TztJYActivityYZZZ.class, "银证转账", item);
		text(screen, R.id.tzt_yzzz_edit_amount, amount);
		text(screen, R.id.tzt_yzzz_edit_password, password);
		text(screen, R.id.tzt_yzzz_edit_bankpassword, bankPassword);
		return screen;
	}

	@Test
	public void bankTransfersMoveCashAndWrongPasswordsAreRefused() throws Exception {
		// The wrong bank password is refused and cash stays at 100000.
		assertEquals("银行密码错误", confirm(transfer("银行转证券", "1000", "", "999999"), server.received.size()));
		assertEquals(100000, account.cash, 0.001);

		// With bank password 333333 the transfer goes through: cash 100000 → 101000 and bank
		// balance down to 49000.
		assertTrue(confirm(transfer("银行转证券", "1000", "", "333333"), server.received.size()).contains("银行转证券成功"));
		assertEquals(101000, account.cash, 0.001);
		assertEquals(49000, more.bankBalance, 0.001);

		// This direction checks the fund password: 111111 is refused, 222222 accepted, and cash
		// 101000 → 100500 while the bank gains 500 (49000 → 49500).
		assertEquals("资金密码错误", confirm(transfer("证券转银行", "500", "111111", ""), server.received.size()));
		assertTrue(confirm(transfer("证券转银行", "500", "222222", ""), server.received.size()).contains("证券转银行成功"));
		assertEquals(100500, account.cash, 0.001);
		assertEquals("银行余额：49500.00", confirm(transfer("银行余额", "", "", "333333"), server.received.size()));

		// The request count is captured after the form is filled, so only the click itself could
		// raise it.
		int sent = server.received.size();
		TztJYActivityYZZZ bad = transfer("银行转证券", "abc", "", "333333");
		bad.findViewById(R.id.tzt_toolbtn1).performClick(); // the amount is checked before sending
		// Runs the pending main-thread work, so a request the click had queued would already be
		// counted.
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());
	}

	@Test
	public void theChangedTradePasswordWorksAtTheNextLogin() throws Exception {
		// The first label opens the 修改密码 submenu through TradeMenu.page; the second is tapped
		// there.
		tztActivityJyUserpwd screen = TradeMenu.tap(tztActivityJyUserpwd.class, "修改密码", "交易密码"); // 3831
		screen.findViewById(R.id.tzt_pwd_edit_old).performClick(); // an edit field: the keyboard comes up
		text(screen, R.id.tzt_pwd_edit_old, "111111");
		// Six typed digits show as six asterisks.
		assertEquals("******", ((TextView) screen.findViewById(R.id.tzt_pwd_edit_old)).getText().toString());
		text(screen, R.id.tzt_pwd_edit_new, "654321");
		text(screen, R.id.tzt_pwd_edit_confirm, "654320");
		int sent = server.received.size();
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // confirm differs: nothing is sent
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());

		text(screen, R.id.tzt_pwd_edit_confirm, "654321");
		screen.findViewById(R.id.tzt_toolbtn1).performClick();
		// Waiting on the client's stored password proves the reply was handled, not just sent.
		TradeLoginTest.waitFor(() -> "654321".equals(AppState.loginInfo.password)); // the reply is handled
		assertEquals("654321", account.password);
		assertEquals("654321", AppState.loginInfo.password);

		TradeMenu.item(TradeMenu.page("更多"), "退出交易"); // 3802
		// After logging out the session flag is off, so the next item must pass the trade login.
		assertTrue(!AppState.hasAllFlags(1L));
		TradeMenu.item(TradeMenu.page("查询"), "持仓"); // the trade login, with the new password only
		// One login intent serves both attempts: the old password fails (flag stays off), then the
		// new one succeeds.
		android.content.Intent login = TradeMenu.started();
		assertTrue(!TradeMenu.login(login, "111111"));
		assertTrue(TradeMenu.login(login, "654321"));
		// After the login the held item opens the holdings table, which must list the account's
		// stock.
		String shown = TradeQueryTest.texts(TradeMenu.next(tztActivityjyQuery.class).getWindow().getDecorView());
		assertTrue(shown, shown.contains("东方科技|"));
	}

	/**
	 * Opens a fund form by menu labels, types a fund code and waits until the server has received
	 * the request code given as reply (132, 137 or 117 in these tests).
	 */
	TztJYActivityJJSS fundScreen(String code, String reply, String... items) throws Exception {
		TztJYActivityJJSS screen = TradeMenu.tap(TztJYActivityJJSS.class, items);
		screen.findViewById(R.id.tzt_jjss_edit_code).performClick(); // its keyboard opens over the form
		text(screen, R.id.tzt_jjss_edit_code, code); // 145, then 132 (cash) or 137 (shares)
		// received holds request codes as strings, so contains matches a code exactly.
		TradeLoginTest.waitFor(() -> server.received.contains(reply));
		return screen;
	}

	@Test
	public void fundSubscriptionIsListedAndCanceled() throws Exception {
		TztJYActivityJJSS buy = fundScreen("940001", "132", "基金交易", "基金申购"); // 4002
		assertEquals("稳健增长混合", ((TextView) buy.findViewById(R.id.tzt_jjss_label_name_content)).getText().toString());
		String rows = TradeQueryTest.texts(buy.findViewById(R.id.tzt_jjss_layout_funds)) + TradeQueryTest.texts(buy.findViewById(R.id.tzt_jjss_layout_netvalue));
		// Each value must follow its own label: 可用资金, a number, 基金净值, a number, in that order.
		assertTrue(rows, rows.matches("可用资金\\|[0-9.]+\\|基金净值\\|[0-9.]+\\|")); // each value with its word
		text(buy, R.id.tzt_jjss_edit_amount, "0");
		int sent = server.received.size();
		// Zero is rejected on the client, as the unchanged count below shows.
		buy.findViewById(R.id.tzt_toolbtn1).performClick(); // a zero amount is refused before sending
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		TradeLoginTest.waitFor(() -> server.more.fundOrders.size() == 1);
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		assertEquals("940001 申购", o.code + " " + o.kind);
		// The 5000 subscription takes cash from 100000 to 95000.
		assertEquals(95000, account.cash, 0.001);

		tztActivityjyQuery table = table("基金交易", "基金撤单"); // 4007: fund orders (134)
		String shown = TradeQueryTest.texts(table.getWindow().getDecorView());
		assertTrue(shown, shown.contains("5001|"));
		// Row 0 is the subscription just placed; 撤单 asks for confirmation in a dialog.
		tap(table, 0, "撤单");
		TradeLoginTest.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		TradeLoginTest.waitFor(() -> o.canceled);
		assertTrue(server.received.toString(), o.canceled);
		// Canceling returns the 5000, so cash is back to 100000.
		assertEquals(100000, account.cash, 0.001);
	}

	/** Opens a list function from the trade menu and shows its table. */
	tztActivityjyQuery table(String... items) throws Exception {
		return TradeMenu.tap(tztActivityjyQuery.class, items);
	}

	/** Selects a row and taps the toolbar button with the given word. */
	static void tap(tztActivityjyQuery table, int row, String word) throws Exception {
		// Every toolbar child is cast to TextView and each one whose text equals word is clicked;
		// with no match nothing happens and the test fails at its next wait instead.
		table.selectRow(row);
		android.view.ViewGroup toolbar = (android.view.ViewGroup) table.findViewById(R.id.tzttoolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++)
			if (word.equals(((TextView) toolbar.getChildAt(i)).getText().toString()))
				toolbar.getChildAt(i).performClick();
	}

	static void ok(String word) throws Exception {
		// Presses the positive button of the dialog that MarginTradeTest.dialog finds for the
		// word.
		MarginTradeTest.dialog(word).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void fundHoldingButtonsOpenTheRedeemAndDividendFormsForTheRowsFund() throws Exception {
		tztActivityjyQuery holdings = table("基金交易", "基金持仓"); // 4011: 137
		tap(holdings, 0, "赎回");
		ok("940001");
		// The row's code and its 8000 shares arrive prefilled in the redeem form.
		TztJYActivityJJSS redeem = next(holdings, TztJYActivityJJSS.class); // 4003 with "940001|8000|": 145, 137
		assertEquals("940001", ((TextView) redeem.findViewById(R.id.tzt_jjss_edit_code)).getText().toString());
		assertEquals("8000", ((TextView) redeem.findViewById(R.id.tzt_jjss_edit_amount)).getText().toString());
		// 137 is seen twice: once for the holdings table and once for the form.
		TradeLoginTest.waitFor(() -> java.util.Collections.frequency(server.received, "137") == 2);
		text(redeem, R.id.tzt_jjss_edit_amount, "3000");
		redeem.findViewById(R.id.tzt_toolbtn1).performClick(); // 140
		// Element 0 of the fund entry is the shares held: 8000 − 3000 = 5000.
		TradeLoginTest.waitFor(() -> more.funds.get("940001")[0] == 5000);
		assertEquals(5000, more.funds.get("940001")[0]);

		tztActivityjyQuery modes = table("基金交易", "基金查询", "分红方式"); // 4015
		tap(modes, 0, "设置");
		// The 设置 button on the selected row opens the dividend form for that row's fund.
		tztActivityJyFundFhsz mode = next(modes, tztActivityJyFundFhsz.class);
		((android.widget.Spinner) mode.findViewById(R.id.tzt_fhsz_edit_fhfs)).setSelection(1);
		// Runs the Spinner's posted selection callback before the click reads the chosen mode.
		ShadowLooperIdle();
		mode.findViewById(R.id.tzt_toolbtn1).performClick(); // 142 for the row's fund and company
		// Element 1 of the fund entry holds the dividend mode; Spinner position 1 is stored as 1.
		TradeLoginTest.waitFor(() -> more.funds.get("940001")[1] == 1);
		assertEquals(1, more.funds.get("940001")[1]);
	}

	@Test
	public void anExchangeFundIsBoughtFromTheHostKeyAndRedeemed() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The key arrives from a host screen, not from the trade menu; TradeMenu.next still
		// handles the trade login that comes first.
		com.QL.QLRYHAndroid.tzt.NotifyHandler.handleNotify("key=4005\r\nStockCode=160199\r\nMobileCode=13800000001\r\n",
				new com.QL.QLRYHAndroid.tzt.NotifyHandler(), host); // as TradeQueryHelper and the article page send it
		TztJYActivityJJSS buy = TradeMenu.next(TztJYActivityJJSS.class); // past the trade login: 150, then 132
		TradeLoginTest.waitFor(() -> server.received.contains("132"));
		assertEquals("示例LOF基金", ((TextView) buy.findViewById(R.id.tzt_jjss_label_name_content)).getText().toString());
		assertEquals(account.szAccount, ((TextView) buy.findViewById(R.id.tzt_jjss_edit_account)).getText().toString());
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("申购金额:5000"); // 147
		TradeLoginTest.waitFor(() -> server.more.fundOrders.size() == 1);
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		// 5000 at the quoted price gives 4000 shares, i.e. 1.25 per share.
		assertEquals("160199 场内申购 4000", o.code + " " + o.kind + " " + o.shares);
		assertEquals(95000, account.cash, 0.001);

		TztJYActivityJJSS sell = fundScreen("160199", "117", "基金交易", "场内基金", "场内赎回"); // 4006: 151, then 117 for the shares held
		TradeLoginTest.waitFor(() -> ((TextView) sell.findViewById(R.id.tzt_jjss_label_funds_content)).getText().length() > 0);
		// The held shares label shows 10000 for the LOF fund.
		assertEquals("10000", ((TextView) sell.findViewById(R.id.tzt_jjss_label_funds_content)).getText().toString());
		text(sell, R.id.tzt_jjss_edit_amount, "2000");
		sell.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("赎回份额:2000"); // 148
		TradeLoginTest.waitFor(() -> account.positions.get("160199")[0] == 8000);
		// Redeeming 2000 of 10000 leaves 8000, and 2000 × 1.25 = 2500 raises cash from 95000 to
		// 97500.
		assertEquals(97500, account.cash, 0.001);
	}

	@Test
	public void theFundListsShowTheFundsAndTheRedeemListOpensTheRedeemForm() throws Exception {
		String shown = TradeQueryTest.texts(table("基金交易", "基金查询", "基金列表").getWindow().getDecorView()); // 4009: 145 with no FUNDCODE, every fund
		assertTrue(shown, shown.contains("稳健增长混合|") && shown.contains("稳健债券|"));
		// Closes the fund list so the next table is opened from the menu.
		ActivityLauncher.finishTop();
		tztActivityjyQuery redeem = table("基金交易", "基金查询", "可赎基金"); // 4022: 191
		tap(redeem, 0, "赎回");
		ok("940001");
		TztJYActivityJJSS form = next(redeem, TztJYActivityJJSS.class); // 4003 with "940001||"
		assertEquals("940001", ((TextView) form.findViewById(R.id.tzt_jjss_edit_code)).getText().toString());
		TradeLoginTest.waitFor(() -> server.received.contains("137")); // the form's requests are answered before the stand-in stops
		// The pause and final idle let the form's last replies be handled before tearDown stops
		// the server.
		Thread.sleep(200);
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void anExchangeFundIsSubscribedForAnAmountAtItsPrice() throws Exception {
		TztJYActivityJJSS buy = fundScreen("160199", "132", "基金交易", "场内基金", "场内认购"); // 4004: 150, then 132
		text(buy, R.id.tzt_jjss_edit_amount, "5000");
		buy.findViewById(R.id.tzt_toolbtn1).performClick();
		ok("认购金额:5000"); // 146 with the price the quote gave
		TradeLoginTest.waitFor(() -> server.more.fundOrders.size() == 1);
		MoreTradeActions.FundOrder o = server.more.fundOrders.get(0);
		// Subscription uses the same price as the purchase: 5000 / 1.25 = 4000 shares.
		assertEquals("160199 场内认购 4000", o.code + " " + o.kind + " " + o.shares);
		assertEquals(95000, account.cash, 0.001);
	}

	@Test
	public void fundAccountsAreOpenedAndRegisteredWithTheCompaniesPickedFromTheList() throws Exception {
		tztActivityjyQuery companies = table("基金交易", "基金开户"); // 4013: 154
		tap(companies, 0, "开户");
		tztActivityJyFundOpen open = next(companies, tztActivityJyFundOpen.class);
		assertEquals("示例基金公司", ((TextView) open.findViewById(R.id.tzt_fundopen_edit_code)).getText().toString());
		// Opening a new account with the first company shows a success dialog; the same form
		// confirmed again is refused as already open.
		open.findViewById(R.id.tzt_toolbtn1).performClick(); // 153, ACTION_IN=0: a new account
		MarginTradeTest.dialog("基金账户开户成功");
		assertEquals("已开立该基金公司账户", confirm(open, server.received.size()));

		// Closes the form so the company list is on top again.
		ActivityLauncher.finishTop();
		tap(companies, 1, "开户");
		tztActivityJyFundOpen register = next(companies, tztActivityJyFundOpen.class);
		((android.widget.Spinner) register.findViewById(R.id.tzt_fundopen_edit_type)).setSelection(1); // 登记已有基金帐户
		// Lets the Spinner switch the form to registering an existing account before the account
		// number is typed.
		ShadowLooperIdle();
		text(register, R.id.tzt_fundopen_edit_account, "9500001234");
		register.findViewById(R.id.tzt_toolbtn1).performClick(); // ACTION_IN=1 with JJTADM
		MarginTradeTest.dialog("基金账户登记成功");
		// The map then holds the account opened above and the one registered here.
		assertEquals("{94=9410010001, 95=9500001234}", more.taAccounts.toString());
	}

	static void ShadowLooperIdle() {
		// Runs the main thread's pending tasks, such as the callbacks a Spinner posts after
		// setSelection.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
	}

	@Test
	public void collectionAndInternalTransferMoveCashBetweenFundAccounts() throws Exception {
		tap(table("银证转账", "资金归集"), 1, "归集"); // 3835: 194
		// Collecting row 1 zeroes that sub account and credits the main account: cash 100500 →
		// 101500.
		ok("确定归集到资金帐号:880010003");
		MarginTradeTest.dialog("转出账号:880010003"); // the answer's rows, as the list shows another action's answer
		// Checks that the session survived the collection's reply.
		assertTrue(AppState.hasAllFlags(1L)); // the 195 answer is the collection's, not a session expiry
		assertEquals(0, more.subAccounts.get("880010003"), 0.001);
		assertEquals(101500, account.cash, 0.001);

		TztJYActivityZJNZ move = TradeMenu.tap(TztJYActivityZJNZ.class, "银证转账", "资金内转"); // 3445: 194, the sub fund accounts
		android.widget.Spinner in = (android.widget.Spinner) move.findViewById(R.id.tzt_zjnz_spinner_in);
		// The target Spinner fills only after the sub-account reply arrives.
		TradeLoginTest.waitFor(() -> in.getCount() == 2);
		in.setSelection(1);
		text(move, R.id.tzt_zjnz_edit_amount, "1000");
		move.findViewById(R.id.tzt_toolbtn1).performClick(); // 196: 880010002 → 880010003
		// String.valueOf turns a missing toast into "null", so startsWith never meets a null.
		TradeLoginTest.waitFor(() -> String.valueOf(TradeLoginTest.toast()).startsWith("内转成功"));
		// 1000 moves out of 880010002 into 880010003, which had been emptied by the collection.
		assertEquals(2000, more.subAccounts.get("880010002"), 0.001);
		assertEquals(1000, more.subAccounts.get("880010003"), 0.001);
	}

	@Test
	public void customerInfoIsShownAndChanged() throws Exception {
		TztJYActivityUserInfo screen = TradeMenu.tap(TztJYActivityUserInfo.class, "更多", "客户资料"); // 13, Direction=0
		final TextView email = (TextView) screen.findViewById(R.id.tzt_user_edit_email);
		// A non-empty email means the details reply has been shown.
		TradeLoginTest.waitFor(() -> email.getText().length() > 0);
		assertEquals("张三", ((TextView) screen.findViewById(R.id.tzt_user_edit_name)).getText().toString());
		assertEquals("zhangsan@example.com", email.getText().toString());

		text(screen, R.id.tzt_user_edit_email, "zhangsan.example.com");
		int sent = server.received.size();
		// The check runs before sending, as the unchanged count shows.
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // an email without @ is refused before sending
		TradeLoginTest.idle();
		assertEquals(sent, server.received.size());
		text(screen, R.id.tzt_user_edit_email, "zs@example.com");
		text(screen, R.id.tzt_user_edit_mobile, "13900000002");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 13, Direction=1
		TradeLoginTest.waitFor(() -> "zs@example.com".equals(more.email));
		assertEquals("zs@example.com 13900000002", more.email + " " + more.mobile);
		// The province chosen on the Spinner is what the server stores as state.
		assertEquals(((android.widget.Spinner) screen.findViewById(R.id.tzt_user_spinner_province)).getSelectedItem(), more.state);
	}

	@Test
	public void anotherTradingAccountIsAdded() throws Exception {
		// Logs in through a query first, so the session exists when 添加账号 is tapped.
		TradeMenu.item(TradeMenu.page("查询"), "持仓"); // logged in first
		TradeMenu.next(tztActivityjyQuery.class);
		TztJYActivityAddAccount screen = TradeMenu.tap(TztJYActivityAddAccount.class, "更多", "添加账号"); // 4019: 200, then 201 for the broker picked
		final android.widget.Spinner kind = (android.widget.Spinner) screen.findViewById(R.id.tzt_addaccount_spinner_zhkind);
		// Two account kinds appear once the broker's reply is in.
		TradeLoginTest.waitFor(() -> kind.getCount() == 2);
		assertEquals("济南营业部", ((android.widget.Spinner) screen.findViewById(R.id.tzt_addaccount_spinner_yyb)).getSelectedItem());
		text(screen, R.id.tzt_addaccount_edit_account, "20020001");
		text(screen, R.id.tzt_addaccount_edit_password, "999999");
		// The wrong password is refused and nothing is added; the second try adds 20020001.
		assertEquals("账号密码错误", confirm(screen, server.received.size()));
		text(screen, R.id.tzt_addaccount_edit_password, "222222");
		assertEquals("添加账号成功", confirm(screen, server.received.size()));
		assertEquals("[20020001]", more.added.toString());
		// the branch asks for the communication password, sent with the account
		text(screen, R.id.tzt_addaccount_edit_account, "10010002");
		text(screen, R.id.tzt_addaccount_edit_password, "121212");
		text(screen, R.id.tzt_addaccount_edit_compass, "565656");
		assertEquals("添加账号成功", confirm(screen, server.received.size()));
		// Accounts are kept in the order they were added.
		assertEquals("[20020001, 10010002]", more.added.toString());
	}

	/** The screen the given activity started last, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
		// Reads the intents started by the given activity rather than the application, then
		// asserts the screen class before building it.
		TradeLoginTest.waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void anAddedServerHostIsListedKeptAndChosenForTheNextConnect() throws Exception {
		tztActivityWebServiceSZ settings = TradeMenu.tap(tztActivityWebServiceSZ.class, "更多", "服务器设置"); // 3587
		// Removing the host first lets the add below succeed on every run.
		AppConfig.serverConfig.hosts.remove("127.0.0.2"); // the settings file outlives a run
		settings.findViewById(R.id.tztSerAddDel).performClick();
		org.robolectric.android.controller.ActivityController<tztActivityUser> hosts = Robolectric.buildActivity(
				tztActivityUser.class, org.robolectric.Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		hosts.get().findViewById(R.id.tzt_addressbtn_duankou).performClick();
		tztActivityUserAddDialog add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "777900");
		// Six digits are refused, so the dialog stays open.
		add.findViewById(R.id.tzt_adddialog_click).performClick(); // a port has at most 5 digits
		assertTrue(!add.isFinishing());

		hosts.get().findViewById(R.id.tzt_addressbtn_service).performClick();
		add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "127.0.0.2");
		add.findViewById(R.id.tzt_adddialog_click).performClick();
		assertTrue(add.isFinishing());
		// Pausing and resuming reloads the host and port lists from the config.
		hosts.pause().resume();
		assertTrue(TradeQueryTest.texts(hosts.get().findViewById(R.id.tzt_config_listhost)).contains("127.0.0.2|"));
		// A new ConnectionConfig reads the settings file, so this shows the host was saved, not
		// just listed.
		assertTrue(new ConnectionConfig().hosts.contains("127.0.0.2")); // kept in the settings file

		// a host refused as listed already, then a port: the port is listed, the host only once
		AppConfig.serverConfig.ports.remove("7780");
		hosts.get().findViewById(R.id.tzt_addressbtn_service).performClick();
		add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "127.0.0.2");
		add.findViewById(R.id.tzt_adddialog_click).performClick();
		// A host already listed is refused and the dialog stays open.
		assertTrue(!add.isFinishing());
		hosts.get().findViewById(R.id.tzt_addressbtn_duankou).performClick();
		add = next(hosts.get(), tztActivityUserAddDialog.class);
		text(add, R.id.tztSerViceSZText, "7780");
		add.findViewById(R.id.tzt_adddialog_click).performClick();
		hosts.pause().resume();
		assertTrue(TradeQueryTest.texts(hosts.get().findViewById(R.id.tzt_config_listport)).contains("7780|"));
		// Splitting with limit −1 gives one more piece than there are matches, so 1 means the host
		// appears exactly once.
		assertEquals(1, TradeQueryTest.texts(hosts.get().findViewById(R.id.tzt_config_listhost)).split("127\\.0\\.0\\.2\\|", -1).length - 1);

		settings = TradeMenu.tap(tztActivityWebServiceSZ.class, "更多", "服务器设置"); // opened again
		ConnectionConfig c = AppConfig.serverConfig;
		// The four connection values are kept so they can be put back after the test changes them.
		String[] before = { c.jyHost, c.jyPort, c.hqHost, c.hqPort };
		android.widget.Spinner jy = (android.widget.Spinner) settings.findViewById(R.id.tztSerJYText);
		// Spinner positions follow the order of the hosts list.
		jy.setSelection(AppConfig.serverConfig.hosts.indexOf("127.0.0.2"));
		// Confirming saves the choice and reconnects; both the file and the live config show the
		// new host.
		settings.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定: saved, reconnect
		assertEquals("127.0.0.2", new ConnectionConfig().jyHost);
		assertEquals("127.0.0.2", c.jyHost);
		// The old values are restored and saved, and the added host removed, so later tests and
		// runs connect as before.
		c.jyHost = before[0]; // the next tests connect to the stand-in again
		c.jyPort = before[1];
		c.hqHost = before[2];
		c.hqPort = before[3];
		c.hosts.remove("127.0.0.2");
		c.save();
	}
}
