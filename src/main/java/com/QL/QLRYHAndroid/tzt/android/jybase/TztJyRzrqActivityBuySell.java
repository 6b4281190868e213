/*
 * Places credit (margin) buy and sell orders. The user enters a six-character stock code, a price
 * and a quantity, and the screen asks the server for stock details, shareholder accounts, the
 * available amount and five levels of bid and ask quotes. Requests are built with
 * TradeRequestBuilder and sent with requestData. Replies arrive in onData, which keeps only those
 * tagged with this object's hash code, and isFinishBlocked routes them by action type to
 * handleStockInfo, parseStockList or the fill methods. tradeType and isBuy are set from the launch
 * intent in initViews and flipped by onSwitch; they choose the request builders, the follow-up
 * queries and the labels. The Confirm button only validates and asks for confirmation, and the
 * order is sent from onDialogAction.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class TztJyRzrqActivityBuySell extends tztActivityjyBase {
	/**
	 * Price ticks per unit, used with decimalDigits by increasePrice and decreasePrice.
	 * handleStockInfo sets the pair from the reply's Volume field: 1 gives 10 and 1 digit, 2 gives
	 * 100 and 2, 3 gives 1000 and 3, 4 gives 10000 and 4.
	 */
	private float priceUnit = 100.0f; // 价格小数点精度
	private int decimalDigits = 0; // 小数点后有效位数
	/**
	 * Bank balance from the BankVolume field of the last stock-info reply. queryStockInfo sends
	 * nothing while it is 0 or less, so delayed price re-queries only start after such a reply.
	 * onClear resets it.
	 */
	private double bankVolume = 0; // 银行可用
	/**
	 * Amount of the selected (first) account, parsed from bankVolumes and shown in canCountView.
	 */
	private double bankAmount = 0; // 银行资产
    /**
     * Every quote view that clearTextViews empties. Only views added through bindPriceView also
     * copy their text into the price field when clicked; the count views are here only so they get
     * cleared.
     */
    private LinkedList<TextView> priceViews = new LinkedList<TextView>();  // 行情显示控件

    /**
     * Code sent by the last onRefresh. onEditTextChanged compares against it so that retyping the
     * same code does not query again, and requestByCode attaches it to follow-up queries.
     */
    private String currentStockCode = "";  // 客户输入的股票代码
    /**
     * Index into the parallel account lists, where -1 means none. submitOrder rereads it from the
     * spinner before using it.
     */
    private int selectedIndex = -1; //客户选择的股东帐户索引

    /**
     * accountNames, accountIds and bankVolumes are filled together from grid 0 by handleStockInfo,
     * so the same index refers to one account in all three.
     */
    private LinkedList<String> accountNames = new LinkedList<String>(); // 股东名称
	private LinkedList<String> accountIds = new LinkedList<String>(); // 股东代码
    private LinkedList<String> bankVolumes = new LinkedList<String>(); // 可用银行资金

    /**
     * Parallel lists built by parseStockList. Choosing the picker label at index i enters the code
     * at index i.
     */
    private LinkedList<String> stockCodeOptions = new LinkedList<String>();
    private LinkedList<String> stockLabels = new LinkedList<String>();
    
	/**
	 * True while a list query from queryBuySellList is outstanding, so isFinishBlocked hands a
	 * multi-row reply to parseStockList. requestByCode clears it so that its replies go to the
	 * fill methods instead.
	 */
	private boolean firstQuery = true; // 第一次查询标记
	/**
	 * Trade direction and type. initViews sets them from activityKind (0 to 6, or -1 for an
	 * unmapped kind) and onSwitch flips them in pairs.
	 */
	private boolean isBuy = false;
	private int tradeType = -1;
    
    // 价格输入变化后延时查询证券信息
    private boolean priceDelayReady = true; // 价格改变后延时报价刷新flag 
    /**
     * Schedules updateRunnable for the delayed price query. onDestroy removes pending posts and
     * sets this to null.
     */
    private Handler handler = new Handler(); // 延迟接口
    /**
     * Runs queryStockInfo once, then removes its own remaining posts. Edits at 0 s, 0.5 s and 1 s
     * queue runs at 2 s, 2.5 s and 3 s; the first run cancels the other two, so only one query
     * goes out.
     */
    private Runnable updateRunnable = new Runnable() {
		 public void run() {
			 queryStockInfo();
			 priceDelayReady = false;
			 handler.removeCallbacks(updateRunnable);
		 }
    };

    private Spinner accountSpinner;
    /**
     * Hidden in initViews, though its click handler is still bound.
     */
    private ImageButton accountImgButton;
    private EditText stockCodeEdit;
    private ImageButton holdingButton;
    
    private TextView stockNameView;
    private ImageButton priceDownButton;
    private EditText priceEdit;
    private ImageButton priceUpButton;
    
    private ImageButton countDownButton;
    private EditText countEdit;
    private ImageButton countUpButton;
    private TextView canCountView;

    private TextView newPriceView;
    private TextView newCountView;
    private TextView maxPriceView;
    private TextView minPriceView;

    private TextView sell1View;
    private TextView sellCount1View;
    private TextView buy1View;
    private TextView buyCount1View;
    
    private TextView sell2View;
    private TextView sellCount2View;
    private TextView buy2View;
    private TextView buyCount2View;
    
    private TextView sell3View;
    private TextView sellCount3View;
    private TextView buy3View;
    private TextView buyCount3View;
    
    private TextView sell4View;
    private TextView sellCount4View;
    private TextView buy4View;
    private TextView buyCount4View;
    
    private TextView sell5View;
    private TextView sellCount5View;
    private TextView buy5View;
    private TextView buyCount5View;

    /**
     * Reads the activity kind, sets the layout, three toolbar buttons and the title, binds the
     * views and posts a refresh.
     */
    @Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		Intent intent = getIntent();
		// Must be read before initViews, which maps this value to tradeType and isBuy. Without the
		// extra the kind is 4371.
		activityKind = (short) intent.getIntExtra("tztActivityKind", 4371);

		setContentView(AppConfig.getLayoutId(instance, "tztrzrqtrade_buysell"));

		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
        setToolButtonDefault("清空", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_CLEAR);
        
        setDefaultTitle();

        // 初始化视图
        initViews();

		// 填充页面
		postRefresh();
	}

	/**
	 * Submits only when OK comes from the confirmation that validateOrder posted. pendingAction is
	 * cleared before submitting, so a second OK callback cannot send the order again. Every action
	 * is still passed on to the superclass.
	 */
	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType action) {
		if (action == ActionType.TActionDlgOk
                && pendingAction == ActionType.TActionStockBuySell) {
			pendingAction = ActionType.TActionNone;
			submitOrder();
		}
		
		//调用父类方法
		super.onDialogAction(dialog, action);
	}

	/**
	 * Requests a paged list of the first 30 rows of stocks to pick for the current trade type: 403
	 * for types 2 and 6, 416 for type 4 when isStatic is false, and 408 for types 0 and 5. Other
	 * types send nothing. firstQuery is set first so that the multi-row reply goes to the stock
	 * picker.
	 */
	private void queryBuySellList(boolean isStatic) {
		firstQuery = true;
        PagedQuery queryParams = new PagedQuery();
		if (tradeType == 2 || tradeType == 6) {
			queryParams.actionCode = "403";
		} else if (tradeType == 4 && !isStatic) {
            queryParams.actionCode = "416";
        } else if (tradeType == 0) {
			queryParams.actionCode = "408";
        } else if (tradeType == 5) {
            queryParams.actionCode = "408";
        } else return;

		// Tags the request with this object's hash code; onData handles only replies carrying the
		// same key.
		queryParams.iphoneKey = hashCode();
		queryParams.startPos = 0;
		queryParams.volume = 30;
		queryParams.maxCount = 30;

		requestName = TradeRequestBuilder.buildPagedQuery(queryParams, "", 0);
		requestData(null);
	}

	// 融资融券委托买卖
	public boolean submitOrder() {
		// Builds and sends the order from the current fields without checking them again; it is
		// reached from onDialogAction after validateOrder's checks. Returns false when the spinner
		// position is not a valid account, and true once the request is handed to requestData.
		boolean isSended = false;
		selectedIndex = accountSpinner.getSelectedItemPosition();
		// The index must be valid for both lists, because one supplies the name and the other the
		// code that are sent.
		if( (selectedIndex < 0) 
				|| (selectedIndex >= accountNames.size()) 
				|| (selectedIndex >= accountIds.size()) ){
			resumed = true;
			dialogPending = false;
			postMessage("请选择正确的股东帐户！", 1, ActionType.TActionNone);
			return isSended;
		}

        CreditOrderRequest order = new CreditOrderRequest();
        String codeStr = stockCodeEdit.getText().toString();
        if (codeStr == null) return isSended;

        order.market = HqHelper.loginInfo.market;
        // accountIds goes into wtAccountType and accountNames into wtAccount; in handleStockInfo
        // these are cells 1 and 0 of an account row.
        order.wtAccountType = accountIds.get(selectedIndex);
        order.wtAccount = accountNames.get(selectedIndex);
        order.stockCode = codeStr;
        order.priceType = "0";
        order.iphoneKey = hashCode();
        order.volume = countEdit.getText().toString();
        order.price = priceEdit.getText().toString();
        order.creditType = tradeType; // 3- 融资买入 4- 融券卖出
        order.contractNo = "";
        order.memo = "";
        // The direction is "B" for buys and "S" for sells, taken from isBuy as it stands after any
        // onSwitch.
        order.direction = isBuy? "B":"S";
        
        // Type 0 is the only type built with buildCreditOrderQuery; every other type uses
        // buildCreditOrder.
        if(tradeType == 0){
            requestName = TradeRequestBuilder.buildCreditOrderQuery(order, ""); // 现券还券
        }else{
            requestName = TradeRequestBuilder.buildCreditOrder(order, ""); // 融资融券
        }
        // onData later overwrites actionText with the reply's message.
        actionText = "正在提交委托,请稍候..";
        
		requestData(null);
		isSended = true;
		return isSended;
	}

    /**
     * The toolbar confirm button only validates and asks for confirmation; the order itself is
     * sent from onDialogAction.
     */
    @Override
	protected void onConfirm() {
		validateOrder();
	}

	/**
	 * Checks code, account, price and quantity in that order and stops at the first failure with a
	 * type 1 message. For example, a price of "abc" or "0" parses to 0 and gets the price prompt.
	 * On success it posts a type 2 message tagged TActionStockBuySell, the action that
	 * onDialogAction waits for.
	 */
	private void validateOrder() {
		// 检查输入的股票代码
        String codeStr = stockCodeEdit.getText().toString();
        if (codeStr != null)
            codeStr = codeStr.trim();
        if (codeStr == null || codeStr.length()==0) {
            dialogPending = false;
            resumed = true;
            postMessage("请输入股票代码！", 1, ActionType.TActionNone);
            return;
        }

        // 检查股东代码
		String shAccountName = (String) accountSpinner.getSelectedItem();
        if(shAccountName == null || shAccountName.length() <= 0){
			resumed = true;
			dialogPending = false;
			postMessage("请选择帐号！", 1, ActionType.TActionNone);
			return;
		}

		String stockName = stockNameView.getText().toString();
		// A missing stock name is not an error; the dialog just shows an empty name.
		if(stockName == null || stockName.length() <= 0) stockName = "";

        // 检查价格
		double price = AppConfig.parseDoubleOrDefault(priceEdit.getText().toString(), 0);
		if (price <= 0) {
			resumed = true;
			dialogPending = false;
			postMessage("请输入委托价格！", 1, ActionType.TActionNone);
			return;
		}
		String priceStr = priceEdit.getText().toString();

        // 检查数量
        int stockCount = AppConfig.parseIntOrDefault(countEdit.getText().toString(), 0);
        if (stockCount <= 0) {
            resumed = true;
            dialogPending = false;
            postMessage("请输入委托数量！", 1, ActionType.TActionNone);
            return;
        }
        String countStr = countEdit.getText().toString();

        // Maps tradeType to the verb used in the dialog. A tradeType of -1 leaves the verb empty.
        String action = "";
        if(tradeType == 1 || tradeType == 2){
        	action = isBuy? "信用买入" : "信用卖出";
        }else if(tradeType == 3 || tradeType == 4){
        	action = isBuy? "融资买入" : "融券卖出";
        }else if(tradeType == 5 || tradeType == 6){
        	action = isBuy? "买券还券" : "卖券还款";
        }else if(tradeType == 0){
        	action = "现券还券";
        }
        
		String msg = String.format("委托帐号:%s\n股票代码:%s\n股票名称:%s\n委托价格:%s\n委托数量:%s\n\n确认%s股票?\n",
				shAccountName, codeStr, stockName, priceStr, countStr, action);

		// Each message path here sets resumed and clears dialogPending right before postMessage.
		resumed = true;
        dialogPending = false;
		postMessage(msg, 2, ActionType.TActionStockBuySell);
	}

	// 按输入的委托价格重新查询证券信息
	protected void queryStockInfo() {
        // Re-sends the stock query with the typed price so the reply reflects it; updateRunnable
        // calls it two seconds after a price edit. Nothing is sent for an empty or non-positive
        // price, or before a reply has set bankVolume above 0. The query uses currentStockCode,
        // not the field's text.
        String priceStr = priceEdit.getText().toString();
        if (priceStr == null ||  priceStr.length() <= 0) return;
        if (bankVolume <= 0) return;
        if (AppConfig.parseDoubleOrDefault(priceStr, 0) <= 0) return;
        
		StockQueryRequest stockQueryRequest = new StockQueryRequest();
		stockQueryRequest.stockCode = currentStockCode; // 证券代码
		stockQueryRequest.iphoneKey = hashCode(); // 请求序号
		stockQueryRequest.startPos = 0; // 记录起始位置
		stockQueryRequest.maxCount = 10; // 分页条数
		stockQueryRequest.priceType = "0"; // 请求令牌
		stockQueryRequest.creditType = tradeType;
		stockQueryRequest.wtAccountType = "";
		stockQueryRequest.wtAccount = "";
		stockQueryRequest.price = priceStr; // 委托价格
		
		if(isBuy){
			requestName = TradeRequestBuilder.buildCreditBuy(stockQueryRequest, "");			
		}else{								
			requestName = TradeRequestBuilder.buildCreditSell(stockQueryRequest, "");					
		}
		actionText = "正在查询股票信息,请稍候..";
		
		if (keyboardPopup != null)
			keyboardPopup.dismiss();
		
		requestData(null);
	}

	/**
	 * Starts a fresh stock-info query for the typed code, which must be exactly six characters
	 * after trimming: " 123456" passes, while "12345" only shows a message. The price is cleared
	 * first because handleStockInfo fills only an empty price field, so the reply's price gets
	 * entered.
	 */
	@Override
	public void onRefresh() {
		priceEdit.setText(""); // 价格清空
		
		String stockCodeStr = stockCodeEdit.getText().toString();
        if (stockCodeStr != null)
        	stockCodeStr = stockCodeStr.trim();
        
		if (stockCodeStr == null || stockCodeStr.length() != 6) {
			showMessage("请输入正确的股票代码！");
			return;
		}
		// Set before the reply arrives, so onEditTextChanged does not re-query the same code in
		// the meantime.
		currentStockCode = stockCodeStr;
        
		StockQueryRequest stockQueryRequest = new StockQueryRequest();
		stockQueryRequest.stockCode = currentStockCode; // 证券代码
		stockQueryRequest.iphoneKey = hashCode(); // 请求序号
		stockQueryRequest.startPos = 0; // 记录起始位置
		stockQueryRequest.maxCount = 10; // 分页条数
		stockQueryRequest.priceType = "0"; // 请求令牌
		stockQueryRequest.creditType = tradeType; // 3-融资买入 4- 融券卖出
		stockQueryRequest.wtAccountType = "";
		stockQueryRequest.wtAccount = "";
		stockQueryRequest.price = "";
		
		if(isBuy){
			requestName = TradeRequestBuilder.buildCreditBuy(stockQueryRequest, "");			
		}else{								
			requestName = TradeRequestBuilder.buildCreditSell(stockQueryRequest, "");					
		}

		actionText = "正在查询股票信息,请稍候..";
		
		if (keyboardPopup != null) keyboardPopup.dismiss();
		requestData(null);
	}
	
	/**
	 * Sends a follow-up paged query with the given action code; isFinishBlocked uses it to chain
	 * 408 and 403 after a stock-info reply. The stock code is attached only for types 0, 5 and 6,
	 * and only when currentStockCode has at least six characters. Clearing firstQuery routes the
	 * multi-row reply to the fill methods instead of the picker.
	 */
	private void requestByCode(String SStr) {
		PagedQuery queryParams = new PagedQuery();
		queryParams.iphoneKey = hashCode();
		queryParams.actionCode = SStr;
		if((tradeType == 5 || tradeType == 0 || tradeType == 6) && 
				(currentStockCode != null && currentStockCode.length() >= 6))
		{
			queryParams.stockCode = currentStockCode;
		}
		
		if (keyboardPopup != null) keyboardPopup.dismiss();
		
		firstQuery = false;
        requestName = TradeRequestBuilder.buildPagedQuery(queryParams, "", -1);
		requestData(requestName);
	}

    /**
     * Lets the superclass decode the reply into packetBuffer, then handles it only if it carries
     * this object's key. For such a reply it stops the progress display and keeps the reply's
     * error text in actionText. Retryable error codes reset state with spareCounter and return
     * false. Otherwise a negative error number requests a toast refresh, any other number a
     * deal-result refresh, and true is returned.
     */
    @Override
	public boolean onData(byte[] respBuffer, final ResponseData buffer, int encryKey) {
		boolean isFinish = false;
		super.onData(respBuffer, buffer, encryKey);
		
		// Empty packets and replies keyed for other screens pass through untouched.
		if(packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode())){
			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) {
				resetState(TradeRequestBuilder.spareCounter);
			} else {
                if (packetBuffer.getErrorNo() < 0) {
                    refreshType = ActionType.TRefreshToast;
                } else {
                    refreshType = ActionType.TRefreshDealResult;
                }
				postRefresh();
				isFinish = true;
			}
		}
		
		return isFinish;
	}
	
	/**
	 * Routes each decoded reply, and the branch order matters. Replies of type 428 or 429 run
	 * handleStockInfo first because the call sits in the condition, and follow-up queries are
	 * chained only when it succeeds. For type 0 the chain is 408, then 403 via fillDebitAmount,
	 * then fillKyAmount; a 429 also asks 403 for type 2 and 408 for type 5. Returns true in all
	 * paths.
	 */
	@Override
	protected boolean isFinishBlocked() {
		super.isFinishBlocked();	
		boolean finish = true;

		if(packetBuffer.isAction428() && handleStockInfo()) {
            if(tradeType == 0){
                requestByCode("408");
            }
		}else if (packetBuffer.isAction429() && handleStockInfo()) {
            if(tradeType == 0){
                requestByCode("408");
            }
            if(tradeType == 2){
                requestByCode("403");
            }else if(tradeType == 5){
                requestByCode("408");
            }
        } else if (packetBuffer.isAction400()) {
            // Passes actionText, which onData set to the reply's message, to runAction.
            runAction(actionText);
        } else if (packetBuffer.gridCount() > 0 && firstQuery) {  // 查询多行情况
            firstQuery = false;
            parseStockList();
		} else if (packetBuffer.isAction428()) {
        } else if (packetBuffer.isAction429()) {
        } else {

            // Reached only by replies that are not 400 and not the first list reply, plus 428 and
            // 429 replies whose handleStockInfo failed. A 408 for type 0 fills the debt amount
            // and, if that worked, asks for 403; for type 5 it only fills. A 403 for types 0 and 6
            // fills the available amount.
            if(packetBuffer.checkAction("408") && !firstQuery){
                if (tradeType == 0) { // 现券还券
                    if(fillDebitAmount() == true){
                        requestByCode("403");
                    }
                }else if(tradeType == 5){ // 买券还券
                    fillDebitAmount();
                }
            } else if(packetBuffer.checkAction("403")
                    && (tradeType == 0 || tradeType == 6)){
                fillKyAmount();
            }
        }
		
		return finish;
	}

    // 从查询结果第一行取负债金额填入可用数量
    boolean fillDebitAmount(){
        // Needs a header row plus at least one data row, and reads data row 1 at the column named
        // by DebitAmountIndex (6 when absent). With 7 cells and index 6 it shows cell 6, and a
        // null cell shows "0". An index of 7 leaves canCountView unchanged and returns false.
        // Returning true is what lets isFinishBlocked go on to 403.
        boolean bRet = false;
        LinkedList<String[]> resultLists = packetBuffer.getRows();
        if(resultLists == null || resultLists.size() <= 1) return bRet;
        
        int receiptItemIndex = packetBuffer.getInt("DebitAmountIndex", 6);
        int size = resultLists.get(1).length;
        String typeStr = "";
        if( (receiptItemIndex >= 0) && (receiptItemIndex <size) ){ 
        	if((tradeType == 0 || tradeType == 5) && (receiptItemIndex >= 0) && (receiptItemIndex < resultLists.get(1).length)){
        		typeStr = resultLists.get(1)[receiptItemIndex];
        		if(typeStr == null) typeStr = "0";
        	}
            canCountView.setText(typeStr);
        	bRet = true;
        }
        return bRet;
    }

    // 从查询结果第一行取可用数量
    boolean fillKyAmount(){
        // Same pattern as fillDebitAmount, but reads the column named by KYIndex (3 when absent)
        // for types 0 and 6. A null cell shows "0", and an out-of-range index leaves canCountView
        // unchanged and returns false.
        boolean bRet = false;
        LinkedList<String[]> resultLists = packetBuffer.getRows();
        if(resultLists == null || resultLists.size() <= 1) return bRet;
        
        int receiptItemIndex = packetBuffer.getInt("KYIndex", 3);
        int size = resultLists.get(1).length;
        String typeStr = "";
        if( (receiptItemIndex >= 0) && (receiptItemIndex <size) ){ 
        	if((tradeType == 0 || tradeType == 6) && (receiptItemIndex >= 0) && (receiptItemIndex < resultLists.get(1).length)){
        		typeStr = resultLists.get(1)[receiptItemIndex];
        		if(typeStr == null) typeStr = "0";
        	}
        	canCountView.setText(typeStr);
        	bRet = true;
        }
        return bRet;
    }

    // 解析可选股票列表并弹出选择框
    boolean parseStockList(){
        // Takes the code and name column indexes from the reply's StockIndex and StockName fields.
        // Without StockIndex it returns before touching the option lists. Otherwise it rebuilds
        // both lists from the data rows and opens the picker if any row had a code. Returns false
        // in every path.
        String maxCountStr = packetBuffer.get("MaxCount");
        if (maxCountStr != null && maxCountStr.length() > 0) {
            AppConfig.parseIntOrDefault(maxCountStr, 0);
        }

        int stockIndex = -1, stockNameIndex = -1;
        String stockIndexStr = packetBuffer.get("StockIndex");
        if (stockIndexStr != null && stockIndexStr.length() > 0) {
            stockIndex = AppConfig.parseIntOrDefault(stockIndexStr, -1);
        } else {
            return false;
        }

        String stockNameStr = packetBuffer.get("StockName");
        if (stockNameStr != null && stockNameStr.length() > 0) {
            stockNameIndex = AppConfig.parseIntOrDefault(stockNameStr, -1);
        }

        stockCodeOptions.clear();
        stockLabels.clear();

        String code = "", name = "", label = "";
        LinkedList<String[]> caches = packetBuffer.getRows();
        if (caches != null && caches.size() > 0) {
            // Starts at 1 to skip the header row. A row without a usable code is skipped, so each
            // label matches the code at the same position.
            for (int i = 1; i < caches.size(); i++) {
                String[] cache = caches.get(i);
                if (cache == null || cache.length <= 0) continue;
                if (stockIndex >= 0 && stockIndex < cache.length
                        && (code = cache[stockIndex]) != null && code.length() > 0){
                    stockCodeOptions.add(code);
                }else{
                    continue;
                }
                label = code;
                if (stockNameIndex >= 0 && stockNameIndex < cache.length){
                    name = cache[stockNameIndex];
                    if(name != null && name.length() > 0){
                        label = code + " " + name;
                    }
                }
                // label is reset for each row, so a row without a name is labelled with its code
                // alone.
                stockLabels.add(label);
            }

            if(stockLabels.size() > 0){
                showStockPicker(1001);
            }
        }
        return false;
    }
	
	// 解析证券信息回包, 刷新股东帐户、可用数量及买卖盘
	public boolean handleStockInfo() {
		// Applies a stock-info reply. It returns false on a negative error number (after showing
		// the message), when the code field is empty, or when the reply's StockCode differs from
		// the trimmed field, which drops replies for a code the user has since changed. Otherwise
		// it rebuilds the accounts and the available amount. Tick size, quotes and last price are
		// updated only when the reply has a Title, and only that case returns true.
		boolean isOk = false;
		if (packetBuffer.getErrorNo() < 0) {
            resumed = true;
            dialogPending = false;
            postMessage(packetBuffer.getErrorMessage(), 1, ActionType.TActionNone);
			return isOk;
		}

        String origStockCodeStr = stockCodeEdit.getText().toString();
        if (origStockCodeStr != null)
            origStockCodeStr = origStockCodeStr.trim();
		
	 	if(origStockCodeStr != null && origStockCodeStr.length() > 0){
	 		String ansStr = packetBuffer.get("StockCode");
	 		if(ansStr !=null && ansStr.length() > 0){
	 			// A reply that carries no StockCode is accepted.
	 			if(ansStr.compareTo(origStockCodeStr) != 0){
	 				return false;
	 			}
	 		}
	 	} else {
	 		return false;
	 	}

        boolean hasValues = false;
        String titleStr = packetBuffer.get("Title"); // 更新stockNameView
        if (titleStr != null && titleStr.length() > 0) {
            stockNameView.setText(titleStr);
            hasValues = true;
        } else {
            // Unknown code: the screen is blanked as for a new entry, but the account section
            // below still runs on whatever the reply holds.
            resumed = true;
            dialogPending = false;
            postMessage("该股票代码不存在!", 1, ActionType.TActionNone);
            selectedIndex = -1;
            accountSpinner.setAdapter(null);
            stockNameView.setText("");
            clearTextViews();
            priceEdit.setText("");
            countEdit.setText("");
        }

        // 提取股东名称填充accountSpinnerView
        accountNames.clear();
        accountIds.clear();
        bankVolumes.clear();

        String priceStr = packetBuffer.get("Price");

        // Only an empty price field takes the reply's price, so a price the user typed survives
        // the re-query from queryStockInfo.
        if(priceEdit.getText().toString().equals("")) priceEdit.setText(priceStr);
        
        // 银行可用余额
        bankVolume = 0;
        String volString = packetBuffer.get("BankVolume");
        if (volString != null && volString.length() > 0) {
            bankVolume = AppConfig.parseDoubleOrDefault(volString, 0);
        }
                    
        if( packetBuffer.getRows().size() > 0 ){            	
            String[] rows = packetBuffer.getGrid(0);
            if(rows != null && rows.length > 1){
                // Grid 0 has a header line and then one line per account, each split on "|". Rows
                // with fewer than three cells are skipped; the others give the shareholder account
                // (shown, and sent as WTACCOUNT), its type and the amount, in that order.
                String[] heads = AppConfig.split(rows[0], "|");
                if(heads != null && heads.length>=3){
                    String[] cells = null;
                    for (int i = 1; i < rows.length; i++) { // 一条股东帐户记录
                        cells = AppConfig.split(rows[i], "|");
                        if(cells != null && cells.length>=3){
                            accountNames.add(cells[0]); // 股东名称
                            accountIds.add(cells[1]); // 股东代码
                            bankVolumes.add(cells[2]); // 银行资产
                        }
                    }
        
                    int actSelected = 0;       	            	        	  
                    // Always selects the first account. If the grid had no usable rows, the lists
                    // are empty and the amount below is 0.
                    selectedIndex = actSelected; // 默认第一帐户
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                            android.R.layout.simple_spinner_item, accountNames);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    accountSpinner.setAdapter(adapter);

                    accountSpinner.setSelection(actSelected);	  
                    bankAmount = bankVolumes.isEmpty() ? 0 : AppConfig.parseDoubleOrDefault(bankVolumes.get(selectedIndex), 0);

                    // 数据字符串
                    String sAmout = "";
                    // Amounts above 100,000,000 are shown in 亿 with four decimals, so 250000000
                    // becomes "2.5000亿". Smaller amounts are truncated to a whole number, so
                    // 12345.67 becomes "12345".
                    if (bankAmount > 100000000) {//1亿
                        sAmout = String.format("%.4f亿", (float) (bankAmount / 100000000.0f));
                    } else {
                        sAmout = String.format("%d", (long) bankAmount);
                    }

                    // 填充可用资金
                    if (sAmout.length() > 0) {
                        canCountView.setText(sAmout);
                    } else {
                        canCountView.setText("0");
                    }
                }
            }
        }	      		
            	    	
		// Tick size, quote levels and last price change only for a code the reply named through
		// Title.
		if (hasValues) {	
			// 最小数量单位
			String sUnit = packetBuffer.get("Volume");
			// Values other than 1 to 4 keep the previous tick settings.
			if (sUnit != null && sUnit.length() > 0) {
                int unit = AppConfig.parseIntOrDefault(sUnit, 0);
				// 状态 1[10] 2[100] 3[1000] 4[10000]
				if (unit == 1) {
                    priceUnit = 10.0f;
                    decimalDigits = 1;
                } else if (unit == 2) {
                    priceUnit = 100.0f;
                    decimalDigits = 2;
                } else if (unit == 3) {
                    priceUnit = 1000.0f;
                    decimalDigits = 3;
                } else if (unit == 4) {
                    priceUnit = 10000.0f;
                    decimalDigits = 4;
                }
			}

			// 买卖盘
            double privClose = 0; // 涨跌比较基准价
            // BuySell is one "|"-separated string. Cell 0 goes to newCountView, and cells 1–4 to
            // the first bid price and count and ask price and count. Cell 5 is the reference
            // price, used only for colouring. Cells 6 and 7 go to the max and min views, 8–15 to
            // bid levels 2–5, and 16–23 to ask levels 2–5. Extra cells are ignored.
            String buySell = packetBuffer.get("BuySell");
			if(buySell !=null && buySell.length() > 0){
				String[] cells = AppConfig.split(buySell, "|");
                if(cells != null && cells.length > 0) {
				if(cells.length > 5)
					privClose = AppConfig.parseDoubleOrDefault(cells[5], 0);
				else
					privClose = 0;
				
				for (int j = 0; j < cells.length; j++) {
					String txt = cells[j];
					double txtVal = AppConfig.parseDoubleOrDefault(txt, 0);
					
                    int color;
					// Prices above the reference are red and prices below it green. Equal values,
					// or a zero price or reference, use light grey (204, 204, 204).
					if(privClose != 0 && txtVal != 0 && txtVal != privClose) {
						if(txtVal > privClose)
                            color = 0xffff0000;
						else
                            color = 0xff00ff00;
					} else {
                        color = new RgbaColor(204, 204, 204, 255).toColor();
					}
					
					switch(j){					
			        case 0:
			        	newCountView.setText(txt);
			        	break;
			        case 1:
			        	buy1View.setText(txt);
			        	buy1View.setTextColor(color);
			        	break;
			        case 2:
			        	buyCount1View.setText(txt);						   
			        	break;
			        case 3:
			        	sell1View.setText(txt);
			        	sell1View.setTextColor(color);
			        	break;
			        case 4:
			        	sellCount1View.setText(txt);						   
			        	break;
			        case 6:
			        	maxPriceView.setText(txt);
			        	maxPriceView.setTextColor(color);
			        	break;
			        case 7:
			        	minPriceView.setText(txt);
			        	minPriceView.setTextColor(color);
			        	break;
			        case 8:
			        	buy2View.setText(txt);
			        	buy2View.setTextColor(color);
			        	break;
			        case 9:
			        	buyCount2View.setText(txt);						   
			        	break;
			        case 10:
			        	buy3View.setText(txt);
			        	buy3View.setTextColor(color);
			        	break;
			        case 11:
			        	buyCount3View.setText(txt);						   
			        	break;
			        case 12:
			        	buy4View.setText(txt);
			        	buy4View.setTextColor(color);
			        	break;
			        case 13:
				        buyCount4View.setText(txt);						   
				        break;
			        case 14:
			        	buy5View.setText(txt);
			        	buy5View.setTextColor(color);
			        	break;
			        case 15:
			        	buyCount5View.setText(txt);						   
			        	break;
			        case 16:
			        	sell2View.setText(txt);
			        	sell2View.setTextColor(color);
			        	break;
			        case 17:
			        	sellCount2View.setText(txt);						   
			        	break;
			        case 18:
			        	sell3View.setText(txt);
			        	sell3View.setTextColor(color);
			        	break;
			        case 19:
			        	sellCount3View.setText(txt);						   
			        	break;
			        case 20:
			        	sell4View.setText(txt);
			        	sell4View.setTextColor(color);
			        	break;
			        case 21:
			        	sellCount4View.setText(txt);						   
			        	break;
			        case 22:
			        	sell5View.setText(txt);
			        	sell5View.setTextColor(color);
			        	break;
			        case 23:
			        	sellCount5View.setText(txt);						   
			        	break;
			        default:
			        	break;
					}
				}
                }
			}else{  // 无买卖盘信息, 清空
				// No BuySell field: all registered quote views are blanked, including the last
				// price view, which the block below refills if Price is present.
				clearTextViews();			
			}

	    	// 最新价
	    	String newPriceStr = packetBuffer.get("Price");
	    	if( newPriceStr != null && newPriceStr.length()>0){
	    		newPriceView.setText(newPriceStr);
	    		double txtVal = AppConfig.parseDoubleOrDefault(newPriceStr, 0);
                // The last price starts white rather than grey, and turns red or green only
                // against a non-zero reference.
                int color = 0xffffffff;
				if(privClose != 0 && txtVal != 0 && txtVal != privClose)
					if(txtVal > privClose)
                        color = 0xffff0000;
					else
                        color = 0xff00ff00;
	        	newPriceView.setTextColor(color);
	    	}

			isOk = true;
		}

		return isOk;
	}
	
	
	/* 绑定控件 */
	void initViews(){
		// Looks up each view by name through AppConfig, wires the custom keyboard, watchers and
		// click handlers, then derives tradeType and isBuy from activityKind, which onCreate sets
		// before calling this.
		accountSpinner = (Spinner) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_gdaccount"));
		accountImgButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_gdaccountimg"));
        accountImgButton.setVisibility(View.GONE);

		stockCodeEdit = (EditText) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_stockcode"));
		
		holdingButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_chicangimg"));
		
		stockNameView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_stockname"));
		
		priceDownButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_btnpricedown"));

        priceEdit = (EditText) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_price"));

        priceUpButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_btnpriceup"));

        countDownButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_btncountdown"));

        countEdit = (EditText) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_count"));

        countUpButton = (ImageButton) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_btncountup"));

        canCountView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_cancount"));

        newPriceView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_newprice"));
        
        newCountView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_newcount"));
        
        maxPriceView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_maxprice"));
        
        minPriceView = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_minprice"));
        
        sell1View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sell1"));
        
        sellCount1View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sellcount1"));
        
        buy1View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buy1"));
        
        buyCount1View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buycount1"));

        sell2View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sell2"));
        
        sellCount2View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sellcount2"));
        
        buy2View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buy2"));

        buyCount2View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buycount2"));

        sell3View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sell3"));
        
        sellCount3View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sellcount3"));
        
        buy3View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buy3"));

        buyCount3View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buycount3"));

        sell4View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sell4"));
        
        sellCount4View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sellcount4"));
        
        buy4View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buy4"));

        buyCount4View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buycount4"));

        sell5View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sell5"));
        
        sellCount5View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_sellcount5"));
        
        buy5View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buy5"));

        buyCount5View = (TextView) findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_buycount5"));

        keyboardAnchor = findViewById(
                AppConfig.getViewId(instance, "tztrzrqtrade_buysell_layout"));
                
        // TYPE_NULL keeps the system keyboard from opening; the tags are set for the shared focus
        // and click listeners that handle input.
        stockCodeEdit.setInputType(InputType.TYPE_NULL);
        stockCodeEdit.setTag("WTSTOCK");
        stockCodeEdit.setOnFocusChangeListener(focusChangeListener);
        stockCodeEdit.setOnClickListener(keyClickListener);

        priceEdit.setInputType(InputType.TYPE_NULL);
        priceEdit.setTag("POINTNUM");
        priceEdit.setOnFocusChangeListener(focusChangeListener);
        priceEdit.setOnClickListener(keyClickListener);
        
        countEdit.setInputType(InputType.TYPE_NULL);
        countEdit.setTag("POINTNUM");
        countEdit.setOnFocusChangeListener(focusChangeListener);
        countEdit.setOnClickListener(keyClickListener);

        keyboardAnchor.setOnClickListener(keyClickListener);

        bindTextWatcher(stockCodeEdit);
        bindTextWatcher(priceEdit);

        bindButton(accountImgButton);
        bindButton(holdingButton);

        bindButton(priceDownButton);
        bindButton(priceUpButton);
        bindButton(countDownButton);
        bindButton(countUpButton);

        // 价格控件可点击填入委托价格, 数量控件只参与清空
        priceViews.clear();
        bindPriceView(newPriceView); priceViews.add(newCountView);
        bindPriceView(maxPriceView); bindPriceView(minPriceView);
        
        bindPriceView(sell1View); priceViews.add(sellCount1View);
        bindPriceView(buy1View); priceViews.add(buyCount1View);
        bindPriceView(sell2View); priceViews.add(sellCount2View);
        bindPriceView(buy2View); priceViews.add(buyCount2View);
        bindPriceView(sell3View); priceViews.add(sellCount3View);
        bindPriceView(buy3View); priceViews.add(buyCount3View);
        bindPriceView(sell4View); priceViews.add(sellCount4View);
        bindPriceView(buy4View); priceViews.add(buyCount4View);
        bindPriceView(sell5View); priceViews.add(sellCount5View);
        bindPriceView(buy5View); priceViews.add(buyCount5View);

        // Clicking the available amount copies it into the quantity field; see bindCountView.
        bindCountView(canCountView);  // 可买
        // 4377 and any kind outside 4371–4378 are not mapped, leaving tradeType at -1 and isBuy
        // false.
        if(activityKind == 4371){
            tradeType = 1; //信用买入
            isBuy = true;
        } else if (activityKind == 4372){
            tradeType = 3; // 融资买入
            isBuy = true;
        } else if (activityKind == 4373){
            tradeType = 4; // 融券卖出
            isBuy = false;
        } else if (activityKind == 4374){
            tradeType = 2; // 信用卖出
            isBuy = false;
        } else if (activityKind == 4375){
            tradeType = 6; // 卖券还款
            isBuy = false;
        } else if (activityKind == 4376){
            tradeType = 5; // 买券还券
            isBuy = true;
        } else if (activityKind == 4378){
            tradeType = 0; // 现券还券
            isBuy = false;
        }

        // The holding-list button is shown only for sells here; onSwitch also shows it for type 5.
        holdingButton.setVisibility( isBuy? View.INVISIBLE: View.VISIBLE);
	}

	/**
	 * Each bound image button is dispatched through onImageButtonClick, which tells the buttons
	 * apart by reference.
	 */
	public void bindButton(ImageButton img){
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				onImageButtonClick(img);
			}
		});
	}

	private void refreshQuery() {
		queryBuySellList(false);
	}

	/**
	 * A button that matches none of the fields does nothing.
	 */
	protected void onImageButtonClick(ImageButton img) { 
		if (img == accountImgButton) {
			selectFirstAccount();
		} else if (img == holdingButton) {
			refreshQuery();
		} else if (img == priceUpButton) {
			increasePrice();			
		} else if(img == priceDownButton) {
			decreasePrice();			
		} else if(img == countUpButton) {
			increaseCount();			
		} else if(img == countDownButton) {
			decreaseCount();			
		}
	}

	/**
	 * Sets selectedIndex to 0 and, when accounts exist, opens the same picker that parseStockList
	 * uses, listing stockLabels.
	 */
	private void selectFirstAccount() {
		selectedIndex = 0;
		if (accountNames.size() >0) {
			showStockPicker(1000);
		}
	}

	/**
	 * Moves the price up one tick: the value times priceUnit, truncated, plus one, then divided
	 * back. The 0.00001 nudge keeps binary rounding from losing a tick. For 10.05 with priceUnit
	 * 100 and 2 digits, 10.05*100 alone can land just below 1005, but the nudge gives 1005.001,
	 * then 1005, then 1006, shown as "10.06".
	 */
	public void increasePrice(){
		int price = (int)((AppConfig.parseDoubleOrDefault(priceEdit.getText().toString(), 0) + 0.00001) * priceUnit) + 1;

		String fmtStr = "%." + decimalDigits +"f";
		String txt = String.format(fmtStr, (price/priceUnit));
		priceEdit.setText(txt);
	}
	
	/**
	 * Same rounding as increasePrice, one tick down and floored at 0. An empty field gives "0.00"
	 * when decimalDigits is 2.
	 */
	public void decreasePrice(){
		int price = (int)((AppConfig.parseDoubleOrDefault(priceEdit.getText().toString(), 0) + 0.00001) * priceUnit) - 1;
		if (price < 0) {
			price = 0;
		}
		
		String fmtStr = "%." + decimalDigits +"f";
		String txt = String.format(fmtStr, (price/priceUnit));
		priceEdit.setText(txt);		
	}
	
	/**
	 * Adds one lot of 100 to the quantity; an empty or non-numeric field counts as 0, giving 100.
	 */
	public void increaseCount(){
		int count = AppConfig.parseIntOrDefault(countEdit.getText().toString(), 0) + 100;
		String fmtStr = "%d";
		String txt = String.format(fmtStr, count);		
		countEdit.setText(txt);		
	}
	
	/**
	 * Subtracts 100 but never goes below 100: 250 gives "150", while 150 and an empty field both
	 * give "100".
	 */
	public void decreaseCount(){
		int count = AppConfig.parseIntOrDefault(countEdit.getText().toString(), 0) - 100;
		
		if (count >= 100)
        {
            String fmtStr = "%d";
            String txt = String.format(fmtStr, count);
            countEdit.setText(txt);
        }
        else
        {
            countEdit.setText("100");
        }
	}

	/**
	 * Registers the view for clearing and makes a click copy its current text into the price
	 * field.
	 */
	public void bindPriceView(TextView textView){
		priceViews.add(textView);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceEdit.setText(textView.getText());
		    }
		});
	}

	/**
	 * On a buy the clicked amount is rounded down to whole hundreds, so 1234 becomes 1200; sells
	 * keep it as it is. Text that does not parse counts as the given default of 100.
	 */
	private void bindCountView(TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = AppConfig.parseIntOrDefault(textView.getText().toString(), 100);
				if (isBuy) {
					count = (count / 100) * 100;
				}
				countEdit.setText(count+"");
			}
		});
	}

    /**
     * Any watched field reaching six characters closes the keyboard popup. A price change (except
     * for type 5) schedules updateRunnable in two seconds. Because priceDelayReady is set true
     * just before the check, each change posts again, and updateRunnable's removeCallbacks
     * collapses those posts. A trimmed six-character code different from currentStockCode starts
     * onRefresh and clears the quantity.
     */
    @Override
	protected void onEditTextChanged(EditText textView) {
    	if(textView.getText().toString().length()==6 && keyboardPopup != null)
    		keyboardPopup.dismiss();
        priceDelayReady = true;

    	if((textView == priceEdit) && (tradeType != 5)){
            if(priceDelayReady){
                handler.postDelayed(updateRunnable, 2000); // 2秒后查询一次
                priceDelayReady = false;
            }
        }
    
		// The code field is matched by resource id, while the price field is matched by reference.
		if (textView.getId() == AppConfig.getViewId(instance, "tztrzrqtrade_buysell_stockcode")) {
			String stockCodeStr = stockCodeEdit.getText().toString();
	        if (stockCodeStr != null)
	        	stockCodeStr = stockCodeStr.trim();
	        
			// 检查是输入了六位股票代码
			if(stockCodeStr.length() == 6 && stockCodeStr.compareTo(currentStockCode) != 0){
				onRefresh();
                countEdit.setText("");
			}
		}
	}

    /**
     * Flips the direction and moves tradeType to its partner: 1↔2, 3↔4, 5↔6. Type 0 has no
     * partner, so only isBuy and the button change. The title uses the new isBuy: from type 3,
     * isBuy becomes false, the title reads 融券卖出 and tradeType becomes 4.
     */
    @Override
	protected void onSwitch() {
		isBuy = !isBuy;
		if(tradeType == 1){
			setTitle(isBuy? "信用买入" : "信用卖出"); tradeType = 2;
		}else if(tradeType == 2){
			setTitle(isBuy? "信用买入" : "信用卖出"); tradeType = 1;
		}else if(tradeType == 3){
			setTitle(isBuy? "融资买入" : "融券卖出"); tradeType = 4;
		}else if(tradeType == 4){
			setTitle(isBuy? "融资买入" : "融券卖出"); tradeType = 3;
		}else if(tradeType == 5){
			setTitle(isBuy? "买券还券" : "卖券还款"); tradeType = 6;
		}else if(tradeType == 6){
			setTitle(isBuy? "买券还券" : "卖券还款"); tradeType = 5;	
		}		
		
		holdingButton.setVisibility( isBuy? View.INVISIBLE: View.VISIBLE);		
		if(tradeType == 5) holdingButton.setVisibility(View.VISIBLE);
		
		//已有代码时刷新报价
    	String code = stockCodeEdit.getText().toString();
    	// With a six-character code already entered, the quote is queried again for the new
    	// direction.
    	if(code != null && code.trim().length() == 6)
    		onRefresh();
	}

    @Override
	protected void onDestroy() {
        // 清除延迟中的更新
        if(handler != null){
            // Removing the pending post keeps queryStockInfo from running on a destroyed screen.
            handler.removeCallbacks(updateRunnable);
            updateRunnable = null;
            handler = null;
        }
		
		super.onDestroy();
	}

	@Override
	protected void onClear() {
		// Empties the screen: the account spinner gets a new adapter over the now-empty name list,
		// quote views are blanked, and the code field is cleared last.
		selectedIndex = -1;
		bankVolume = 0;
		accountNames.clear();		 
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accountNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		accountSpinner.setAdapter(adapter);

		stockNameView.setText("");
		currentStockCode = "";
		
		clearTextViews();

		countEdit.setText("");
		priceEdit.setText("");

		canCountView.setText("0");
		stockCodeEdit.setText("");
	}

	/**
	 * Shows stockLabels as a dialog list; the choice is handled by itemListener.
	 */
	protected void showStockPicker(int action) {
        CharSequence[] options = new CharSequence[stockLabels.size()];
        for(int i = 0; i< options.length; i++){
            options[i] = stockLabels.get(i);
        }
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择股票");
		builder.setItems(options, itemListener);
		builder.create().show();		
	}
	
	private DialogInterface.OnClickListener itemListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// `which` is checked against stockCodeOptions, which holds one code per label
			// shown.
			if (stockCodeOptions != null && which < stockCodeOptions.size()
                    && stockCodeOptions.get(which) != null) {
				// Entering the chosen code and calling onRefresh queries it right away.
				stockCodeEdit.setText(stockCodeOptions.get(which));
				onRefresh();
			}
		}
	};
	
	/**
	 * Blanks every view registered in priceViews. canCountView, stockNameView and the edit fields
	 * are not in that list.
	 */
	private void clearTextViews(){
		for (int i = 0; i < priceViews.size(); i++) {
			priceViews.get(i).setText("");
		}
	}

}
