/*
 * Runs the credit account's money screens from the margin menu against a TradeServer on port 7779
 * and checks both what each screen shows and the account fields held in the server's memory. Each
 * test starts a fresh server and the quote server, then reaches the margin menu through the trade
 * menu; tearDown stops the server and leaves home so the next test can bind the same port. The
 * asserted figures chain from a starting cash of 50000 on account 20020001.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityRoot;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin money jobs from the margin menu: direct repayment (4377), bank transfers (4381, 4382), collateral transfer (4399), vote (4380), password (4384). */
@RunWith(RobolectricTestRunner.class)
public class MarginMoneyTest {
	TradeServer server;
	MarginActions.Account account;
	tztActivityRoot trade;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		TradeLoginTest.quotes();
		MarginLoginTest.reset();
		trade = MarginLoginTest.tradeMenu();
		// The credit account whose cash, debt, bank balance, collateral and password the
		// assertions read straight from the server.
		account = server.margin.accounts.get("20020001");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		MarginLoginTest.leaveHome();
	}

	@Test
	public void directRepaymentShowsItsMessageAndTheLowerDebt() throws Exception {
		TztJyRzrqActivityZjToMoney screen = MarginLoginTest.open(MarginLoginTest.marginMenu(trade), "现金还款", TztJyRzrqActivityZjToMoney.class);
		final TextView can = (TextView) screen.findViewById(R.id.tztrzrqtrade_zjhk_cantomoney);
		// The repayable amount arrives from the server after the screen opens, so reading it
		// earlier would see an empty field.
		TradeLoginTest.waitFor(() -> can.getText().length() > 0);
		assertEquals("10000.00", can.getText().toString());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_zjhk_tomoney)).setText("500");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> can.getText().toString().equals("9500.00")); // asked again, without 刷新
		// The failure message carries every request the server received, which shows what the
		// screen asked for when the refresh never came.
		assertEquals(server.received.toString(), "9500.00", can.getText().toString());
		// Every dialog shown so far is joined with ";" so the expected message can be matched up
		// to its end, whichever dialog carried it.
		String shown = "";
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			shown += MarginTradeTest.text(d) + ";";
		assertTrue(shown, shown.contains("还款成功，还款金额：500.00;"));
		assertEquals("9500.00", ((TextView) screen.findViewById(R.id.tztrzrqtrade_zjhk_waittomoney)).getText().toString());
		// Repaying 500 takes it from cash: 50000 - 500 = 49500.
		assertEquals(49500, account.cash, 0.001);
	}

	@Test
	public void bankTransferUsesTheBanksOfTheLogin() throws Exception {
		tztActivityRoot menu = MarginLoginTest.marginMenu(trade);
		TztJyRzrqActivityYZZZ screen = MarginLoginTest.open(menu, "银行转证券", TztJyRzrqActivityYZZZ.class);
		// The bank spinner is filled from the banks that came with the login, with the first one
		// selected.
		assertEquals("工商银行", ((Spinner) screen.findViewById(R.id.tztrzrqtrade_yzzz_spinner_bank)).getSelectedItem());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_yzzz_edit_amount)).setText("1000");
		((EditText) screen.findViewById(R.id.tztrzrqtrade_yzzz_edit_bankpassword)).setText("444444");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		// Waiting on the account rather than a dialog ties the assertions to the transfer the
		// server applied.
		TradeLoginTest.waitFor(() -> account.cash > 50000);
		// Bank to securities moves 1000: cash 50000 + 1000 = 51000, and the bank balance drops
		// from 80000 to 79000.
		assertEquals(51000, account.cash, 0.001);
		assertEquals(79000, account.bankBalance, 0.001);
		assertEquals("转账申请已提交", MarginTradeTest.text(MarginTradeTest.dialog("转账")));

		// Clearing the recorded dialogs keeps the next dialog("转账") from matching the first
		// transfer's notice.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		TztJyRzrqActivityYZZZ out = MarginLoginTest.open(menu, "证券转银行", TztJyRzrqActivityYZZZ.class); // with the fund password
		((EditText) out.findViewById(R.id.tztrzrqtrade_yzzz_edit_amount)).setText("500");
		((EditText) out.findViewById(R.id.tztrzrqtrade_yzzz_edit_fundpassword)).setText("333333");
		out.findViewById(R.id.tzt_toolbtn1).performClick();
		assertEquals("转账申请已提交", MarginTradeTest.text(MarginTradeTest.dialog("转账")));
		// The outgoing 500 reverses part of it: cash 51000 - 500 = 50500, bank 79000 + 500 =
		// 79500.
		assertEquals(50500, account.cash, 0.001);
		assertEquals(79500, account.bankBalance, 0.001);
	}

	@Test
	public void collateralMovesFromTheOrdinaryAccount() throws Exception {
		// the ordinary trade login first (150 quotes the ordinary account), from the trade menu's 买入
		assertTrue(TradeMenu.login(MarginLoginTest.tap(trade, "买入"), TradeMenu.password));
		shadowOf(trade).getNextStartedActivity(); // the buy form it then opens

		TztJyRzrqActivityDBTrafser screen = MarginLoginTest.open(MarginLoginTest.marginMenu(trade), "担保品划转", TztJyRzrqActivityDBTrafser.class);
		((EditText) screen.findViewById(R.id.tztrzrqtrade_dbhz_stockcode)).setText("600000");
		final Spinner normal = (Spinner) screen.findViewById(R.id.tztrzrqtrade_dbhz_normalaccount);
		final Spinner credit = (Spinner) screen.findViewById(R.id.tztrzrqtrade_dbhz_xyaccount);
		// Both account spinners are filled by server answers after the stock code is typed, so the
		// test waits for both before selecting or submitting.
		TradeLoginTest.waitFor(() -> normal.getCount() > 0 && credit.getCount() > 0);
		assertEquals("A100100001", normal.getSelectedItem());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_dbhz_count)).setText("100");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		// The server logs the code 430 once the transfer request reaches it.
		TradeLoginTest.waitFor(() -> server.received.contains("430"));
		// Moving 100 shares raises the credit collateral for 600000 from 1000 to 1100 and lowers
		// the ordinary position from 500 to 400.
		assertEquals(1100, account.collateral.get("600000")[0]);
		assertEquals(400, server.accounts.get("10010001").positions.get("600000")[0]);
		assertEquals("担保品划转已提交", MarginTradeTest.text(MarginTradeTest.dialog("划转")));
	}

	@Test
	public void voteAndPasswordChange() throws Exception {
		tztActivityRoot menu = MarginLoginTest.marginMenu(trade);
		TztJyRzrqActivityTouPiao vote = MarginLoginTest.open(menu, "投票", TztJyRzrqActivityTouPiao.class);
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_stockcode)).setText("600000");
		final Spinner holder = (Spinner) vote.findViewById(R.id.tztrzrqtrade_toupiao_spinner_gdaccount);
		// The holder spinner must be filled before submitting, since the order is asserted to
		// carry holder E200200001.
		TradeLoginTest.waitFor(() -> holder.getCount() > 0);
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_toupiaoprice)).setText("1.00");
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_wtcount)).setText("1000");
		vote.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		// The vote is recorded as an ordinary entry in the margin order list with kind 投票.
		TradeLoginTest.waitFor(() -> server.margin.orders.size() > 0);
		assertEquals("投票", server.margin.orders.get(0).kind);
		assertEquals("E200200001", server.margin.orders.get(0).holder);
		assertTrue(MarginTradeTest.text(MarginTradeTest.dialog("投票委托")).startsWith("投票委托已提交，合同号："));

		TztJyRzrqActivityUserpwd pwd = MarginLoginTest.open(menu, "修改密码", TztJyRzrqActivityUserpwd.class);
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_old)).setText("222222");
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_new)).setText("555555");
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_confirm)).setText("555555");
		pwd.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定 (credit trade password)
		// The server logs the code 432 once the password request reaches it.
		TradeLoginTest.waitFor(() -> server.received.contains("432"));
		// The old password typed must be 222222 for the change to apply; the account then holds
		// the new one.
		assertEquals("555555", account.password);
		assertEquals("密码修改成功", MarginTradeTest.text(MarginTradeTest.dialog("密码")));
	}
}
