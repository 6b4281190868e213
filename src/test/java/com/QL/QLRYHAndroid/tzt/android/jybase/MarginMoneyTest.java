package com.QL.QLRYHAndroid.tzt.android.jybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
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

import tzttrade.MarginActions;
import tzttrade.TradeServer;

/** Margin money jobs against the trading stand-in: direct repayment (4377), bank transfer (4381), collateral transfer (4399), vote (4380), password (4384). */
@RunWith(RobolectricTestRunner.class)
public class MarginMoneyTest {
	TradeServer server;
	MarginActions.Account account;

	@Before
	public void setUp() throws Exception {
		server = TradeServer.start(7779);
		AppConfig.reconnectAll(); // a connection kept from an earlier test's stand-in
		while (ActivityLauncher.getInstance().getTopActivity() != null)
			ActivityLauncher.finishTop();
		MarginTradeTest.marginSession(server);
		account = server.margin.accounts.get("20020001");
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
	}

	static <T extends android.app.Activity> T open(Class<T> c, int kind) {
		return Robolectric.buildActivity(c, new Intent().putExtra("tztActivityKind", kind)).setup().get();
	}

	@Test
	public void directRepaymentLowersTheDebtBy500() throws Exception {
		TztJyRzrqActivityZjToMoney screen = open(TztJyRzrqActivityZjToMoney.class, 4377);
		final TextView can = (TextView) screen.findViewById(R.id.tztrzrqtrade_zjhk_cantomoney);
		TradeLoginTest.waitFor(() -> can.getText().length() > 0);
		assertEquals("10000.00", can.getText().toString());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_zjhk_tomoney)).setText("500");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> account.debt < 10000);
		assertEquals(9500, account.debt, 0.001);
		assertEquals(49500, account.cash, 0.001);
	}

	@Test
	public void bankTransferUsesTheBanksOfTheLogin() throws Exception {
		HqHelper.setFlag(0, 1L);
		final TztJyRzrqActivityJyLogin login = MarginLoginTest.login(new Intent().putExtra("tztActivityKind", 4401), "20020001", "222222").get();
		TradeLoginTest.waitFor(() -> login.isFinishing());
		TztJyRzrqActivityYZZZ screen = open(TztJyRzrqActivityYZZZ.class, 4381);
		assertEquals("工商银行", ((Spinner) screen.findViewById(R.id.tztrzrqtrade_yzzz_spinner_bank)).getSelectedItem());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_yzzz_edit_amount)).setText("1000");
		((EditText) screen.findViewById(R.id.tztrzrqtrade_yzzz_edit_bankpassword)).setText("444444");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> account.cash > 50000);
		assertEquals(51000, account.cash, 0.001);
		assertEquals(79000, account.bankBalance, 0.001);
	}

	@Test
	public void collateralMovesFromTheOrdinaryAccount() throws Exception {
		server.accounts.get("10010001").token = AppState.clientInfo.token = "TK-test"; // the ordinary session (150)
		AppState.loginInfo.account = "10010001";
		TztJyRzrqActivityDBTrafser screen = open(TztJyRzrqActivityDBTrafser.class, 4399);
		((EditText) screen.findViewById(R.id.tztrzrqtrade_dbhz_stockcode)).setText("600000");
		final Spinner normal = (Spinner) screen.findViewById(R.id.tztrzrqtrade_dbhz_normalaccount);
		final Spinner credit = (Spinner) screen.findViewById(R.id.tztrzrqtrade_dbhz_xyaccount);
		TradeLoginTest.waitFor(() -> normal.getCount() > 0 && credit.getCount() > 0);
		assertEquals("A100100001", normal.getSelectedItem());
		((EditText) screen.findViewById(R.id.tztrzrqtrade_dbhz_count)).setText("100");
		screen.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> server.received.contains("430"));
		assertEquals(1100, account.collateral.get("600000")[0]);
		assertEquals(400, server.accounts.get("10010001").positions.get("600000")[0]);
	}

	@Test
	public void voteAndPasswordChange() throws Exception {
		TztJyRzrqActivityTouPiao vote = open(TztJyRzrqActivityTouPiao.class, 4380);
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_stockcode)).setText("600000");
		final Spinner holder = (Spinner) vote.findViewById(R.id.tztrzrqtrade_toupiao_spinner_gdaccount);
		TradeLoginTest.waitFor(() -> holder.getCount() > 0);
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_toupiaoprice)).setText("1.00");
		((EditText) vote.findViewById(R.id.tztrzrqtrade_toupiao_edit_wtcount)).setText("1000");
		vote.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定
		TradeLoginTest.waitFor(() -> server.margin.orders.size() > 0);
		assertEquals("投票", server.margin.orders.get(0).kind);

		TztJyRzrqActivityUserpwd pwd = open(TztJyRzrqActivityUserpwd.class, 4384);
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_old)).setText("222222");
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_new)).setText("555555");
		((EditText) pwd.findViewById(R.id.tztrzrqtrade_pwd_edit_confirm)).setText("555555");
		pwd.findViewById(R.id.tzt_toolbtn1).performClick(); // 确定 (credit trade password)
		TradeLoginTest.waitFor(() -> server.received.contains("432"));
		assertEquals("555555", account.password);
	}
}
