/*
 * Runs an Android screen for placing stock buy and sell orders, either as ordinary orders or, when
 * the intent's TradeType is "SANBAN", as orders with a price type of 0, 1 or 2 and a buy or sell
 * direction. onCreate picks the layout, binds views and listeners, and may prefill code and price
 * from a quote passed as bytes. Entering a six-digit code calls onRefresh, whose reply comes
 * through onData and isFinishBlocked to parseStockInfo, which fills the account lists, order book,
 * price scale and batch flags. Confirming goes from checkAndConfirmOrder to a posted dialog, then
 * onDialogAction, then submitEntrust or submitSanbanEntrust. Shared fields such as dialogType,
 * priceMode, commBatchInfo and selectedAccountIndex must be set before each request, because the
 * reply handlers read them to decide how to parse.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo;
import com.QL.QLRYHAndroid.tzt.android.widget.TztBuySellTextView;

import java.util.LinkedList;

/**
 * Fields used here but not declared here, such as resumed, dialogPending, requestName, actionText,
 * packetBuffer and keyboardPopup, come from the base activity and carry request and dialog state
 * between these handlers.
 */
public class TztJyActivityBuySell extends tztActivityjyBase {
	public static int state = 0;
	/**
	 * Set to 0 by the account and refresh paths and to 1 by the stock-list path; both
	 * accountDialogListener and isFinishBlocked branch on it, so it must hold the right value when
	 * the reply or the click arrives.
	 */
	int dialogType; // 对话框类型
	/**
	 * These three lists run in parallel: parseStockInfo clears and fills them together from the
	 * same grid rows, so index i in each belongs to one account, and selectedAccountIndex points
	 * into all of them.
	 */
	LinkedList<String> accountNames = new LinkedList<String>();
	LinkedList<String> accountCodes = new LinkedList<String>();
	LinkedList<String> accountExtras = new LinkedList<String>();
	/**
	 * parseStockList fills these two lists row by row and adds a display entry only when it has
	 * added a code, so they stay the same length and a dialog index picks the matching code.
	 */
	LinkedList<String> stockCodeList = new LinkedList<String>();
	LinkedList<String> stockDisplayList = new LinkedList<String>();
	/**
	 * Every quote cell that clearPriceViews blanks; onCreate fills it with the tappable price
	 * cells first, then the volume cells and the current-volume cell.
	 */
	LinkedList<TextView> priceViews = new LinkedList<TextView>();
	boolean pendingRefresh;
	/**
	 * The trimmed code that the last onRefresh sent; edits and refreshes compare against it to
	 * detect a change of stock.
	 */
	String currentStockCode = "";
	/**
	 * True when onRefresh saw a code that differs from the previous one; parseStockInfo overwrites
	 * a non-empty price box only when this is set.
	 */
	boolean stockChanged = false;
	double lastPrice = 0;
	long pageSize = 100;
	private TextView lblNewCount, txtAccount, txtStockName, txtNewPrice,
			txtNewCount, txtMinPrice, txtMaxPrice, txtCanCount;
	private ImageButton btnSelectAccount, btnSelectStock, btnPriceUp,
			btnPriceDown, btnCountUp, btnCountDown;
	private EditText edtStockCode, edtPrice, edtCount;
	private LinearLayout lineYueDing, lineDuiShou;
	private EditText edtYueDing, edtDuiShou;
	/**
	 * isBuy is the direction in ordinary mode and isSanbanBuy the direction in SANBAN mode;
	 * several checks combine them with ||.
	 */
	boolean isBuy, isSanbanBuy;
	/**
	 * True when the refresh was caused by a price edit, so that the query carries the price
	 * instead of a batch flag.
	 */
	public static boolean priceMode;
	public static int lastSeq = 0;
	double usableMoney = 0; // 可用资金
	double stockMarketValue = 0; // 可卖股票市值
	/**
	 * Taken from the reply's Volume field together with decimalPlaces; for example, 100 means one
	 * step of the up and down buttons is 0.01.
	 */
	float priceScale = 100; // 量纲转换为实际价格的除数, 默认为两位小数
	int decimalPlaces = 0; // 价格小数位数
	String lastSellPrice = ""; // 最后交易的价格
	double priceLimitRatio = 1.003; // 涨跌幅度
	/**
	 * -1 means no account is chosen; both submit methods reject any index outside the account
	 * lists.
	 */
	int selectedAccountIndex; // 当前选择的资金帐号在列表中的位置
	/**
	 * Left null when the intent bytes are absent, have a length other than
	 * ExtendedInfo.fixedSize(), or fail to parse.
	 */
	com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo clickQuote = null; // 从行情界面传入的报价信息
	/**
	 * Five levels per column; level 0 is filled from BuySell positions 1 to 4 and levels 1 to 4
	 * from positions 8 to 23.
	 */
	private TztBuySellTextView[] buyPriceViews = new TztBuySellTextView[5];
	private TztBuySellTextView[] buyVolumeViews = new TztBuySellTextView[5];
	private TztBuySellTextView[] sellPriceViews = new TztBuySellTextView[5];
	private TztBuySellTextView[] sellVolumeViews = new TztBuySellTextView[5];
	/**
	 * Read from the intent only in SANBAN mode; the value 2 also selects the separate layout and
	 * shows the two extra input rows.
	 */
	int priceType = 0; // 0 意向 1定价 2确认
	private String tradeType = ""; // 页面类型，现在是不是3板
	
	/**
	 * onRefresh sets these for an ordinary buy query; until parseStockInfo sets batchInfoLoaded,
	 * checkAndConfirmOrder refuses a buy without any message.
	 */
	private boolean awaitingBatchInfo = false; // 需要批量标识
	private boolean batchInfoLoaded = false; // 批量已加载
	/**
	 * Every user-driven refresh resets this to "-2" first, so a value always belongs to the stock
	 * that was last queried.
	 */
	private String commBatchInfo = "-2"; // 批量委托信息  -1:不能批量 0:提醒并可批量 1:直接提交 -2:未取得
	private String bankMoneyInfo = ""; // 银行存款提示信息
	

