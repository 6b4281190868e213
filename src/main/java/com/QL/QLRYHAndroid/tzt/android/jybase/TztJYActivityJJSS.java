/*
 * Drives a fund order screen: the user types a fund code and an amount, a code query fills in
 * name, status, price and available funds or shares, and the confirm action either sends a fund
 * request at once or, for kinds where StockQueryRequest.isQueryCode holds, shows a confirmation
 * dialog and sends an order after OK. Seven display slots, indexed by the slot fields, tie three
 * parallel lists together: valueViews holds the widgets, values their text and labels the
 * captions. readViewsToValues copies widgets into values before a request, isFinishBlocked writes
 * parsed response fields into values, and refreshViews pushes values back to the widgets. Each
 * request built here carries this activity's hashCode, and onData only handles responses for which
 * checkIphoneKey(hashCode()) holds.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class TztJYActivityJJSS extends tztActivityjyBase {
	EditText fundCodeEdit = null;
	EditText amountEdit = null;
	TextView accountView = null;
	LinearLayout fundLayout = null;

	// 资金账号和代码
	LinkedList<String> accountNames = new LinkedList<String>();
	/**
	 * Filled in step with accountNames from the same response row, so one index addresses the
	 * name, code and type of one account.
	 */
	LinkedList<String> accountCodes = new LinkedList<String>();
	LinkedList<String> accountTypes = new LinkedList<String>();
	/**
	 * Index into accountNames; -1 means no account is chosen yet. Set by the account dialog or to
	 * 0 when an account response arrives.
	 */
	int selectedAccount = -1;

	// SelectItem(s)
	LinkedList<TextView> valueViews = new LinkedList<TextView>();
	/**
	 * Text for each slot, indexed like valueViews; a slot whose view is null keeps its value here
	 * only.
	 */
	LinkedList<String> values = new LinkedList<String>();
	/**
	 * Captions used by showTradeConfirm; only kinds 4004, 4005 and 4006 fill them, so for other
	 * kinds they stay empty strings.
	 */
	LinkedList<String> labels = new LinkedList<String>();

	/**
	 * Code sent by the last query; onEditTextChanged compares against it so the same code is not
	 * queried twice in a row.
	 */
	String lastQueryCode = "";
	/**
	 * Set in onCreate from the same isQueryCode test that setupKindViews uses.
	 */
	boolean accountMode = false;
	/**
	 * Slot positions into valueViews, values and labels. slotCount is the last index (6), so the
	 * fill loop in onCreate, which runs while i <= slotCount, creates seven entries.
	 */
	int slotCode = 0;
	int slotAccount = 1;
	int slotAmount = 2;
	int slotName = 3;
	int slotStatus = 4;
	int slotFunds = 5;
	int slotNetValue = 6;
	int slotCount = slotNetValue;

	// ColumnIndexes
	int companyCodeIndex;
	int companyNameIndex;
	int fundCodeIndex;
	int fundNameIndex;
	int stateIndex;
	int priceIndex;
	int feeModeIndex;
	String companyCode;

	/**
	 * The dialog items are built from accountNames in order, so which is directly an index into
	 * accountNames.
	 */
	private DialogInterface.OnClickListener accountSelectListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			selectedAccount = which;
			accountView.setText(accountNames.get(which));
			values.set(slotAccount, accountNames.get(which));
		}
	};

	@Override
	public boolean onCustomClick(View v) {
		return super.onCustomClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jyfund_jjss"));
		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("查询", ToolbarConstants.TZTTBAR_LOCATION_6,
				ToolbarConstants.TZTTBAR_ACTION_QUERY);

		Intent intent = this.getIntent();
		// A missing extra yields kind 0, which matches no case in setupKindViews and leaves the
		// layout's own title in place.
		activityKind = (short) intent.getIntExtra("tztActivityKind", 0);
		String fundCode = intent.getStringExtra("tztStockCode");
		String fundAmount = "";
		// The extra may carry "code|amount"; for example "000001|500" has at least 8 characters
		// and splits into code 000001 and amount 500, while a bare six-digit code skips the split
		// and keeps an empty amount.
		if (fundCode != null && fundCode.length() >= 8) {
			String[] codes = AppConfig.split(fundCode, "|");
			if (codes != null && codes.length >= 2) {
				fundCode = codes[0];
				fundAmount = codes[1];
			}
		}

		fundLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance,
				"tztfundjjsslayout"));
		keyboardAnchor = fundLayout;
		accountMode = com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind);
		fundCodeEdit = (EditText) findViewById(AppConfig.getViewId(instance,
				"tzt_jjss_edit_code"));
		amountEdit = (EditText) findViewById(AppConfig.getViewId(instance,
				"tzt_jjss_edit_amount"));
		accountView = (TextView) findViewById(AppConfig.getViewId(instance,
				"tzt_jjss_edit_account"));

		bindClickListener(accountView);
		bindTextWatcher(fundCodeEdit);

		// TYPE_NULL keeps the system soft keyboard from opening on these fields; the base class's
		// focus and click listeners handle input instead.
		if (AppConfig.newAndroidVersion) {
			fundCodeEdit.setInputType(android.text.InputType.TYPE_NULL);
			amountEdit.setInputType(android.text.InputType.TYPE_NULL);
			fundCodeEdit.setTag("WTSTOCK");
			amountEdit.setTag("POINTNUM");
			fundCodeEdit.setOnFocusChangeListener(focusChangeListener);
			amountEdit.setOnFocusChangeListener(focusChangeListener);

			fundCodeEdit.setOnClickListener(keyClickListener);
			fundCodeEdit.setOnClickListener(keyClickListener);
			amountEdit.setOnClickListener(keyClickListener);
			fundLayout.setOnClickListener(keyClickListener);
		}

		// A LinkedList cannot be set at an index it does not have, so each list gets slotCount + 1
		// placeholders before the set calls below.
		values.clear();
		labels.clear();
		valueViews.clear();
		for (int i = 0; i <= slotCount; i++) {
			valueViews.add(null);
			values.add("");
			labels.add("");
		}

		valueViews.set(slotCode, fundCodeEdit);
		valueViews.set(slotAccount, accountView);
		valueViews.set(slotAmount, amountEdit);

		valueViews.set(slotName, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_name_content"))); 
		valueViews.set(slotStatus, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_status_content"))); 
		valueViews.set(slotFunds, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_funds_content"))); 
		valueViews.set(slotNetValue, (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_netvalue_content")));

		// Must run after valueViews is filled, because it nulls out slots whose rows it hides;
		// readViewsToValues and refreshViews skip null slots.
		setupKindViews();
		refreshToolButtons();

		// The amount is set before the code so that a query set off by the code change already
		// finds the amount in place; clearResultValues leaves both of these slots untouched.
		if (fundCode != null && fundCode.length() == 6) {
			amountEdit.setText(fundAmount);
			fundCodeEdit.setText(fundCode);
		}

	}

	/**
	 * Adapts the shared layout to activityKind. For query-code kinds it collapses the status row,
	 * and also the net value row unless the kind is 4004; for other kinds it collapses the account
	 * row. It then sets the title, the amount caption and, for 4004 to 4006, the labels, and
	 * passes the title to setTitle.
	 */
	void setupKindViews() {
		TextView titleView = (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_title"));
		TextView amountView = (TextView) findViewById(AppConfig.getViewId(
				instance, "tzt_jjss_label_amount"));

		if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind)) {
			LinearLayout statusLayout = (LinearLayout) findViewById(AppConfig
					.getViewId(instance, "tzt_jjss_layout_status"));
			// zeroLayoutParams collapses the row, and nulling the slot keeps refreshViews from
			// writing into the removed views.
			statusLayout.setLayoutParams(zeroLayoutParams);
			statusLayout.setVisibility(View.INVISIBLE);
			statusLayout.removeAllViews();
			statusLayout.setEnabled(false);
			valueViews.set(slotStatus, null);

			// Only kind 4004 keeps the net value row, captioned as a fund price.
			if (activityKind != 4004) {
				LinearLayout netValueLayout = (LinearLayout) findViewById(AppConfig
						.getViewId(instance, "tzt_jjss_layout_netvalue"));
				netValueLayout.setLayoutParams(zeroLayoutParams);
				netValueLayout.setVisibility(View.INVISIBLE);
				valueViews.set(slotNetValue, null);
			} else {
				TextView netValueTitle = (TextView) findViewById(AppConfig
						.getViewId(instance, "tzt_jjss_label_netvalue_title"));
				netValueTitle.setText("基金价格");
			}
		} else {
			// accountMode came from the same isQueryCode test, so in this branch it is false and
			// both the row and the account view end up INVISIBLE.
			LinearLayout accountLayout = (LinearLayout) findViewById(AppConfig
					.getViewId(instance, "tzt_jjss_layout_account"));
			accountLayout.setLayoutParams(zeroLayoutParams);
			valueViews.set(slotAccount, null);
			accountLayout.setVisibility(accountMode ? View.VISIBLE
					: View.INVISIBLE);
			accountView
					.setVisibility(accountMode ? View.VISIBLE : View.INVISIBLE);
		}

		switch (activityKind) {
		case 4001:
			titleView.setText("基金认购");
			break;
		case 4002:
			titleView.setText("基金申购");
			amountView.setText("申购金额");
			break;
		case 4003:
			titleView.setText("基金赎回");
			amountView.setText("赎回份额");
			TextView fundsTitle = (TextView) findViewById(AppConfig.getViewId(
					instance, "tzt_jjss_label_funds_title"));
			fundsTitle.setText("可用份额");
			break;
		// 场内买卖
		case 4004:
			titleView.setText("场内基金认购");
			labels.set(slotCode, "基金代码");
			labels.set(slotAccount, "股东账户");
			labels.set(slotAmount, "认购金额");
			labels.set(slotName, "基金名称");
			labels.set(slotStatus, "基金状态");
			labels.set(slotFunds, "可用资金");
			labels.set(slotNetValue, "基金价格");

			fundLayout = (LinearLayout) findViewById(AppConfig.getViewId(
					instance, "tztfundjjsslayout"));
			break;
		case 4005:
			titleView.setText("场内基金申购");
			amountView.setText("申购金额");
			labels.set(slotCode, "基金代码");
			labels.set(slotAccount, "股东账户");
			labels.set(slotAmount, "申购金额");
			labels.set(slotName, "基金名称");
			labels.set(slotStatus, "基金状态");
			labels.set(slotFunds, "可用资金");
			labels.set(slotNetValue, "基金价格");

			fundLayout = (LinearLayout) findViewById(AppConfig.getViewId(
					instance, "tztfundjjsslayout"));
			LinearLayout fundsLayout = (LinearLayout) findViewById(AppConfig
					.getViewId(instance, "tzt_jjss_layout_funds"));
			fundsLayout.setBackgroundResource(AppConfig.getDrawableId(instance,
					"tzttablegroupcellfooter"));
			break;
		case 4006:
			titleView.setText("场内基金赎回");
			amountView.setText("赎回份额");
			TextView fundsTitle3 = (TextView) findViewById(AppConfig.getViewId(
					instance, "tzt_jjss_label_funds_title"));
			fundsTitle3.setText("可用份额");
			labels.set(slotCode, "基金代码");
			labels.set(slotAccount, "股东账户");
			labels.set(slotAmount, "赎回份额");
			labels.set(slotName, "基金名称");
			labels.set(slotStatus, "基金状态");
			labels.set(slotFunds, "可用份额");
			labels.set(slotNetValue, "基金价格");

			fundLayout = (LinearLayout) findViewById(AppConfig.getViewId(
					instance, "tztfundjjsslayout"));

			LinearLayout fundsLayout1 = (LinearLayout) findViewById(AppConfig
					.getViewId(instance, "tzt_jjss_layout_funds"));
			fundsLayout1.setBackgroundResource(AppConfig.getDrawableId(
					instance, "tzttablegroupcellfooter"));
			break;

		// 产品
		case 4051:
			titleView.setText("产品认购");
			break;
		case 4052:
			titleView.setText("产品申购");
			amountView.setText("申购金额");
			break;
		case 4053:
			titleView.setText("产品赎回");
			amountView.setText("赎回份额");
			TextView fundsTitle2 = (TextView) findViewById(AppConfig.getViewId(
					instance, "tzt_jjss_label_funds_title"));
			fundsTitle2.setText("可用份额");
			break;

		default:
			break;
		}
		// For kinds not listed in the switch the title is whatever the layout already holds.
		setTitle(titleView.getText().toString());
	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(
				AppConfig.getMenuId(instance, "tztyesquerymenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu ids are looked up by name and compared one by one; true is returned for any item,
		// so no item reaches the base handler.
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")) {
			onConfirm();
		} else if (item.getItemId() == AppConfig.getViewId(instance,
				"tzt_menu_query")) {
			onQuery();
		}
		return true;
	}

	@Override
	protected void onQuery() {
		String fundCode;
		readViewsToValues();
		if (valueViews.size() > 0) {
			fundCode = fundCodeEdit.getText().toString();
			if (fundCode == null || fundCode.length() < 6)
				return;

			if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isOrderCode(activityKind)
					&& !JyRequestHandler.isFundCode(fundCode)) {
				showMessage("请输入正确的青禾财富产品代码!");
				return;
			}
			// Recorded before sending so text-change events for the same code do not queue a
			// second query.
			lastQueryCode = fundCode;
			FundQuery query = new FundQuery();
			query.index = hashCode();
			query.code = fundCode;
			requestName = "";

			if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind)) {
				if (activityKind == 4006) {
					requestName = TradeRequestBuilder.buildStockHoldingAlt(query, "");
				} else {
					requestName = TradeRequestBuilder.buildStockHolding(query, "");
				}
			} else {
				requestName = TradeRequestBuilder.buildFundQuery(query, "");
			}
			if (keyboardPopup != null) {
				keyboardPopup.dismiss();
			}
			actionText = "正在查询基金,请稍候..";
			requestData(null);
			// Runs after the request is sent, blanking the old name, status, funds, price and
			// account while keeping the typed code and amount.
			clearResultValues();
		}
	}

	@Override
	protected boolean isFinishBlocked() {
		super.isFinishBlocked();
		String account, code;
		code = packetBuffer.getErrorMessage();
		if (packetBuffer.isAction150() || packetBuffer.isAction151()) {
			readColumnIndexes();
			String netValue = packetBuffer.get("price");
			if (netValue != null && netValue.length() > 0)
				values.set(slotNetValue, netValue);
			String chineseTitle = packetBuffer.get("Title");
			if (chineseTitle != null && chineseTitle.length() > 0)
				values.set(slotName, chineseTitle);
			// Row 0 is skipped; rows with fewer than three cells are dropped whole, and empty
			// cells become "", so the three account lists always stay the same length.
			if (packetBuffer.size() > 0) {
				LinkedList<String[]> dataset = packetBuffer.getRows();
				accountNames.clear();
				accountCodes.clear();
				accountTypes.clear();
				for (int i = 1; i < dataset.size(); i++) {
					String[] line = dataset.get(i);
					if (line == null || line.length < 3)
						continue;

					account = line[0];
					if (account != null && account.length() > 0)
						accountNames.add(account);
					else
						accountNames.add("");

					account = line[1];
					if (account != null && account.length() > 0)
						accountCodes.add(account);
					else
						accountCodes.add("");

					account = line[2];
					if (account != null && account.length() > 0)
						accountTypes.add(account);
					else
						accountTypes.add("");
				}

				// The first account is preselected so showTradeConfirm has a valid index without
				// opening the dialog.
				if (accountNames.size() > 0) {
					selectedAccount = 0;
					values.set(slotAccount, accountNames.get(selectedAccount));
				}
			}
			refreshViews();
			requestFundInfo();
		} else if (packetBuffer.isAction146()) {
			showMessage(code);
		} else if (packetBuffer.isAction147()) {
			showMessage(code);
		} else if (packetBuffer.isAction148()) {
			showMessage(code);
		} else if (packetBuffer.checkAction("117")) {
			updateAvailableByStock();
		} else if (packetBuffer.isAction145()) {
			readColumnIndexes();
			if (packetBuffer.size() > 0) {
				LinkedList<String[]> dataset = packetBuffer.getRows();
				// Stops at the first empty row. Each row overwrites name, status and price, so the
				// last row wins, and refreshViews and requestFundInfo run once per row read.
				for (int i = 1; i < dataset.size(); i++) {
					String[] line = dataset.get(i);
					if (line == null || line.length <= 0)
						break;

					if (fundNameIndex >= 0 && fundNameIndex < line.length) {
						String fundName = line[fundNameIndex];
						values.set(slotName, fundName);
					}
					if (stateIndex >= 0 && stateIndex < line.length) {
						String fundState = line[stateIndex];
						values.set(slotStatus, fundState);
					}
					if (priceIndex >= 0 && priceIndex < line.length) {
						String fundNetValue = line[priceIndex];
						values.set(slotNetValue, fundNetValue);
					}

					if (companyCodeIndex >= 0
							&& companyCodeIndex < line.length) {
						companyCode = line[companyCodeIndex];
					}
					refreshViews();
					requestFundInfo();
				}

			}
		} else if (packetBuffer.isAction144()) {
			showMessage(code);
		} else if (packetBuffer.isAction139()) {
			showMessage(code);
		} else if (packetBuffer.isAction140()) {
			showMessage(code);
		} else if (packetBuffer.isAction132()) {
			String funds;
			int fundsIndex;
			AppConfig.parseIntOrDefault(packetBuffer
					.get("CurrencyIndex"), -1);
			AppConfig.parseIntOrDefault(packetBuffer
					.get("balanceIndex"), -1);
			// Column number for usable funds; -1 when the field is absent, which makes the bounds
			// test below skip every row.
			fundsIndex = AppConfig.parseIntOrDefault(packetBuffer
					.get("UsableIndex"), -1);
			if (packetBuffer.size() > 0) {
				LinkedList<String[]> dataset = packetBuffer.getRows();
				for (int i = 1; i < dataset.size(); i++) {
					String[] line = dataset.get(i);
					if (line == null || line.length <= 0)
						break;

					if (fundsIndex >= 0 && fundsIndex < line.length) {
						funds = line[fundsIndex];
						values.set(slotFunds, funds);
						refreshViews();
					}
				}

			}
		} else if (packetBuffer.isAction137()) {
			String available;
			int availableIndex;
			AppConfig.parseIntOrDefault(packetBuffer
					.get("StockIndex"), -1);
			availableIndex = AppConfig.parseIntOrDefault(packetBuffer
					.get("StockNumIndex"), -1);
			if (packetBuffer.size() > 0) {
				LinkedList<String[]> dataset = packetBuffer.getRows();
				// As with funds, each row that has the column overwrites the slot, so the last
				// such row is what is shown.
				for (int i = 1; i < dataset.size(); i++) {
					String[] line = dataset.get(i);
					if (line == null || line.length <= 0)
						break;

					if (availableIndex >= 0 && availableIndex < line.length) {
						available = line[availableIndex];
						values.set(slotFunds, available);
						refreshViews();
					}
				}
			}
		}
		return true;
	}

	void readViewsToValues() {
		// Null slots are skipped, so values for hidden rows keep what responses or the account
		// dialog put there.
		for (int i = 0; i < valueViews.size(); i++) {
			TextView textView = valueViews.get(i);
			if (textView != null) {
				String newValue = textView.getText().toString();
				values.set(i, newValue);
			}
		}
	}

	private void refreshViews() {
		for (int i = 0; i < valueViews.size(); i++) {
			TextView textView = valueViews.get(i);
			if (textView != null) {
				textView.setText((CharSequence) values.get(i));
			}
		}
	}

	/**
	 * Keeps the code and amount the user typed and blanks every other slot, then asks the base
	 * class to refresh.
	 */
	private void clearResultValues() {
		for (int i = 0; i < valueViews.size(); i++) {
			if (i != slotCode && i != slotAmount) {
				values.set(i, "");
			}
		}
		postRefresh();
	}

	/**
	 * Chooses the follow-up request after a code lookup. Kind 4006 sends a paged query with action
	 * "117" for up to 100 rows from position 0, whose reply isFinishBlocked passes to
	 * updateAvailableByStock; kind 4003 asks for fund history; every other kind asks for the fund
	 * holding list.
	 */
	void requestFundInfo() {
		if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind)) {
			if (activityKind == 4006) {
				PagedQuery query = new PagedQuery();
				query.actionCode = "117";
				query.iphoneKey = hashCode();
				query.startPos = 0;
				query.volume = 100;
				query.maxCount = 100;
				requestName = TradeRequestBuilder.buildPagedQuery(query, "", 0);
				actionText = "正在查询持仓基金,请稍候..";
			} else {
				requestName = TradeRequestBuilder.buildFundHoldingList("", hashCode());
				actionText = "正在查询基金资金,请稍候..";
			}
		} else if (activityKind == 4003) {
			requestName = TradeRequestBuilder.buildFundHistoryQuery("", hashCode());
			actionText = "正在查询基金份额,请稍候..";
		} else {
			requestName = TradeRequestBuilder.buildFundHoldingList("", hashCode());
			actionText = "正在查询基金资金,请稍候..";
		}
		requestData(null);
	}

	/**
	 * Checks code length, then a positive amount: "abc" parses to the default 0.0 and is rejected,
	 * while "0.5" passes. Non-query kinds also need companyCode, which only a 145 response row
	 * sets and every readColumnIndexes call blanks, so a lookup must finish before confirming.
	 */
	boolean validateInput() {
		String fundCode = fundCodeEdit.getText().toString();
		if (fundCode == null || fundCode.length() < 6) {
			showMessage("输入基金代码不正确！");
			return false;
		}

		values.set(slotCode, fundCode);
		String amountText = amountEdit.getText().toString();
		if ((amountText == null) || (amountText.length() <= 0)) {
			showMessage("输入数据不正确！");
			return false;
		}

		values.set(slotAmount, amountText);
		double amount = AppConfig.parseDoubleOrDefault(amountText, 0.0);
		if ((float) amount <= 0.0F) {
			showMessage("输入数据不正确！");
			return false;
		}

		if (!com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind)
				&& (companyCode == null || companyCode.length() < 1)) {
			showMessage("基金公司代码错误，请重新查询！");
			return false;
		}
		return true;
	}

	/**
	 * Refuses when selectedAccount is outside accountNames, e.g. -1 before any account response.
	 * Otherwise it builds the title plus four caption:value lines and posts them as a trade
	 * message; onDialogAction sends the order when OK arrives with pendingAction equal to
	 * TActionTrade.
	 */
	void showTradeConfirm() {
		if (accountNames.size() <= selectedAccount || selectedAccount < 0) {
			showMessage("没有可用资金账号进行交易！");
			return;
		}

		StringBuilder info = new StringBuilder();
		info.append(' ').append(titleText).append('\n');
		info.append(' ').append(labels.get(slotCode)).append(':').append(
				values.get(slotCode)).append('\n');
		info.append(' ').append(labels.get(slotAccount)).append(':').append(
				values.get(slotAccount)).append('\n');
		info.append(' ').append(labels.get(slotAmount)).append(':').append(
				values.get(slotAmount)).append('\n');
		info.append(' ').append(labels.get(slotName)).append(':').append(
				values.get(slotName)).append('\n');
		postMessage(info.toString(), 2, ActionType.TActionTrade);
	}

	@Override
	protected void onConfirm() {
		String fundCode, amount = "";
		readViewsToValues();
		if (validateInput()) {
			if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isQueryCode(activityKind)) {
				showTradeConfirm();
			} else {
				fundCode = fundCodeEdit.getText().toString();
				amount = amountEdit.getText().toString();

				FundTransfer transfer = new FundTransfer();
				transfer.iphoneKey = hashCode();
				transfer.fundCode = fundCode;
				transfer.jjdjgsdm = companyCode;
				transfer.money = amount;

				if (activityKind == 4001
						|| activityKind == 4051) {
					requestName = TradeRequestBuilder.buildFundTransfer(transfer, "");
				} else if (activityKind == 4002
						|| activityKind == 4052) {
					requestName = TradeRequestBuilder.buildFundRedeem(transfer, "");
				} else if (activityKind == 4003
						|| activityKind == 4053) {
					requestName = TradeRequestBuilder.buildFundPrice(transfer, "");
				} else {
					return;
				}

				actionText = "正在提交数据,请稍候..";
				requestData(null);
			}
		}
	}

	/**
	 * -1 marks a column the response did not name; each reader checks index >= 0 and < row length
	 * before use.
	 */
	void resetColumnIndexes() {
		companyCodeIndex = -1;
		companyNameIndex = -1;
		fundCodeIndex = -1;
		fundNameIndex = -1;

		stateIndex = -1;
		priceIndex = -1;

		feeModeIndex = -1;
		companyCode = "";
	}

	/**
	 * Header fields of the response give the column number of each value in the data rows; a
	 * missing field leaves -1.
	 */
	void readColumnIndexes() {
		resetColumnIndexes();
		if (packetBuffer == null || packetBuffer.size() < 0)
			return;

		companyCodeIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJGSDM"), -1); // 基金公司代码
		companyNameIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJGSMC"), -1); // 基金公司名称
		fundCodeIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJDMIndex"), -1); // 基金代码
		fundNameIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJMCIndex"), -1); // 基金名称

		stateIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJStateIndex"), -1); //基金状态
		priceIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("PriceIndex"), -1); // 基金净值

		feeModeIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("JJSFFSIndex"), -1); // 基金收费方式
	}

	@Override
	public boolean onData(byte[] bytes, ResponseData data, int hashCode) {
		super.onData(bytes, data, hashCode);
		boolean result = false;
		if (packetBuffer.size() >= 0 && packetBuffer.checkIphoneKey(hashCode())) {
			stopProgress();
			String errmsg = packetBuffer.getErrorMessage();
			if (packetBuffer.getErrorNo() < 0) {
				actionText = errmsg;
				if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) {
					resetState(TradeRequestBuilder.spareCounter);
				}
				refreshType = ActionType.TRefreshToast;
				postRefresh();
			} else {
				refreshType = ActionType.TRefreshDealResult;
				postRefresh();
				result = true;
			}
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1000:
			// With the managed showDialog API the platform creates a dialog once per id and reuses
			// it, so these items reflect accountNames at the time of the first show.
			CharSequence[] accounts = new CharSequence[accountNames.size()];
			for (int i = 0; i < accounts.length; i++)
				accounts[i] = accountNames.get(i);
			return new AlertDialog.Builder(this).setTitle("选择账户").setItems(
					accounts, accountSelectListener).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onTextViewClicked(TextView tv) {
		// The dialog only opens when there is at least one account to list.
		if (tv == accountView && accountNames.size() > 0) {
			showDialog(1000);
		}
	}

	@Override
	protected void onEditTextChanged(EditText tv) {
		if (tv == fundCodeEdit) {
			String code = tv.getText().toString();
			if (code != null)
				code = code.trim();
			// Example: typing "00000" does nothing, the sixth digit "000001" starts a query, and
			// retyping "000001" right after that query does not start another.
			if (code.length() == 6
					&& (code.compareTo(lastQueryCode) != 0)) {
				onQuery();
			}
		}
	}

	/**
	 * Builds the order from the widgets, the net value slot and the selected account, using
	 * accountCodes as the account type. selectedAccount was already checked in showTradeConfirm;
	 * kinds 4004, 4005 and 4006 map to three builders and any other kind sends nothing.
	 */
	void submitEntrust() {
		String fundCode, netValue, amount;
		fundCode = fundCodeEdit.getText().toString();
		amount = amountEdit.getText().toString();
		netValue = values.get(slotNetValue);
		FundOrder order = new FundOrder();
		order.iphoneKey = hashCode();
		order.fundCode = fundCode;
		order.price = netValue;
		order.volume = amount;
		order.wtAccount = accountNames.get(selectedAccount);
		order.wtAccountType = accountCodes.get(selectedAccount);

		if (activityKind == 4004) {
			requestName = TradeRequestBuilder.buildFundBuy(order, "");
		} else if (activityKind == 4005) {
			requestName = TradeRequestBuilder.buildFundSell(order, "");
		} else if (activityKind == 4006) {
			requestName = TradeRequestBuilder.buildFundCancel(order, "");
		} else {
			return;
		}
		actionText = "正在提交委托,请稍候..";
		requestData(null);
	}

	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType action) {
		if (action == ActionType.TActionDlgOk) {
			if (pendingAction == ActionType.TActionTrade) {
				// Cleared before submitting, so a later OK from another dialog does not send the
				// same order again.
				pendingAction = ActionType.TActionNone;
				submitEntrust();
			}
		}
		super.onDialogAction(dialog, action);
	}

	// 更新可用份额
	void updateAvailableByStock() {
		// Finds the row whose StockIndex column equals the typed code exactly and shows its
		// KYIndex column in the funds slot. Row 0 is skipped, a missing column field ends the
		// search, and a row too short for either column stops it.
		String code = fundCodeEdit.getText().toString();
		if (code == null || packetBuffer.size() <= 0)
			return;

		LinkedList<String[]> dataset = packetBuffer.getRows();
		if (dataset.size() < 1)
			return;
		int codeIndex = AppConfig.parseIntOrDefault(packetBuffer
				.get("StockIndex"), -1);
		if (codeIndex < 0)
			return;
		int available = AppConfig.parseIntOrDefault(packetBuffer
				.get("KYIndex"), -1);
		if (available < 0)
			return;
		for (int i = 1; i < dataset.size(); i++) {
			String[] line = dataset.get(i);
			if (line == null || line.length <= 0)
				continue;

			if (codeIndex >= line.length || available >= line.length)
				break;

			String fundCode = line[codeIndex];
			if (fundCode == null || fundCode.length() <= 0)
				continue;

			// compareTo is exact and case-sensitive, so surrounding spaces in the typed code make
			// every row miss.
			int compareResult = code.compareTo(fundCode);
			if (compareResult == 0) {
				String value = line[available];
				if (value == null || value.length() <= 0)
					value = "";
				values.set(slotFunds, value);
				refreshViews();
				break;
			}
		}
	}
}
