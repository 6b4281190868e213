/*
 * Screen for moving a stock between a normal and a credit account in either direction: the user
 * picks a direction, enters a six-digit code and a volume, and the account spinners and the
 * available amount are filled from server replies. A new code or direction calls onRefresh, which
 * sends the credit query. Its reply fills the credit spinner, whose selection sends the mode-1
 * query that fills the normal spinner; picking a normal account then shows or queries the
 * available amount. onData acts only on replies keyed with this activity's hashCode,
 * isFinishBlocked routes the buffered reply to a loader by action, and onConfirm checks the inputs
 * and submits the order.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class TztJyRzrqActivityDBTrafser extends tztActivityjyBase {
	/**
	 * Transfer direction set by the direction spinner: position 0 gives 1 (normal to credit),
	 * position 1 gives 2 (credit to normal); it stays -1 until the spinner reports a selection.
	 */
	private int direction = -1;
	/**
	 * Direction and code of the last refresh. A refresh runs only when one of them changes, and
	 * lastStockCode also picks the matching row in available-amount replies.
	 */
	private int lastDirection = -1;
	private String lastStockCode = "";
	
	private Spinner directSpinner;
	private Spinner normalAccountSpinner;
	private Spinner creditAccountSpinner;
	
	private EditText stockCodeEdit;
	private EditText stockNameView;
	private TextView availableView;
	private EditText countEdit;
	
	/**
	 * Index into the three parallel credit lists below, which loadCreditAccounts fills row by row
	 * as name, ID and value; -1 means no valid selection.
	 */
	private int creditAccountIndex = -1;
	private LinkedList<String> creditAccountNames = new LinkedList<String>();
	private LinkedList<String> creditAccountIds = new LinkedList<String>();
	private LinkedList<String> creditAccountValues = new LinkedList<String>();
	/**
	 * Shared by all three spinners; the firing spinner is told apart by comparing its hashCode
	 * with each spinner field.
	 */
	AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if(parent.hashCode() == directSpinner.hashCode()) {
				// Example: position 1 gives direction 2, credit to normal.
				direction = position + 1;
				String stockCode = stockCodeEdit.getText().toString();
				if(stockCode != null)
					stockCode.trim();
				// Refreshes only for a full six-character code and only when the direction really
				// changed, so reselecting the same entry sends nothing.
				if(stockCode.length() == 6 && lastDirection != direction){						
					onRefresh();			
					lastDirection = direction;
					lastStockCode = stockCode;
				}
			} else if(parent.hashCode() == creditAccountSpinner.hashCode()) {
				creditAccountIndex = position;
				// A valid credit selection sends the mode-1 query, whose reply fills the
				// normal-account spinner.
				if(creditAccountIndex >= 0 && creditAccountIds != null && creditAccountIndex < creditAccountIds.size()) {
					queryStock(1);
				} 
			} else if(parent.hashCode() == normalAccountSpinner.hashCode()) {
				normalAccountIndex = position;
				// For normal to credit, the available figure comes from the value column loaded
				// with the normal accounts, with no request; for credit to normal, it is fetched
				// with a 403 query.
				if(direction == 1) {
					if(normalAccountValues != null && normalAccountIndex >= 0 &&  normalAccountIndex < normalAccountValues.size()){
						availableView.setText("0");
						String temp = normalAccountValues.get(normalAccountIndex);
						availableView.setText(temp);
					}
				} else if(direction == 2) {
					queryStockInfo();
				}
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {		
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tztrzrqtrade_danbaotranfser"));
		activityKind = (short) getIntent().getIntExtra("tztActivityKind", 4399);

		// 设置底部工具条
		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1,
				ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3,
				ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_5,
				ToolbarConstants.TZTTBAR_ACTION_BACK);
		setDefaultTitle();
		keyboardAnchor = findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_layout"));
		directSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_direct"));
		normalAccountSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_normalaccount"));
		creditAccountSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_xyaccount"));
		stockCodeEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_stockcode"));
		stockNameView = (EditText) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_codename"));
		availableView = (TextView) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_canyue"));
		countEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tztrzrqtrade_dbhz_count"));
		// Input type none keeps the system keyboard away; the tags and shared listeners let the
		// base class handle input for these fields.
		stockCodeEdit.setInputType(EditorInfo.TYPE_NULL);
		stockCodeEdit.setTag("WTSTOCK");
		stockCodeEdit.setOnFocusChangeListener(focusChangeListener);
		stockCodeEdit.setOnClickListener(keyClickListener);
		countEdit.setInputType(EditorInfo.TYPE_NULL);	
		countEdit.setTag("NUM");
		countEdit.setOnFocusChangeListener(focusChangeListener);
		countEdit.setOnClickListener(keyClickListener);
		keyboardAnchor.setOnClickListener(keyClickListener);
		// Text changes in the code field come back through onEditTextChanged.
		bindTextWatcher(stockCodeEdit);
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<String> directAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_spinner_item);
		directAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Entry order fixes the mapping direction = position + 1 used by the listener.
		directAdapter.add("普通->信用");
		directAdapter.add("信用->普通");
		directSpinner.setAdapter(directAdapter);
		directSpinner.setOnItemSelectedListener(itemSelectedListener);
		postRefresh();
	}

	/**
	 * Parallel lists filled by loadNormalAccounts: the name shown in the spinner, the ID, and a
	 * value shown as the available amount when direction is 1.
	 */
	private int normalAccountIndex = -1;
	private LinkedList<String> normalAccountNames = new LinkedList<String>();
	private LinkedList<String> normalAccountIds = new LinkedList<String>();
	private LinkedList<String> normalAccountValues = new LinkedList<String>();
	
	@Override
	protected void onConfirm() {
		String stockCode = stockCodeEdit.getText().toString();
		if(stockCode == null)
			stockCode = "";
		stockCode.trim();
		if(stockCode.length() != 6) {
			resumed = true; 
			dialogPending = false;			
			postMessage("请输正确股票代码!", 1, ActionType.TActionNone);
			return;
		}
		String count = countEdit.getText().toString();
		if(count == null)
			count = "";
		count.trim();
		if(count.length() <= 0) {
			resumed = true; 
			dialogPending = false;
			postMessage("请输过户数量!", 1, ActionType.TActionNone);
			return;
		}		
		
		String normalAccount = (String) normalAccountSpinner.getSelectedItem();
		if(normalAccount == null)
			normalAccount = "";
		normalAccount.trim();
		if(normalAccount.length() <= 0) {
			resumed = true; 
			dialogPending = false;
			postMessage("请选择正确的普通帐号", 1, ActionType.TActionNone);
			return;
		}
		
		String creditAccount = (String) creditAccountSpinner.getSelectedItem();
		if(creditAccount == null)
			creditAccount = "";
		creditAccount.trim();
		// The index must also be in range because the credit ID is read from creditAccountIds by
		// it below.
		if(creditAccount.length() <= 0 || creditAccountIndex < 0 || creditAccountIndex >= creditAccountIds.size()) {
			resumed = true; 
			dialogPending = false;
			postMessage("请选择正确的信用帐号", 1, ActionType.TActionNone);
			return;
		}	
		
		String direct = Integer.toString(direction);		
		CreditOrderRequest order = new CreditOrderRequest();
		// The type field gets the credit spinner's displayed name and the account field its ID,
		// while the normal side is sent by displayed name only.
		order.wtAccountType = (String) creditAccountSpinner.getSelectedItem();
		order.wtAccount = creditAccountIds.get(creditAccountIndex);
		order.pFundAccount = HqHelper.loginInfo.account;		
		order.pWtAccount = (String) normalAccountSpinner.getSelectedItem();
		order.direction = direct;
		order.stockCode = stockCode;
		order.volume = count;		
		// The hashCode tags the request so onData can recognize its reply.
		order.iphoneKey = hashCode();
		order.lead = "";		
		
		// Unlike the queries, which pass null, the order passes requestName to requestData.
		requestName = TradeRequestBuilder.buildStockEntrustC(order, "");
		actionText = "正在提交请求";
		requestData(requestName);
	}	
	
	@Override
	public void onRefresh() {
		queryStock(2);	
	}
	/**
	 * 查询该股票的可用数量
	 */
	void queryStockInfo() {
		PagedQuery query = new PagedQuery();
		query.actionCode = "403";
		query.iphoneKey = hashCode();
		query.startPos = 1L;
		query.maxCount = 1L;
		query.volume = 1L;
		query.stockCode = stockCodeEdit.getText().toString();
	
		requestName = TradeRequestBuilder.buildPagedQuery(query, "", 0);
		actionText = "正在查询股票,请稍候..";
		requestData(null);
	}
	/**
	 * 按股票代码查询帐号: 1 普通帐号, 2 信用帐号
	 */
	void queryStock(int direction) {
		// Closes the custom keypad before the request goes out.
		if(keyboardPopup != null)
			keyboardPopup.dismiss();
		String stockCode = stockCodeEdit.getText().toString();
		if(stockCode == null)
			stockCode = "";
		// A code that is not exactly six characters long gets a message instead of a request.
		if(stockCode.length() != 6) {
			resumed = true; 
			dialogPending = false;
			showMessage("请输入正确的股票代码！");
			return;	
		} 			
		if(direction == 1) {
			normalAccountIndex = -1;
			StockQueryRequest queryOrder = new StockQueryRequest();
			queryOrder.stockCode = stockCode;
			queryOrder.iphoneKey = hashCode();
			queryOrder.startPos = 0;
			queryOrder.maxCount = 10;		
			
			requestName = TradeRequestBuilder.buildStockQueryBuy(queryOrder, "");
		} else if(direction == 2) {
			creditAccountIndex = -1;
			StockQueryRequest queryOrder = new StockQueryRequest();
			queryOrder.stockCode = stockCode;
			queryOrder.iphoneKey = hashCode();
			queryOrder.startPos = 0;
			queryOrder.maxCount = 10;
			queryOrder.priceType = "0";
			queryOrder.commBatch = "0";
			requestName = TradeRequestBuilder.buildCreditSell(queryOrder, "");
		}
		actionText = "正在查询股票,请稍候..";
		requestData(null);
	}	
	@Override
	public boolean onData(byte[] sr, ResponseData vdp, int http_error) {
		super.onData(sr, vdp, http_error);
		if(packetBuffer.size() > 0) {
			{
				if(packetBuffer.checkIphoneKey(hashCode())) {
					stopProgress();
					actionText = packetBuffer.getErrorMessage();
					// Negative error numbers are failures: retryable codes reset state with the
					// spare counter, and the message in actionText is shown as a toast. Otherwise
					// the reply is handled as a deal result and true is returned.
					if(packetBuffer.getErrorNo() < 0) {
						if(TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) {
							 resetState(TradeRequestBuilder.spareCounter);
						}
						 
						refreshType = ActionType.TRefreshToast;
						postRefresh();
					} else {
						refreshType = ActionType.TRefreshDealResult;
						postRefresh();
						return true;
					}
				}
			}
		}
		return false;
	}	
	@Override
	protected boolean isFinishBlocked() {
		super.isFinishBlocked();
		if(packetBuffer.isAction429()) {
			loadCreditAccounts();
		} else if(packetBuffer.isAction150()) {
			loadNormalAccounts();
		} else if(packetBuffer.isAction403()) {
			updateAvailableSkipHeader();
		} else if(packetBuffer.gridCount() > 0) {
			updateAvailableAll();
		}else if(packetBuffer.getErrorMessage().length() > 0) {
			showMessage(packetBuffer.getErrorMessage());			
		} 
		return true;
	}
	/**
	 * Resets the amount to 0, then scans all rows for lastStockCode and shows the available
	 * column, so with no match the 0 stays. Column positions come from the reply (defaults 1 for
	 * code, 3 for available); they are checked against the first row's width, then per row, so
	 * short rows are skipped.
	 */
	void updateAvailableAll( ) {
		availableView.setText("0");
		LinkedList sr = packetBuffer.getRows();
		int length = sr.size() > 0 ? ((String[]) sr.get(0)).length : 0;
		if(length <= 0)
			return;
		int stockCodeColId = packetBuffer.getInt("StockCodeIndex", 1);
		int canUseCount = packetBuffer.getInt("KYIndex", 3);
		if(Math.max(stockCodeColId, canUseCount) >= length || stockCodeColId < 0 || canUseCount < 0) {
			return;
		}
		for(int ii = 0; ii < sr.size(); ii ++) {
			String[] rows = (String[]) sr.get(ii);
			int column1 = rows.length;
			if(Math.max(stockCodeColId, canUseCount) >= column1 || stockCodeColId < 0 || canUseCount < 0) {
				continue;
			}
			String stockCode = rows[stockCodeColId];
			// If several rows match, the last one wins.
			if(lastStockCode.equals(stockCode)) {
				String temp = rows[canUseCount];
				// Drops the fraction, so "1500.00" becomes "1500"; a value starting with a dot is
				// kept whole because pos must exceed 0.
				int pos = temp.indexOf(".");
				if(pos > 0 && pos < temp.length()) {
					temp = temp.substring(0, pos);
				}
				availableView.setText(temp);
			}
		}		
	}	
	/**
	 * Same as updateAvailableAll, but row 0 is treated as a header: the width is checked on row 1
	 * and scanning starts there, so a header-only reply leaves 0.
	 */
	void updateAvailableSkipHeader( ) {
		availableView.setText("0");
		LinkedList sr = packetBuffer.getRows();
		int length = sr.size() > 1 ? ((String[]) sr.get(1)).length : 0;
		if(length <= 0)
			return;
		int stockCodeColId = packetBuffer.getInt("StockCodeIndex", 1);
		int canUseCount = packetBuffer.getInt("KYIndex", 3);
		if(Math.max(stockCodeColId, canUseCount) >= length || stockCodeColId < 0 || canUseCount < 0) {
			return;
		}
		for(int ii = 1; ii < sr.size(); ii ++) {
			String[] rows = (String[]) sr.get(ii);
			int column1 = rows.length;
			if(Math.max(stockCodeColId, canUseCount) >= column1 || stockCodeColId < 0 || canUseCount < 0) {
				continue;
			}
			String stockCode = rows[stockCodeColId];
			if(lastStockCode.equals(stockCode)) {
				String temp = rows[canUseCount];
				int pos = temp.indexOf(".");
				if(pos > 0 && pos < temp.length()) {
					temp = temp.substring(0, pos);
				}
				availableView.setText(temp);
			}
		}		
	}
	/**
	 * Fills the normal lists and spinner from grid 0 of the reply. Row 0 is a header needing at
	 * least three fields; each later row is split on | into name, ID and value, and rows with
	 * fewer fields are skipped.
	 */
	void loadNormalAccounts() {	
		String stockCode = stockCodeEdit.getText().toString();
		if(stockCode != null)
			stockCode = stockCode.trim();
		if(stockCode == null || stockCode.length() <= 0) {
			return;
		}
		String code = packetBuffer.get("StockCode");
		// A reply for a code other than the one now typed is stale and ignored; a reply carrying
		// no code is accepted.
		if(code != null && code.length() > 0 && code.compareTo(stockCode) != 0) {
			return;
		}
		String title = packetBuffer.get("Title");
		// A missing title posts a not-found message, but loading still continues.
		if(title != null && title.length() > 0) {
			stockNameView.setText(title);			
		} else {
			resumed = true; 
			dialogPending = false;
			postMessage( "该股票代码不存在!", 1, ActionType.TActionNone);			
		} 
		
		// The lists are cleared before the grid checks, so an empty or header-only grid leaves
		// them empty.
		normalAccountNames.clear();
		normalAccountIds.clear();
		normalAccountValues.clear();
		int htmlLen = packetBuffer.gridCount();
		if(htmlLen <= 0)
			return;
		String[] sr = packetBuffer.getGrid(0);
		if(sr == null || sr.length <= 1)
			return;
		{
			String[] header = AppConfig.split(sr[0], "|");
			if(header == null || header.length < 3)
				return;
		}
		for(int ii = 1; ii < sr.length; ii ++) {
			String[] rows = AppConfig.split(sr[ii], "|");
			if(rows == null || rows.length < 3)
				continue;
			normalAccountNames.add(rows[0]);
			normalAccountIds.add(rows[1]);
			normalAccountValues.add(rows[2]);
		}
		// Starts with the first account selected.
		normalAccountIndex = 0;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<String> goodholderAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_spinner_item, normalAccountNames);
		goodholderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		normalAccountSpinner.setAdapter(goodholderAdapter);
		normalAccountSpinner.setSelection(normalAccountIndex);
		normalAccountSpinner.setOnItemSelectedListener(itemSelectedListener);
	}	
	/**
	 * Mirrors loadNormalAccounts for the credit lists and spinner, with the same stale-code, title
	 * and row rules.
	 */
	void loadCreditAccounts() {	
		String stockCode = stockCodeEdit.getText().toString();
		if(stockCode != null)
			stockCode = stockCode.trim();
		if(stockCode == null || stockCode.length() <= 0) {
			return;
		}
		String code = packetBuffer.get("StockCode");
		if(code != null && code.length() > 0 && code.compareTo(stockCode) != 0) {
			return;
		}
		String title = packetBuffer.get("Title");
		if(title != null && title.length() > 0) {
			stockNameView.setText(title);			
		} else {
			resumed = true; 
			dialogPending = false;
			postMessage( "该股票代码不存在!", 1, ActionType.TActionNone);			
		} 
		
		creditAccountNames.clear();
		creditAccountIds.clear();
		creditAccountValues.clear();
		int htmlLen = packetBuffer.gridCount();
		if(htmlLen <= 0)
			return;
		String[] sr = packetBuffer.getGrid(0);
		if(sr == null || sr.length <= 1)
			return;
		{
			String[] header = AppConfig.split(sr[0], "|");
			if(header == null || header.length < 3)
				return;
		}
		for(int ii = 1; ii < sr.length; ii ++) {
			String[] rows = AppConfig.split(sr[ii], "|");
			if(rows == null || rows.length < 3)
				continue;
			creditAccountNames.add(rows[0]);
			creditAccountIds.add(rows[1]);
			creditAccountValues.add(rows[2]);
		}
		creditAccountIndex = 0;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayAdapter<String> goodholderAdapter = new ArrayAdapter(this, 
				android.R.layout.simple_spinner_item, creditAccountNames);
		goodholderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		creditAccountSpinner.setAdapter(goodholderAdapter);
		// Through itemSelectedListener, a credit selection sends the mode-1 query for the normal
		// accounts.
		creditAccountSpinner.setSelection(creditAccountIndex);
		creditAccountSpinner.setOnItemSelectedListener(itemSelectedListener);
	}	
	@Override
	protected void onEditTextChanged(EditText v) {			
		if(v.getText().toString().length() == 6 && keyboardPopup != null)
			keyboardPopup.dismiss();		
		String stockCode = stockCodeEdit.getText().toString();
		if(stockCode == null)
			stockCode = "";
		stockCode.trim();
		if(stockCode.length() == 6 && stockCode.compareTo(lastStockCode) != 0) {						
			onRefresh();
			lastStockCode = stockCode;
		}
	}	
}