	/**
	 * One listener serves both list dialogs; the dialogType at click time decides whether the
	 * index picks an account or a stock code.
	 */
	private DialogInterface.OnClickListener accountDialogListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dlg, int index) {
			if (dialogType == 0) { // 选择资金帐号
				selectedAccountIndex = index;
				txtAccount.setText(accountNames.get(index));
			} else if (dialogType == 1) { // 选择股票代码
				// Picking a stock fills the code box and re-queries with the batch state reset,
				// just as a fresh manual refresh does.
				edtStockCode.setText(stockCodeList.get(index));
				priceMode = false;
				resumed = true;
				commBatchInfo = "-2";
				bankMoneyInfo = "";
				onRefresh();
			}
		}
	};

	private void setBusy(boolean value) {

	}

	/**
	 * The checks run in a fixed order: a code of exactly 6 characters (not trimmed here), a
	 * non-empty account, a price above 0 and a count above 0. The first failure shows its message
	 * and returns false; if all pass, onConfirm runs and the method returns true.
	 */
	@Override
	public boolean onCustomClick(View wnd) {
		if (edtStockCode.getText().length() != 6) { // 先检查股票代码是否有效
			resumed = true;
			// Each failure path here and below sets resumed and clears dialogPending before
			// showing its message, so that the base class shows the message as a plain notice.
			dialogPending = false; // 重要标志
			showMessage("请输入股票代码！");
		} else if (txtAccount.getText().toString() == null
				|| txtAccount.getText().length() <= 0) { // 检查是否选择了股东账户
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请选择账号！");
		} else if (AppConfig.parseDoubleOrDefault(edtPrice.getText()
				.toString(), 0) <= 0) { // 检查是否输入委托价格
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请输入委托价格！");
		} else if (AppConfig.parseIntOrDefault(edtCount.getText().toString(),
				0) <= 0) { // 检查是否输入委托数量
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请输入委托数量！");
		} else {
			onConfirm();
			return true;
		}

		return false;
	}

	// 为按钮增加事件处理
	public void bindImageButton(ImageButton btn) {
		// Every bound button goes to handleButtonClick, which tells buttons apart by reference, so
		// binding must happen after initViews has assigned the fields.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleButtonClick(btn);
			}
		});
	}
	

	protected void handleButtonClick(ImageButton btn) {
		if (btn == btnSelectAccount) { // 点击选择资金帐号按钮时,弹出对话框
			showAccountDialog();
		} else if (btn == btnSelectStock) { // 点击选择股票代码按钮时,弹出对话框
			priceMode = false;
			resumed = true;
			// For buys the stock query runs first, since its reply brings back the account list
			// and batch flags; for sells only pendingRefresh is set. The 117 list query follows in
			// both cases.
			if (isBuy || isSanbanBuy) {
				onRefresh(); // 会把资金帐号信息查回来, 用于检查能否批量
			}
			else {
				pendingRefresh = true;
			}
			onSelectStock();
		} else if (btn == btnPriceUp) { // 点击涨价按钮
			increasePrice();
		} else if (btn == btnPriceDown) { // 点击降价按钮
			decreasePrice();
		} else if (btn == btnCountUp) { // 点击增加股数按钮
			increaseCount();
		} else if (btn == btnCountDown) { // 点击减少股数按钮
			decreaseCount();
		}
	}
	
	@Override
	protected void onEditTextChanged(EditText edtText) {
		// Closes the custom keyboard as soon as any watched box holds 6 characters, which includes
		// the price box.
		if ((edtText.getText().toString()).length() == 6 && keyboardPopup != null) {
			keyboardPopup.dismiss();
		}
		// In either buy mode, any non-empty price edit re-queries with priceMode on, so the
		// request carries the typed price. Clearing awaitingBatchInfo keeps that reply from
		// overwriting the batch flags.
		if (edtText == edtPrice && (isBuy || isSanbanBuy) && edtText.getText().toString().length() > 0 ) {
			priceMode = true;
			resumed = false;
			awaitingBatchInfo = false;
			onRefresh();
		}
		if(edtText.getId() == AppConfig.getViewId(instance, "tztedtstockcode")) {
			String code = edtStockCode.getText().toString();
			if (code != null) {
				code = code.trim(); // 去掉空格,以防输入股票代码时误带空格
			}
			// Only a trimmed six-digit code that differs from currentStockCode triggers a query.
			// Retyping the same code does nothing, and a new code also empties the count box.
			if (code.length() == 6 && code.compareTo(currentStockCode) != 0) {
				priceMode = false;
				resumed = true;
				commBatchInfo = "-2";
				bankMoneyInfo = "";
				onRefresh();
				edtCount.setText("");
			}
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		priceMode = false;
		// 得到从Intent传来的数据
		tradeType = getIntent().getStringExtra("TradeType");
		if (tradeType == null) {
			tradeType = "";
		}
		if (tradeType.equals("SANBAN")) {
			priceType = getIntent().getIntExtra("PRICETYPE", priceType);
		}
		// Only a SANBAN screen with price type 2 uses the separate layout; every other case uses
		// the common one.
		if (tradeType.equals("SANBAN") && priceType == 2) {
			setContentView(AppConfig.getLayoutId(instance, "tzt_buy_in_page_sanban"));
		} else {
			setContentView(AppConfig.getLayoutId(instance, "tzt_buy_in_page"));
		}
		setDefaultTitle();

		// Must run after setContentView, and after tradeType is known, because initViews looks up
		// the two extra boxes only in SANBAN mode.
		initViews();
		// 通过intent传递的参数, 是否是3板买卖
		if (tradeType.equals("SANBAN")) {
			isSanbanBuy = getIntent().getBooleanExtra("SANBANTRADE", isSanbanBuy);
			// 意向买卖时, 没有约定号和对手方
			if (priceType == 2) {
				lineYueDing.setLayoutParams(matchHeightParams);
				lineDuiShou.setLayoutParams(matchHeightParams);
			}
			else {
				lineYueDing.setLayoutParams(zeroLayoutParams);
				lineDuiShou.setLayoutParams(zeroLayoutParams);
			}
			// 从行情中点买点卖带过来的点位和报价信息
			byte[] extraBytes = getIntent().getByteArrayExtra("ClickMaiMaiPrice");
			// A quote is accepted only when the byte length matches the fixed record size and
			// parse returns a non-negative result; otherwise clickQuote goes back to null.
			if (extraBytes != null
					&& extraBytes.length == ExtendedInfo.fixedSize()) {
				clickQuote = new ExtendedInfo();
				// 得到点击的股票位置以及量纲
				if (ExtendedInfo.parse(clickQuote, extraBytes, 0) < 0) {
					clickQuote = null;
				}
			}
			// 使用自定义输入法
			if (AppConfig.newAndroidVersion) {
				// TYPE_NULL stops the system input method; the tag is stored for the shared focus
				// and click listeners that open the custom keyboard.
				edtYueDing.setInputType(InputType.TYPE_NULL);
				edtDuiShou.setInputType(InputType.TYPE_NULL);
				edtYueDing.setTag("NUM");
				edtDuiShou.setTag("NUM");
				edtYueDing.setOnFocusChangeListener(focusChangeListener);
				edtDuiShou.setOnFocusChangeListener(focusChangeListener);
				edtYueDing.setOnClickListener(keyClickListener);
				edtDuiShou.setOnClickListener(keyClickListener);
				
				// Made non-focusable so that only a click, through keyClickListener, opens input
				// for these boxes.
				edtYueDing.setFocusable(false);
				edtDuiShou.setFocusable(false);
			}
			// The stock picker is hidden while the direction is buy and shown for sell; onSwitch
			// keeps this in step.
			btnSelectStock.setVisibility(isSanbanBuy ? View.INVISIBLE : View.VISIBLE);
		}
		else {
			// 从行情中点买点卖带过来的点位和报价信息
			byte[] extraBytes = getIntent().getByteArrayExtra("ClickMaiMaiPrice");
			if (extraBytes != null
					&& extraBytes.length == ExtendedInfo.fixedSize()) {
				clickQuote = new ExtendedInfo();
				// 得到点击的股票位置以及量纲
				if (ExtendedInfo.parse(clickQuote, extraBytes, 0) < 0) {
					clickQuote = null;
				}
			}
			if (clickQuote != null) {
				// A quote kind of 2 means sell; any other kind, or no quote at all, means buy.
				isBuy = (clickQuote.kind!=2);//买入
			} 
			else {
				isBuy = true;
			}
			setTitle(isBuy ? "买入股票" : "卖出股票");
			btnSelectStock.setVisibility(isBuy ? View.INVISIBLE : View.VISIBLE);
		}
		// 设置工具栏按钮
		setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		setToolButtonDefault("清空", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_CLEAR);
		setToolButtonDefault("切换", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_SWITCH);
		setToolButtonDefault("撤单", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_REVOCATION);

		keyboardAnchor = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztbuyselllayout"));
		keyboardAnchor.setOnClickListener(keyClickListener);
		
		// Watchers are attached only to the code and price boxes, so edits to the count box start
		// no query.
		bindTextWatcher(edtStockCode); // 代码框内容发生变化触发函数
		bindTextWatcher(edtPrice);
		
		// 使用自定义输入法
		if (AppConfig.newAndroidVersion) {
			// 设置账号框不可获取焦点, 只响应点击事件
			txtAccount.setFocusable(false);
			// 设置代码、价格、数量输入框可以获得焦点，但不能使用原生输入法,用于响应点击事件弹自定义输入法
			edtStockCode.setFocusable(true);
			edtStockCode.setInputType(InputType.TYPE_NULL);
			edtPrice.setInputType(InputType.TYPE_NULL);
			edtCount.setInputType(InputType.TYPE_NULL);
			edtStockCode.setTag("WTSTOCK");
			edtPrice.setTag("POINTNUM");
			edtCount.setTag("POINTNUM");
			edtStockCode.setOnFocusChangeListener(focusChangeListener);
			edtPrice.setOnFocusChangeListener(focusChangeListener);
			edtCount.setOnFocusChangeListener(focusChangeListener);
		}
		

		// 盘口价格的大小的调整
		int buySellHeight = 28;//买卖盘口的高度
		if(AppConfig.blackBackground && AppConfig.htcEnabled)
			buySellHeight = 33;

		for (int i = 0; i < 4; ++i) {
			buyPriceViews[i].setHeight(buySellHeight);
			buyVolumeViews[i].setHeight(buySellHeight);
			sellPriceViews[i].setHeight(buySellHeight);
			sellVolumeViews[i].setHeight(buySellHeight);
		}
		// 为按钮增加事件处理
		bindClickListener(txtAccount);
		bindImageButton(btnSelectAccount);
		bindImageButton(btnSelectStock);
		bindImageButton(btnPriceUp);
		bindImageButton(btnPriceDown);
		bindImageButton(btnCountUp);
		bindImageButton(btnCountDown);

		// priceViews is cleared and then rebuilt: thirteen price cells through bindPriceFillView,
		// then ten volume cells and txtNewCount, twenty-four views in all.
		priceViews.clear();
		bindPriceFillView(txtNewPrice); // 点击最新价格填冲委托价格
		bindPriceFillView(txtMaxPrice); // 点击最高价格填充委托价格
		bindPriceFillView(txtMinPrice); // 点击最低价格填充委托价格
		bindPriceFillView(buyPriceViews[0]);
		bindPriceFillView(buyPriceViews[1]);
		bindPriceFillView(buyPriceViews[2]);
		bindPriceFillView(buyPriceViews[3]);
		bindPriceFillView(buyPriceViews[4]);
		bindPriceFillView(sellPriceViews[0]);
		bindPriceFillView(sellPriceViews[1]);
		bindPriceFillView(sellPriceViews[2]);
		bindPriceFillView(sellPriceViews[3]);
		bindPriceFillView(sellPriceViews[4]);

		// Tapping the usable-quantity text copies it into the count box; see bindPercentButton for
		// the rounding.
		bindPercentButton(txtCanCount); // 点击可买/可卖时填充委托数量

		priceViews.add(buyVolumeViews[0]);
		priceViews.add(buyVolumeViews[1]);
		priceViews.add(buyVolumeViews[2]);
		priceViews.add(buyVolumeViews[3]);
		priceViews.add(buyVolumeViews[4]);
		priceViews.add(sellVolumeViews[0]);
		priceViews.add(sellVolumeViews[1]);
		priceViews.add(sellVolumeViews[2]);
		priceViews.add(sellVolumeViews[3]);
		priceViews.add(sellVolumeViews[4]);
		priceViews.add(txtNewCount); // 现手栏显示时(意向)要清空
		lblNewCount.setVisibility(View.INVISIBLE);
		// 从其它界面传递给买卖界面优选的股票信息
		if (clickQuote != null) {
			// A positive quote value is written with "%f", so 12.5 gives "12.500000"; a value of
			// zero or less clears the price box.
			if (clickQuote.value > 0) {
				String priceString;
				priceString = String.format("%f", (float) clickQuote.value);
				edtPrice.setText(priceString);
			}
			else {
				edtPrice.setText("");
			}
			
			// The code is filled only from a non-special header whose name is exactly 6
			// characters. With no extra or no header the box is cleared; a name of another length
			// leaves the box unchanged.
			if (clickQuote.extra != null && clickQuote.extra.header != null
					&& !(PacketBits.isSpecialPacket(clickQuote.extra.header.code))) {
				String code = clickQuote.extra.getHeaderName();
				if (code.length() == 6) {
					edtStockCode.setText(code);
				}
			}
			else {
				edtStockCode.setText("");
			}
		}
	}

	/**
	 * Registers the view for clearing and makes a tap copy its text into the price box; tapping an
	 * empty cell empties the price.
	 */
	public void bindPriceFillView(final TextView view) {
		priceViews.add(view);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtPrice.setText(view.getText());
			}
		});
	}

	/**
	 * Text that does not parse gives 100. A buy rounds down to whole hundreds, so 1234 becomes
	 * 1200 and 50 becomes 0; a sell keeps the exact number.
	 */
	private void bindPercentButton(final TextView view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = AppConfig.parseIntOrDefault(view.getText()
						.toString(), 100);
				if (isBuy) {
					count = count / 100;
					count = count * 100;
				}
				edtCount.setText("" + count);
			}
		});
	}

	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}

	@Override
	protected void onSwitch() {
		if (tradeType.equals("SANBAN")) {
			isSanbanBuy = !isSanbanBuy;
			
			if (priceType == 0) {	// 意向买入
				setTitle(isSanbanBuy ? "意向买入" : "意向卖出");
				lineYueDing.setLayoutParams(zeroLayoutParams);
				lineDuiShou.setLayoutParams(zeroLayoutParams);
			} else if (priceType == 1) {	// 定价买卖
				setTitle(isSanbanBuy ? "定价买入" : "定价卖出");
				lineYueDing.setLayoutParams(zeroLayoutParams);
				lineDuiShou.setLayoutParams(zeroLayoutParams);
			}
			else if (priceType == 2) {  // 确认买卖
				setTitle(isSanbanBuy ? "确认买入" : "确认卖出");
				lineYueDing.setLayoutParams(matchHeightParams);
				lineDuiShou.setLayoutParams(matchHeightParams);
			}

			btnSelectStock.setVisibility(isSanbanBuy ? View.INVISIBLE : View.VISIBLE);
		}
		else {
			isBuy = !isBuy;
			setTitle(isBuy ? "买入股票" : "卖出股票");
			btnSelectStock.setVisibility(isBuy ? View.INVISIBLE : View.VISIBLE);
		}

		
		String stockCode = edtStockCode.getText().toString();
		if (stockCode != null && stockCode.trim().length() == 6) { // 先检查股票代码是否输入了
			priceMode = false;
			resumed = true;
			commBatchInfo = "-2";
			bankMoneyInfo = "";
			onRefresh();
		}
	}

	@Override
	protected void onConfirm() {
		checkAndConfirmOrder();
	}

	@Override
	protected void onClear() {
		selectedAccountIndex = -1;
		usableMoney = 0;
		txtAccount.setText("");
		txtStockName.setText("");
		currentStockCode = "";
		stockChanged = true;
		clearPriceViews();
		txtCanCount.setText("");
		edtPrice.setText("");
		edtCount.setText("");
		edtStockCode.setText("");
		if (edtYueDing != null) {
			edtYueDing.setText("");
		}
		if (edtDuiShou != null) {
			edtDuiShou.setText("");
		}

	}

	@Override
	public void onRefresh() {
		String stockCode = edtStockCode.getText().toString();
		if (stockCode != null) {
			stockCode = stockCode.trim(); // 去掉空格,以防输入股票代码时误带空格
		}

		if (stockCode == null || stockCode.length() != 6) {
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请输入正确的股票代码！");
			return;
		}

		// For example, a previous code equal to the new one gives false, and an empty or shorter
		// previous code counts as a change.
		if (currentStockCode != null && currentStockCode.length() == 6) {
			stockChanged = (currentStockCode.compareTo(stockCode) != 0);
		} else {
			stockChanged = true;
		}

		currentStockCode = stockCode;
		StockQueryRequest order = new StockQueryRequest();
		order.stockCode = currentStockCode;
		// onData accepts only replies that carry this activity's hashCode, which ties responses to
		// this screen.
		order.iphoneKey = hashCode();
		order.startPos = 0;
		order.maxCount = 10;
		// In price mode an empty price box ends the call without a request, after currentStockCode
		// and stockChanged have already been updated.
		if (priceMode) {
			String priceValue = edtPrice.getText().toString();
			if (priceValue == null || priceValue.length() <= 0) {
				return;
			}
			order.price = priceValue;
		} 
		else {
			//原生口并且是买入时, 先查批量标识
			if (isBuy) {
				awaitingBatchInfo = true;
				batchInfoLoaded = false;
				order.commBatch = "1";	
			}
			else {
				order.commBatch = "0";
			}
		}

		setBusy(false);
		dialogType = 0;
		if (isBuy || isSanbanBuy)
			requestName = TradeRequestBuilder.buildStockQueryBuy(order, "");
		else
			requestName = TradeRequestBuilder.buildStockQuerySell(order, "");

		actionText = "正在查询股票信息,请稍候..";
		if (keyboardPopup != null)
			keyboardPopup.dismiss();
		
		requestData(null);
	}

	/**
	 * An ordinary buy cannot be confirmed until the batch-flag reply has arrived, and the method
	 * returns false without any message. Otherwise the same field checks as onCustomClick are
	 * posted as messages, and the confirm text is built.
	 */
	private boolean checkAndConfirmOrder() {

		// 先检查参数
		if (isBuy && !batchInfoLoaded) { // 原生口查批量标识没返回前不能提交
			return false;
		}
		
		String stockCode = edtStockCode.getText().toString();
		if (stockCode != null) {
			stockCode = stockCode.trim(); // 去掉空格,以防输入股票代码时误带空格
		}

		if (stockCode == null || stockCode.length() == 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			postMessage("请输入股票代码！", 1, ActionType.TActionNone);
			return false;
		}

		String accountName = txtAccount.getText().toString();

		if (accountName == null || accountName.length() <= 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			postMessage("请选择账号！", 1, ActionType.TActionNone);
			return false;
		}

		// A missing stock name does not block the order; it only appears empty in the confirm
		// text.
		String stockName = txtStockName.getText().toString();
		if (stockName == null || stockName.length() <= 0) {
			stockName = "";
		}

		if (AppConfig.parseDoubleOrDefault(edtPrice.getText().toString(), 0) <= 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			postMessage("请输入委托价格！", 1, ActionType.TActionNone);
			return false;
		}

		String priceValue = edtPrice.getText().toString();

		if (AppConfig.parseIntOrDefault(edtCount.getText().toString(), 0) <= 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			postMessage("请输入委托数量！", 1, ActionType.TActionNone);
			return false;
		}

		String message = "";
		// The direction word comes from isSanbanBuy in SANBAN mode and from isBuy otherwise.
		message = String.format("委托账号:%s\n股票代码:%s\n股票名称:%s\n委托价格:%s\n委托数量:%s\n\n确认%s股票?\n", accountName, stockCode, stockName, priceValue, edtCount.getText().toString(),
				((tradeType.equals("SANBAN")?isSanbanBuy  : isBuy) ? "买入" : "卖出"));
		
		resumed = true;
		//本地判断批量
		if (isBuy) {
			if ( commBatchInfo.equals("-1")) { //不能批量
				if (bankMoneyInfo != null && bankMoneyInfo.length() > 0) {
					resumed = true;
					dialogPending = false; // 重要标志
					postMessage(bankMoneyInfo, 1, ActionType.TActionNone);
				}
				return true;
			}
			else if (commBatchInfo.equals("0")) { // 提醒并可批量 
				if (bankMoneyInfo != null && bankMoneyInfo.length() > 0) {
					String cmessage = message + "\n" + bankMoneyInfo;
					resumed = true;
					dialogPending = false; // 重要标志
					// Dialog type 2 with TActionStockBuySell makes a later OK reach
					// onDialogAction, which submits the order.
					postMessage(cmessage, 2,ActionType.TActionStockBuySell);
				}
				return true;
			}
			else if (commBatchInfo.equals("1") || commBatchInfo.equals("-2")) { // 直接提交
				resumed = true;
				dialogPending = false; // 重要标志
				postMessage(message, 2,	ActionType.TActionStockBuySell);
			}
		}
		else {
			resumed = true;
			dialogPending = false; // 重要标志
			postMessage(message, 2,	ActionType.TActionStockBuySell);
		}
		return true;

	}

	/**
	 * Checks the account index against both lists and the price and count again, then builds the
	 * order from the chosen account's name and code. The buy builder serves both buy modes; every
	 * other case uses the sell builder.
	 */
	public boolean submitEntrust() {
		setBusy(false);

		if (selectedAccountIndex < 0
				|| selectedAccountIndex >= accountNames.size()
				|| selectedAccountIndex >= accountCodes.size()) {
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请选择正确的股东账户！");
			return false;
		}

		if (AppConfig.parseDoubleOrDefault(edtPrice.getText().toString(), 0) <= 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请输入委托价格！");
			return false;
		}

		if (AppConfig.parseIntOrDefault(edtCount.getText().toString(), 0) <= 0) {
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请输入委托数量！");
			return false;
		}

		OrderRequest order = new OrderRequest();
		String stockCode = edtStockCode.getText().toString();
		if (stockCode != null) {
			order.stockCode = stockCode;
			order.wtAccount = accountNames.get(selectedAccountIndex);
			order.wtAccountType = accountCodes.get(selectedAccountIndex);
			order.iphoneKey = hashCode();
			order.price = edtPrice.getText().toString();
			order.volume = edtCount.getText().toString();
			// 委托批量标识: 查询过批量标识时为1, 否则为0
			if (activityKind == 3803 || activityKind == 3804
					|| activityKind == 3813) {
				// For example, with commBatchInfo "0" the activity kinds 3803, 3804 and 3813 send
				// "1", while any other kind sends "0".
				if (!commBatchInfo.equals("-2")) { //请求过批量标识 ,有值就带标识
					order.commBatch = "1";
				}
				else {
					order.commBatch = "0";
				}
			} else {
				order.commBatch = "0";
			}

			if (isBuy || isSanbanBuy) {
				requestName = TradeRequestBuilder.buildStockEntrustA(order, "");
			}
			else {
				requestName = TradeRequestBuilder.buildStockEntrustB(order, "");
			}

			actionText = "正在提交委托,请稍候..";
			requestData(null);
			return true;
		}
		return false;
	}

	/**
	 * Checks only the account, because price and count were checked before the confirm dialog. It
	 * fills market values from AppState and maps price type 0, 1 and 2 to "a", "b" and "c"; type
	 * "c" also carries the two extra boxes, and any other price type sends an empty type.
	 */
	public boolean submitSanbanEntrust() {
		setBusy(false);

		if (selectedAccountIndex < 0
				|| selectedAccountIndex >= accountNames.size()
				|| selectedAccountIndex >= accountCodes.size()) {
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("请选择正确的股东账户！");
			return false;
		}

		OppositeEntrust order = new OppositeEntrust();
		String stockCode = edtStockCode.getText().toString();
		if (stockCode != null) {
			order.market = AppState.marketGroup;
			order.marketCode = AppState.marketCode;
			order.wtAccountType = "SBACCOUNT";
			order.stockAccount = accountNames.get(selectedAccountIndex);
			order.stockCode = stockCode;
			order.iphoneKey = hashCode();
			order.volume = edtCount.getText().toString();
			order.price = edtPrice.getText().toString();
			String type = "";
			switch (priceType) {
			case 0:
				type = "a";
				break;
			case 1:
				type = "b";
				break;
			case 2:
				type = "c";
				order.confirmNo = edtYueDing.getText().toString();
				order.opposeAtNo = edtDuiShou.getText().toString();
				break;
			}
			order.priceType = type;
			// Direction comes from isSanbanBuy only: "B" for buy, "S" for sell.
			order.direction = isSanbanBuy?"B":"S";

			requestName = TradeRequestBuilder.buildOppositeEntrust(order, "");

			actionText = "正在提交委托,请稍候..";
			requestData(null);
			return true;
		}
		return false;
	}

	@Override
	protected boolean isFinishBlocked() {
		super.isFinishBlocked();

		if (packetBuffer.hasError() || packetBuffer.isCanceled()) {
			runAction(actionText);
			return false;
		}

		if (packetBuffer.isAction150or151()) { // 显示查询到的股票行情
			parseStockInfo();
		}
		else if (packetBuffer.isAction117()) {
			if (1 == dialogType) {
				parseStockList();
			}
			else if (dialogType == 0) {
				parseUsableCount();
			}
		}
		else if (packetBuffer.isAction116()) {
			parseAvailableFund();
		}
		return false;
	}

	@Override
	protected void onDialogAction(DialogInterface dialog, ActionType action) {
		if (action == ActionType.TActionDlgOk) {
			if (tradeType.equals("SANBAN")) {
				if (pendingAction == ActionType.TActionStockBuySell) {	// 买卖委托
					resumed = true;
					pendingAction = ActionType.TActionNone;
					submitSanbanEntrust();
				}
			}
			else if (pendingAction == ActionType.TActionStockBuySell) {	// 买卖委托
				resumed = true;
				pendingAction = ActionType.TActionNone;
				submitEntrust();
			}
		}
		super.onDialogAction(dialog, action);
	}

	/**
	 * Steps the price up by one unit of 1/priceScale. For example, with priceScale 100 and 2
	 * decimals, "10.23" becomes 1023.001, which truncates to 1023; adding one gives 1024 and the
	 * text "10.24". The format string "%%.%df" with 2 produces "%.2f".
	 */
	public void increasePrice() {
		System.out.println(edtPrice.getText().toString());
		double value = AppConfig.parseDoubleOrDefault(edtPrice.getText().toString(), 0);
		int newValue = (int) ((value + 0.00001) * priceScale); //由于浮点数运算会损失精度, 故加上十万分之一的误差
		newValue++;
		value = newValue / priceScale;
		
		String f = String.format("%%.%df", decimalPlaces);
		String s = String.format(f, value);
		edtPrice.setText(s);
	}

	/**
	 * Same step downward, floored at 0, so "0.00" stays "0.00".
	 */
	public void decreasePrice() {
		double value = AppConfig.parseDoubleOrDefault(edtPrice.getText().toString(), 0);
		int newValue = (int) ((value + 0.00001) * priceScale); //由于浮点数运算会损失精度, 故加上十万分之一的误差
		newValue--;
		if (newValue < 0)
			newValue = 0;
		value = newValue / priceScale;
		String f = String.format("%%.%df", decimalPlaces);
		String s = String.format(f, value);
		edtPrice.setText(s);
	}

	/**
	 * Does nothing when the usable quantity reads exactly 0; unreadable text falls back to -1 and
	 * so allows the step. Each press adds 100, so an empty box becomes "100".
	 */
	public void increaseCount() {
		if (txtCanCount != null) {
			if (AppConfig.parseIntOrDefault(txtCanCount.getText().toString(), -1) == 0)
				return;
		}
		int count = AppConfig.parseIntOrDefault(edtCount.getText().toString(), 0)
				+ 100;
		String s = String.format("%d", count);
		edtCount.setText(s);
	}

	/**
	 * The floor is 100: "150" becomes 50 and is raised to 100, and an empty box also gives 100.
	 */
	public void decreaseCount() {
		if (txtCanCount != null) {
			if (AppConfig.parseIntOrDefault(txtCanCount.getText().toString(), -1) == 0)
				return;
		}
		int count = AppConfig.parseIntOrDefault(edtCount.getText().toString(), 0)
				- 100;
		if (count < 100) {
			count = 100;
		}
		String s = String.format("%d", count);
		edtCount.setText(s);
	}

	@Override
	protected void openSwitch() {
		if (tradeType.equals("SANBAN")) {
			MessageDispatcher.postMessage(4307, 0, 0);
		}
		else {
			MessageDispatcher.postMessage(3805, 0, 0);
		}
	}

	/**
	 * Opens the account list only when a stock query has already filled accountNames.
	 */
	private void showAccountDialog() {
		dialogType = 0;
		if (accountNames.size() > 0) {
			showListDialog(1000);
		}
	}
	
	/**
	 * Id 1000 lists accounts and 1001 lists stocks; both share accountDialogListener, so the
	 * dialogType set here decides what a tap does.
	 */
	protected void showListDialog(int id) {
        switch (id) {
            case 1000:
            {
                dialogType = 0;
                CharSequence[] displayList = new CharSequence[accountNames.size()];
                for (int i = 0; i < displayList.length; ++i) {
                    displayList[i] = accountNames.get(i);
                }
                new AlertDialog.Builder(this)
                		.setTitle("选择账户")
                        .setItems(displayList, accountDialogListener)
                        .create().show();
            }
            break;
            case 1001:
            {
                dialogType = 1;
                CharSequence[] displayList = new CharSequence[stockDisplayList.size()];
                for (int i = 0; i < displayList.length; ++i) {
                    displayList[i] = stockDisplayList.get(i);
                }
                new AlertDialog.Builder(this)
                		.setTitle("选择股票")
                        .setItems(displayList, accountDialogListener)
                        .create().show();
            }
            break;
        }

    }
	
	private void onSelectStock() {
		dialogType = 1;
		resumed = true;
		sendStockQuote();
	}

	/**
	 * Clears the account selection and sends a paged 117 query for the first 10 rows. dialogType 1
	 * makes isFinishBlocked pass the reply to parseStockList.
	 */
	private void sendStockQuote() {
		selectedAccountIndex = -1;
		PagedQuery query = new PagedQuery();
		query.actionCode = "117";
		query.iphoneKey = hashCode();
		query.startPos = 0;
		query.volume = 10;
		query.maxCount = 10;

		setBusy(false);

		dialogType = 1;
		requestName = TradeRequestBuilder.buildPagedQuery(query, "", 0);
		actionText = "正在查询股票,请稍候..";
		requestData(null);
	}

	private void clearPriceViews() {
		for (int i = 0; i < priceViews.size(); ++i) {
			priceViews.get(i).setText("");
		}
	}

	// 在查询结果中找到当前股票, 显示其可用数量
	private boolean parseUsableCount() {
		String field = packetBuffer.get("StockIndex");
		if (field != null && field.length() > 0) {
			int stockCodeIndex = AppConfig.parseIntOrDefault(field, -1);
			field = packetBuffer.get("KYIndex");
			int usableIndex;
			if (field != null && field.length() > 0) {
				usableIndex = AppConfig.parseIntOrDefault(field, -1);
			} else {
				usableIndex = -1;
			}
			String code = edtStockCode.getText().toString();
			if (code != null) {
				code = code.trim();
			}
			if (code != null && code.length() > 0) {
				LinkedList<String[]> rows = packetBuffer.getRows();
				if (rows != null && rows.size() > 0) {
					for (int index = 1; index < rows.size(); ++index) {
						String[] values = rows.get(index);
						if (values != null && values.length > 0
								&& stockCodeIndex >= 0 && usableIndex >= 0
								&& stockCodeIndex < values.length && usableIndex < values.length) {
							String current = values[stockCodeIndex];
							if (current != null && current.length() > 0 && current.compareTo(code) == 0) {
								txtCanCount.setText(values[usableIndex]);
								return false;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Needs the StockIndex column and a non-empty grid; the name, holding and price columns are
	 * optional. For example, code "X", name "N", holding "500" and price "9.8" give "X N  500
	 * 9.8". Rows without a code are skipped, and the dialog opens only if at least one row was
	 * kept.
	 */
	boolean parseStockList() {
		if (packetBuffer.gridCount() < 1) {
			return false;
		}

		int stockCodeIndex;
		int stockNameIndex;
		int stockNumIndex;
		int keepPriceIndex = -1;

		String field = packetBuffer.get("MaxCount");
		if (field != null && field.length() > 0) {
			AppConfig.parseIntOrDefault(field, 0);
		}

		field = packetBuffer.get("StockIndex");
		if (field != null && field.length() > 0) {
			stockCodeIndex = AppConfig.parseIntOrDefault(field, -1);
		} else {
			return false;
		}

		field = packetBuffer.get("StockName");
		if (field != null && field.length() > 0) {
			stockNameIndex = AppConfig.parseIntOrDefault(field, -1);
		} else {
			stockNameIndex = -1;
		}

		field = packetBuffer.get("StockNumIndex");
		if (field != null && field.length() > 0) {
			stockNumIndex = AppConfig.parseIntOrDefault(field, -1);
		} else {
			stockNumIndex = -1;
		}

		field = packetBuffer.get("KeepPriceIndex");
		if (field != null && field.length() > 0) {
			keepPriceIndex = AppConfig.parseIntOrDefault(field, -1);
		}

		stockCodeList.clear();
		stockDisplayList.clear();
		String display = "";

		LinkedList<String[]> rows = packetBuffer.getRows();
		if (rows != null && rows.size() > 0) {
			for (int index = 1; index < rows.size(); ++index) {
				String[] values = rows.get(index);
				if (values == null || values.length <= 0)
					continue;
				String key = "";
				if (stockCodeIndex >= 0 && stockCodeIndex < values.length) {
					String current = values[stockCodeIndex];
					if (current != null && current.length() > 0) {
						stockCodeList.add(current);
						key = current;
					}
				}
				if (key.length() <= 0)
					continue;
				display = key;
				if (stockNameIndex >= 0 && stockNameIndex < values.length) {
					String current = values[stockNameIndex];
					if (current != null && current.length() > 0) {
						display = key + " " + current;
						key = display;
					}
				}
				if (stockNumIndex >= 0 && stockNumIndex < values.length) {
					String current = values[stockNumIndex];
					if (current != null && current.length() > 0) {
						display = key + "  " + current;
						key = display;
					}
				}
				if (keepPriceIndex >= 0 && keepPriceIndex < values.length) {
					String current = values[keepPriceIndex];
					if (current != null && current.length() > 0) {
						display = key + "  " + current;
					}
				}
				stockDisplayList.add(display);
			}
			if (stockDisplayList.size() > 0) {
				dialogType = 1;
				showListDialog(1001);
			}
		}
		return false;
	}

	/**
	 * A negative error number shows the message. A reply whose StockCode differs from the code box
	 * is dropped as stale. A missing Title clears the form, but the account lists are still
	 * rebuilt before the method returns.
	 */
	public boolean parseStockInfo() {
		if (packetBuffer.getErrorNo() < 0) {
			showMessage(packetBuffer.getErrorMessage());
			return false;
		}

		String code = edtStockCode.getText().toString();
		if (code != null) {
			code = code.trim(); // 去掉空格
		}

		if (code == null || code.length() <= 0) {
			return false;
		}

		String stockCode = packetBuffer.get("StockCode");
		if (stockCode != null && stockCode.length() > 0) {
			if (stockCode.compareTo(code) != 0) {
				return false;
			}
		}
		
		boolean isStock = true;
		String title = packetBuffer.get("Title");
		if (title != null && title.length() > 0){
			txtStockName.setText(title);
		}else{
			resumed = true;
			dialogPending = false; // 重要标志
			showMessage("该股票代码不存在!");
			selectedAccountIndex = -1;
			txtAccount.setText("");
			txtStockName.setText("");
			clearPriceViews();
			edtPrice.setText("");
			edtCount.setText("");
			isStock = false;
		}
		// 提取所有股东帐号信息
		accountNames.clear();
		accountCodes.clear();
		accountExtras.clear();
		usableMoney = 0;
		
		String field = packetBuffer.get("BankVolume");
		if(field != null && field.length() > 0){
			usableMoney = AppConfig.parseDoubleOrDefault(field, 0);
		}
		
		if (packetBuffer.gridCount() > 0) {
			String[] strings = packetBuffer.getGrid(0);
			if (strings != null && strings.length > 1) {
				// Row 0 of grid 0 holds labels and needs at least 3 columns; each later row needs
				// 3 "|"-separated fields: name, code and an extra value. The first account is
				// selected automatically.
				String[] labels = AppConfig.split(strings[0], "|");
				if (labels != null && labels.length >= 3) {
					for (int i = 1; i < strings.length; ++i) {
						String[] values = AppConfig.split(strings[i], "|");
						if (values == null || values.length < 3)
							continue;
						accountNames.add(values[0]);
						accountCodes.add(values[1]);
						accountExtras.add(values[2]);
					}
					selectedAccountIndex = 0;
					txtAccount.setText(accountNames.get(selectedAccountIndex));
					stockMarketValue = AppConfig.parseDoubleOrDefault(accountExtras
							.get(selectedAccountIndex), 0);
					String s;
					// The extra value is shown in the usable text; above 100000000 it is scaled by
					// 1e8 with four decimals, so 250000000 shows "2.5000亿", and otherwise it is
					// shown as a whole number.
					if (stockMarketValue > 100000000) {
						s = String.format("%.4f亿",
								(float) (stockMarketValue / 100000000));
					} else {
						s = String.format("%d", (long) stockMarketValue);
					}
					txtCanCount.setText(s);
				}
			}
		}

		if (!isStock) {
			return false;
		}
		
		//买入时查询批量标识
		if (isBuy && awaitingBatchInfo) {
			awaitingBatchInfo = false;
			batchInfoLoaded = true;
			
			commBatchInfo = packetBuffer.get("CommBatchEntrustInfo");
			if (commBatchInfo == null || commBatchInfo.length() <= 0) {
				commBatchInfo = "-2";
			}
			bankMoneyInfo = packetBuffer.get("BankMoney");
			if (bankMoneyInfo == null) {
				bankMoneyInfo = "";
			}
		}
		
		
		// A Volume of 1 to 4 sets priceScale to 10 to the power of n and n decimals; any other
		// value keeps the previous scale.
		String volumeValue = packetBuffer.get("Volume");
		if (volumeValue != null && volumeValue.length() > 0) {
			int volume = AppConfig.parseIntOrDefault(volumeValue, 0);
			if (volume == 1) {
				priceScale = 10;
				decimalPlaces = 1;
			} else if (volume == 2) {
				priceScale = 100;
				decimalPlaces = 2;
			} else if (volume == 3) {
				priceScale = 1000;
				decimalPlaces = 3;
			} else if (volume == 4) {
				priceScale = 10000;
				decimalPlaces = 4;
			}
		}

		double sourcePrice = 0;
		// BuySell is "|"-separated. Index 0 is the current volume, 1 to 4 the first bid and ask
		// price and volume, 5 the reference price (used only for colour), 6 and 7 the high and
		// low, 8 to 15 bid levels 2 to 5, and 16 to 23 ask levels 2 to 5.
		field = packetBuffer.get("BuySell");
		if (field != null && field.length() > 0) {
			String[] values = AppConfig.split(field, "|");
			if (values != null && values.length > 0) {
				if (values.length > 5) {
					sourcePrice = AppConfig.parseDoubleOrDefault(values[5], 0);
				}

				for (int i = 0; i < values.length; ++i) {
					// 得到每个值以及判断其涨跌
					String value = values[i];
					double price = AppConfig.parseDoubleOrDefault(value, 0);
					int color = 0;
					// Red above the reference price, green below it, and grey when either price is
					// 0 or they are equal.
					if (sourcePrice != 0 && price != 0 && price != sourcePrice) {
						color = price > sourcePrice ? Color.RED : Color.GREEN; // 根据现价设置颜色
					} else {
						color = new RgbaColor(204, 204, 204, 255).toColor();
					}
					switch (i) {
					case 0:
						txtNewCount.setText(value);
						break;
					case 1:
						buyPriceViews[0].setText(value);
						buyPriceViews[0].setTextColor(color);
						// Since && binds tighter than ||, this takes the bid when lastSellPrice is
						// still "", or when selling and the bid is non-zero.
						if (lastSellPrice == "" || !isBuy
								&& AppConfig.parseDoubleOrDefault(value, 0) != 0) {
							lastSellPrice = value;
						}
						break;
					case 2:
						buyVolumeViews[0].setText(value);
						break;
					case 3:
						sellPriceViews[0].setText(value);
						sellPriceViews[0].setTextColor(color);
						if (lastSellPrice == "" || isBuy
								&& AppConfig.parseDoubleOrDefault(value, 0) != 0) {
							lastSellPrice = value;
						}
						break;
					case 4:
						sellVolumeViews[0].setText(value);
						break;
					case 6:
						txtMaxPrice.setText(value);
						txtMaxPrice.setTextColor(color);
						break;
					case 7:
						txtMinPrice.setText(value);
						txtMinPrice.setTextColor(color);
						break;
					case 8:
						buyPriceViews[1].setText(value);
						buyPriceViews[1].setTextColor(color);
						break;
					case 9:
						buyVolumeViews[1].setText(value);
						break;
					case 10:
						buyPriceViews[2].setText(value);
						buyPriceViews[2].setTextColor(color);
						break;
					case 11:
						buyVolumeViews[2].setText(value);
						break;
					case 12:
						buyPriceViews[3].setText(value);
						buyPriceViews[3].setTextColor(color);
						break;
					case 13:
						buyVolumeViews[3].setText(value);
						break;
					case 14:
						buyPriceViews[4].setText(value);
						buyPriceViews[4].setTextColor(color);
						break;
					case 15:
						buyVolumeViews[4].setText(value);
						break;
					case 16:
						sellPriceViews[1].setText(value);
						sellPriceViews[1].setTextColor(color);
						break;
					case 17:
						sellVolumeViews[1].setText(value);
						break;
					case 18:
						sellPriceViews[2].setText(value);
						sellPriceViews[2].setTextColor(color);
						break;
					case 19:
						sellVolumeViews[2].setText(value);
						break;
					case 20:
						sellPriceViews[3].setText(value);
						sellPriceViews[3].setTextColor(color);
						break;
					case 21:
						sellVolumeViews[3].setText(value);
						break;
					case 22:
						sellPriceViews[4].setText(value);
						sellPriceViews[4].setTextColor(color);
						break;
					case 23:
						sellVolumeViews[4].setText(value);
						break;
					}
				}
			}
			adjustTextSize(buyPriceViews);
			adjustTextSize(sellPriceViews);
		}
		else {
			// Without a BuySell field every quote cell is blanked, so no stale book from the
			// previous stock remains.
			clearPriceViews();
		}

		// 设置最新价格
		field = packetBuffer.get("Price");
		if (field != null && field.length() > 0) {
			txtNewPrice.setText(field);
			double price = AppConfig.parseDoubleOrDefault(field, 0);
			int color;
			// The latest price is coloured like the book, except that the neutral case is white.
			if (sourcePrice == 0 || price == 0 || price == sourcePrice) {
				color = Color.WHITE;
			} else if (price > sourcePrice) {
				color = Color.RED;
			} else {
				color = Color.GREEN;
			}
			txtNewPrice.setTextColor(color);

			String oldPrice = edtPrice.getText().toString();
			// A price the user has typed survives a refresh of the same stock; for example, "9.80"
			// stays when the code is unchanged. A changed stock or an empty box takes the latest
			// price, and a zero price clears the box.
			if (oldPrice != null && oldPrice.length() > 0 && !stockChanged) {
				return false;
			}
			if (AppConfig.parseDoubleOrDefault(field, 0) == 0) {
				edtPrice.setText("");
			} else {
				edtPrice.setText(field);
			}
		}
		return false;
	}
	
	

	/**
	 * Reads the UsableIndex column of the first data row into usableMoney; it returns true only
	 * when that value was found and set.
	 */
	boolean parseAvailableFund() {
		if (packetBuffer.gridCount() < 1) {
			return false;
		}

		int usableIndex;

		String field = packetBuffer.get("UsableIndex");
		if (field != null && field.length() > 0) {
			usableIndex = AppConfig.parseIntOrDefault(field, -1);
		} else {
			return false;
		}

		LinkedList<String[]> rows = packetBuffer.getRows();
		if (rows == null || rows.size() <= 1) {
			return false;
		}

		String[] values = rows.get(1);
		if (values.length <= usableIndex) {
			return false;
		}

		field = values[usableIndex];
		if (field == null || field.length() <= 0) {
			return false;
		}

		usableMoney = AppConfig.parseDoubleOrDefault(field, 0);

		return true;
	}

	@Override
	protected void onTextViewClicked(TextView view) {
		if (view == txtAccount) {
			handleButtonClick(btnSelectAccount);
		}
	}

	/**
	 * Looks up every view by resource name. The two extra boxes exist only in SANBAN mode and stay
	 * null otherwise, which is why onClear checks them; both extra rows start collapsed until
	 * onCreate or onSwitch shows them.
	 */
	void initViews() {
		if (tradeType.equals("SANBAN")) {
			edtYueDing = (EditText) findViewById(AppConfig.getViewId(instance, "tzttextYueDing"));
			edtDuiShou = (EditText) findViewById(AppConfig.getViewId(instance, "tzttextDuiShou"));
		}
		
		lineYueDing = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztLineYueDing"));
		lineYueDing.setLayoutParams(zeroLayoutParams);
		lineDuiShou = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztLineDuiShou"));
		lineDuiShou.setLayoutParams(zeroLayoutParams);

		btnSelectAccount = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtnSelectZH"));
		btnSelectStock = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtnSelectStock"));
		txtAccount = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtaccount"));
		edtStockCode = (EditText) findViewById(AppConfig.getViewId(instance, "tztedtstockcode"));
		txtStockName = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtstockname"));
		edtPrice = (EditText) findViewById(AppConfig.getViewId(instance, "tztedtprice"));
		edtCount = (EditText) findViewById(AppConfig.getViewId(instance, "tztedtcount"));
		edtStockCode.setOnClickListener(keyClickListener);
		edtPrice.setOnClickListener(keyClickListener);
		edtCount.setOnClickListener(keyClickListener);
		txtAccount.setOnClickListener(keyClickListener);

		btnPriceUp = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtnpriceup"));
		btnPriceDown = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtnpricedown"));
		btnCountUp = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtncountup"));
		btnCountDown = (ImageButton) findViewById(AppConfig.getViewId(instance, "tztbtncountdown"));
		txtCanCount = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtcancount"));

	txtNewPrice = (TextView) findViewById(AppConfig.getViewId(instance, "tztnewprice"));
	txtNewCount = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtnewcount"));
	txtMaxPrice = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtmaxprice"));
	txtMinPrice = (TextView) findViewById(AppConfig.getViewId(instance, "tzttxtminprice"));

	buyPriceViews[0] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtbuy1"));
	buyVolumeViews[0] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztbuycount1"));
	buyPriceViews[1] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtbuy2"));
	buyVolumeViews[1] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztbuycount2"));
	buyPriceViews[2] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtbuy3"));
	buyVolumeViews[2] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztbuycount3"));
	buyPriceViews[3] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtbuy4"));
	buyVolumeViews[3] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztbuycount4"));
	buyPriceViews[4] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtbuy5"));
	buyVolumeViews[4] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztbuycount5"));	

	sellPriceViews[0] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtsell1"));
	sellVolumeViews[0] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztsellcount1"));
	sellPriceViews[1] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtsell2"));
	sellVolumeViews[1] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztsellcount2"));
	sellPriceViews[2] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtsell3"));
	sellVolumeViews[2] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztsellcount3"));
	sellPriceViews[3] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtsell4"));
	sellVolumeViews[3] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztsellcount4"));
	sellPriceViews[4] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tzttxtsell5"));
	sellVolumeViews[4] = (TztBuySellTextView) findViewById(AppConfig.getViewId(instance, "tztsellcount5"));
	
	lblNewCount = (TextView) findViewById(AppConfig.getViewId(instance, "tztnewCountLable"));
	}
	
	/**
	 * Text shorter than 7 characters gets size 16 and longer text 12; for example, "10.25" uses 16
	 * and "1234.567" uses 12.
	 */
	private void adjustTextSize(TextView[] views) {
		if(views != null) {
			for(int i = 0; i < views.length; i++) {
				String str = views[i].getText().toString();
				if(str != null) {
					if(str.length() < 7) {
						views[i].setTextSize(16);
					}
					else {
						views[i].setTextSize(12);
					}
				}
			}
		}
	}
	
	

	@Override
	public boolean onData(byte[] data, ResponseData stock, int arg2) {
		super.onData(data, stock, arg2);

		if (packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode())) {

			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) {
				resetState(TradeRequestBuilder.spareCounter);
			} else {
				refreshType = ActionType.TRefreshNone;
				if (packetBuffer.getErrorNo() < 0) {
					refreshType = ActionType.TRefreshToast;

				} else {
					refreshType = ActionType.TRefreshDealResult;
				}
				postRefresh();
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(AppConfig.getMenuId(instance, "tztsellbuy"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result = true;
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_buy")) {
			resumed = true;
			onConfirm();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_switch")) {
			onSwitch();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_clear")) {
			onClear();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_refresh")) {
			priceMode = false;
			resumed = true;
			commBatchInfo = "-2";
			bankMoneyInfo = "";
			onRefresh();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_chedan")) {
			resumed = true;
			openSwitch();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_wtjy_return")) { // 返回
			sendBackRequest();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	
}
