/*
 * Shows a per-stock action popup next to an anchor view and runs the actions behind its entries:
 * watchlist add or remove, buy and sell hand-offs to a trade module, and opening chart screens.
 * Each constructor picks one setup method that inflates the same layout, sets a width and which
 * entries show, and measures the popup height and the anchor's screen y that showPopup uses to
 * choose above or below. Buy and sell send CRLF key=value messages through NotifyHandler; replies
 * arrive in onNotify, which can lead to binding a trade account through ServerApi, whose result is
 * handled on callbackHandler.
 */
package com.stock.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.api.StockApi;
import com.stock.data.MyStock;
import com.stock.data.Trade;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.exclusive.ExclusiveActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.stocklist.StockDetails;
import com.stock.ui.stocklist.TimeImageActivity;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.CommonUtils;
import com.stock.utils.TradeQueryHelper;
import com.syvania.util.SessionManager;

import java.util.HashMap;
import java.util.Map;

/*
 * 股票操作弹出菜单
 * */
public class StockPopupMenu implements NotifyCallback{
	
	private Context context;
	private String stockCode = "";
	private DeviceIdHelper deviceHelper;
	private AlertDialog.Builder bindDialog = null;;	//关联提示框
	private boolean inWatchList = false;	//自选股是否显示删除按钮
	/**
	 * Set true by the first and third constructors; when false, a successful bind calls
	 * refreshLoginState on the context as an ExclusiveActivity.
	 */
	boolean isStandalone = false;	//是否独立显示
	private NotifyCallback callbackListener;
	/**
	 * Only the first constructor sets this; it receives what=0 after a successful add and what=1
	 * after a successful remove.
	 */
	Handler resultHandler = null;
	QLRYHAndroidApp app;
	/**
	 * Set when buy or sell is tapped while not logged in, initialized with this stock, context and
	 * callback before the login screen opens.
	 */
	TradeQueryHelper loginHelper;
	
	/**
	 * popupHeight and screenY are captured once during setup, and showPopup compares them to
	 * choose above or below the anchor.
	 */
	int popupHeight = 0;
	double screenY = 0;
	public PopupWindow popupWindow;	//弹出框
	private View anchorView;	//父控件
	/**
	 * Arrow images inside the layout; showPopup hides the one on the unused side.
	 */
	ImageView arrowUp = null;
	ImageView arrowDown = null;
	
	/*
	 * 相关股票代码
	 * 绑定自选操作结果的处理句柄
	 * */
	public StockPopupMenu(Context context, View anchor, String stock, boolean isInWatchList, Handler handler)
	{
		// Watchlist variant: the default popup offers add or remove, buy and sell, and reports
		// watchlist results to handler.
		this.context = context;
		isStandalone = true;
		this.anchorView = anchor;
		inWatchList = isInWatchList;
		resultHandler = handler;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		callbackListener = this;
		stockCode = stock;
		setupDefaultPopup();										//设置弹出框
	}
	
	/*
	 * 相关股票代码
	 * */
	public StockPopupMenu(Context context, View anchor, String stock, boolean isInWatchList, boolean showAll)
	{
		// Leaves isStandalone false, so the context must be an ExclusiveActivity if a trade bind
		// later succeeds.
		this.context = context;
		this.anchorView = anchor;
		inWatchList = isInWatchList;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		callbackListener = this;
		stockCode = stock;
		setupFlaggedPopup(showAll);										//设置弹出框
		
	}
	/*
	 * 相关股票代码
	 * */
	public StockPopupMenu(Context context, View anchor, String stock, boolean isInWatchList, boolean canChart, boolean showAll)
	{
		// Standalone like the first constructor, but uses the full popup with chart entries.
		this.context = context;
		isStandalone = true;
		this.anchorView = anchor;
		inWatchList = isInWatchList;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		callbackListener = this;
		stockCode = stock;
		setupFullPopup(showAll);										//设置弹出框
	}
	
	private void setupFullPopup(boolean fullPopup){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.popwindowlist, null);
		// Widths differ by setup: for a 100 px anchor this gives 160, setupFlaggedPopup 220 and
		// setupDefaultPopup 500; getWidth is 0 if the anchor has not been laid out yet.
		popupWindow = new PopupWindow(layout, anchorView.getWidth() + 60, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches reaching the root layout, not consumed by an entry, close the popup; returning
		// false leaves the event unconsumed.
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopup();
				return false;
			}
		});
		
		TextView addstockBtn = (TextView)layout.findViewById(R.id.add_zixuan);
		TextView buyBtn = (TextView)layout.findViewById(R.id.sell_in);
		TextView sellBtn = (TextView)layout.findViewById(R.id.sell_out);
		TextView timeBtn = (TextView)layout.findViewById(R.id.fenshi);
		TextView klineBtn = (TextView)layout.findViewById(R.id.k_line);
		arrowUp = (ImageView)layout.findViewById(R.id.pop_arrow_up);
		arrowDown = (ImageView)layout.findViewById(R.id.pop_arrow_down);
		LinearLayout popwindowLayout = (LinearLayout)layout.findViewById(R.id.popwindowLayout);
		// An already watched stock loses the add entry; unlike setupDefaultPopup this popup has no
		// remove entry.
		if (inWatchList)
		{
			addstockBtn.setVisibility(View.GONE);
		}
		// The same flag makes the chart entries open StockDetails instead of TimeImageActivity.
		if(fullPopup){//全屏隐藏买卖
			buyBtn.setVisibility(View.GONE);
			sellBtn.setVisibility(View.GONE);
		}
		
		buyBtn.setOnClickListener(new BuyClick());
		sellBtn.setOnClickListener(new SellClick());
		addstockBtn.setOnClickListener(new AddFavoriteClick());
		// Index 1 is passed for the fenshi entry and 2 for k_line, forwarded as the currentIndex
		// extra.
		timeBtn.setOnClickListener(new ChartViewClick(1,fullPopup));
		klineBtn.setOnClickListener(new ChartViewClick(2,fullPopup));
		
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED gives the natural height before the window is shown.
		popwindowLayout.measure(width, height);
		anchorView.measure(width, height);
		popupHeight = popwindowLayout.getMeasuredHeight();

		int [] location = new int[2];
		// Screen y of the anchor at construction time; showPopup reads this stored value, not a
		// fresh one.
		anchorView.getLocationOnScreen(location);
		screenY = location[1];
	}
	private void setupDefaultPopup()
	{
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.popwindowlist, null);
		popupWindow = new PopupWindow(layout, anchorView.getWidth() * 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopup();
				return false;
			}
		});
		
		TextView addstockBtn = (TextView)layout.findViewById(R.id.add_zixuan);
		TextView buyBtn = (TextView)layout.findViewById(R.id.sell_in);
		TextView sellBtn = (TextView)layout.findViewById(R.id.sell_out);
		TextView sortBtn = (TextView)layout.findViewById(R.id.fenshi);
		TextView k_lineBtn = (TextView)layout.findViewById(R.id.k_line);
		arrowUp = (ImageView)layout.findViewById(R.id.pop_arrow_up);
		arrowDown = (ImageView)layout.findViewById(R.id.pop_arrow_down);
		
		LinearLayout popwindowLayout = (LinearLayout)layout.findViewById(R.id.popwindowLayout);
		// Only this variant pins both arrows to the left with a 5 px margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		params.gravity = android.view.Gravity.LEFT;
		params.setMargins(5, 0, 0, 0);
		arrowUp.setLayoutParams(params);
		arrowDown.setLayoutParams(params);
		// Here the first entry switches between remove and add by inWatchList instead of being
		// hidden.
		if (inWatchList)
		{
			addstockBtn.setText("删除自选股");
			addstockBtn.setOnClickListener(new RemoveFavoriteClick());
		}
		else
		{
			addstockBtn.setText("加入自选股");
			addstockBtn.setOnClickListener(new AddFavoriteClick());
		}
		// Chart entries are hidden, so this popup offers only the watchlist, buy and sell actions.
		sortBtn.setVisibility(View.GONE);
		k_lineBtn.setVisibility(View.GONE);
		buyBtn.setOnClickListener(new BuyClick());
		sellBtn.setOnClickListener(new SellClick());
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popwindowLayout.measure(width, height);
		anchorView.measure(width, height);
		popupHeight = popwindowLayout.getMeasuredHeight();

		int [] location = new int[2];
		anchorView.getLocationOnScreen(location); 
		screenY = location[1];
	}
	
	/*
	 * 股票详情 全屏时隐藏买卖操作按钮
	 */
	private void setupFlaggedPopup(boolean hideBuySell){
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
		LinearLayout layout = (LinearLayout)layoutInflater.inflate(R.layout.popwindowlist, null);
		// Same layout and wiring as setupFullPopup except the width, anchor width times two plus
		// 20.
		popupWindow = new PopupWindow(layout, anchorView.getWidth() * 2 + 20, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		layout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissPopup();
				return false;
			}
		});
		
		TextView addstockBtn = (TextView)layout.findViewById(R.id.add_zixuan);
		TextView buyBtn = (TextView)layout.findViewById(R.id.sell_in);
		TextView sellBtn = (TextView)layout.findViewById(R.id.sell_out);
		TextView timeBtn = (TextView)layout.findViewById(R.id.fenshi);
		TextView klineBtn = (TextView)layout.findViewById(R.id.k_line);
		LinearLayout popwindowLayout = (LinearLayout)layout.findViewById(R.id.popwindowLayout);
		
		arrowUp = (ImageView)layout.findViewById(R.id.pop_arrow_up);
		arrowDown = (ImageView)layout.findViewById(R.id.pop_arrow_down);
		
		if (inWatchList)
		{
			addstockBtn.setVisibility(View.GONE);
		}

		buyBtn.setOnClickListener(new BuyClick());
		sellBtn.setOnClickListener(new SellClick());
		addstockBtn.setOnClickListener(new AddFavoriteClick());
		timeBtn.setOnClickListener(new ChartViewClick(1,hideBuySell));
		klineBtn.setOnClickListener(new ChartViewClick(2,hideBuySell));
		// Buy and sell are hidden after their listeners are set, so hiding does not depend on
		// wiring order.
		if(hideBuySell){
			buyBtn.setVisibility(View.GONE);
			sellBtn.setVisibility(View.GONE);
		}
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		popwindowLayout.measure(width, height);
		anchorView.measure(width, height);
		popupHeight = popwindowLayout.getMeasuredHeight();

		int [] location = new int[2];
		anchorView.getLocationOnScreen(location); 
		screenY = location[1];
	}
	
	/*
	 * 移出自选股，发送请求
	 * */
	class RemoveFavoriteClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MyStock stock = new MyStock();
			// The stock is identified by app.sortIndex, not by stockCode.
			stock.setInnerCode(app.sortIndex);
			
			
			// removeWatchlist returns a result directly; on success the local database is updated
			// before the caller's handler gets what=1. The popup closes on both outcomes.
			boolean result = StockApi.removeWatchlist(app.userInfo.getTokenValue(), app.sortIndex);
			if (result)
			{
				app.stockDb.removeStock(app.sortIndex);
				Toast.makeText(context, "删除自选股成功", Toast.LENGTH_SHORT).show();
				//通知前一界面更新自选列表
				if (resultHandler != null)
				{
					Message msg = new Message();
					msg.what = 1;
					resultHandler.sendMessage(msg);
				}
			}
			else
			{
				Toast.makeText(context, "删除自选股失败", Toast.LENGTH_SHORT).show();
			}
			dismissPopup();
		}	
	}
	/*
	 * 添加自选股，发送请求
	 * */
	class AddFavoriteClick implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			MyStock stock = new MyStock();
			stock.setInnerCode(app.sortIndex);
			// On failure nothing is shown and the popup stays open; on success the MyStock is
			// saved locally, the handler gets what=0 and the popup closes.
			boolean result = StockApi.addWatchlist(app.userInfo.getTokenValue(), app.sortIndex);
			if (result)
			{
				app.stockDb.addStock(stock);
				CommonUtils.showToast(context, "添加自选股成功");
				//通知前一界面更新自选列表
				if (resultHandler != null)
				{
					Message msg = new Message();
					msg.what = 0;
					resultHandler.sendMessage(msg);
				}
				
				dismissPopup();
			}
		}
	}
	
	/*
	 * 买入，发送请求
	 * */
	class BuyClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// A user id of 0 is treated as not logged in: the trade helper is initialized with
			// this stock and callback and the login screen opens with aimIndex 4, leaving the
			// popup open.
			if (app.userInfo.getUserId() == 0)
			{   
				loginHelper = TradeQueryHelper.getInstance();
				loginHelper.init(app, stockCode, context, callbackListener);
				openLoginActivity(4);
			}
			else
			{
				sendBuyRequest();
				dismissPopup();
			}
		}
	}
	
	private void sendBuyRequest(){
		//前台用户且已有资金账号时先发送资金账号
		if(app.userInfo.getUsertype().equals("frontuser") && app.trade != null && app.trade.FundAccount != null){
			NotifyHandler.sendTestPacket();
			String notifyStr = "key=3802"
				+ "\r\nJYAccount=" + app.trade.FundAccount 
				+ "\r\nMobileCode="	+ app.userInfo.getMobile()
				+ "\r\n";
			NotifyHandler.handleNotify(notifyStr,callbackListener, (Activity) context);
		}	
		//发送买入请求
		String notifyStr = "key=3814"
			+ "\r\nFundAccountState=" + getFundAccountState()
			+ "\r\nStockCode="	+ stockCode
			+ "\r\nMobileCode="	+ app.userInfo.getMobile()
			+ "\r\n";
		// The context is cast to Activity here, so buying only works when the popup was built with
		// an Activity context.
		NotifyHandler.handleNotify(notifyStr, callbackListener, (Activity) context);
	}
	/*
	 * 卖出，发送请求
	 * */
	class SellClick implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			// Same flow as BuyClick, with aimIndex 5 and the sell message.
			if (app.userInfo.getUserId() == 0)
			{
				loginHelper = TradeQueryHelper.getInstance();
				loginHelper.init(app, stockCode, context, callbackListener);
				openLoginActivity(5);
			}
			else
			{
				sendSellRequest();
				dismissPopup();
			}
			
		}
	}
	
	private void sendSellRequest(){
		//前台用户且已有资金账号时先发送资金账号
		if(app.userInfo.getUsertype().equals("frontuser") && app.trade != null && app.trade.FundAccount != null){
			NotifyHandler.sendTestPacket();
			String getFundStr = "key=3802"
				+ "\r\nJYAccount=" + app.trade.FundAccount 
				+ "\r\nMobileCode="	+ app.userInfo.getMobile()
				+ "\r\n";
			NotifyHandler.handleNotify(getFundStr, callbackListener, (Activity) context);
		}	
		//发送卖出请求
		String notifyStr = "key=3815"
			+ "\r\nFundAccountState=" + getFundAccountState()
			+ "\r\nStockCode="	+ stockCode
			+ "\r\nMobileCode="	+ app.userInfo.getMobile()
			+ "\r\n";
		NotifyHandler.handleNotify(notifyStr, callbackListener, (Activity) context);
	}
	
	
	/*
	 * 处理交易模块的通知
	 */
	@Override
	public void onNotify(String notify, int type, Activity activity)
	{
		// Lines are split on CRLF and then on '='; only the text before the first '=' and the text
		// up to the next '=' are kept, so 'UserName=a=b' stores 'a'.
		String[] notifyStrs = notify.split("\r\n");
		String key ="";
		
		//解析通知, 将通知存入map
		Map<String,String> notifyMap = new HashMap<String,String>();
		for (int i = 0; i < notifyStrs.length; i++)
		{
			String[] keyValue = notifyStrs[i].split("=");
			notifyMap.put(keyValue[0],keyValue[1]);
			// Any line whose text contains 'key' anywhere sets the key, and a later such line
			// overrides an earlier one.
			if(notifyStrs[i].contains("key")){
				key = keyValue[1];
			}
		}
		//拉起股东客户绑定的提示
		if(key.equals("3801")){
			//绑定交易用户信息
			app.trade = new Trade();
			// A new Trade replaces any earlier one; fields absent from the notification become
			// null through HashMap.get.
			app.trade.FundAccount = notifyMap.get("FundAccount");
			app.trade.KHBranch = notifyMap.get("KHBranch");
			app.trade.UserCode = notifyMap.get("UserCode");
			app.trade.UserName = notifyMap.get("UserName");
			//前台用户提示关联
			if(app.userInfo.getUsertype().equals("frontuser")){
				// The dialog is posted through mainHandler, bound to the looper of the thread that
				// built this object, so it is created there rather than on whatever thread calls
				// onNotify.
				mainHandler.post(new Runnable() {
					
					@Override
					public void run() {
						//显示提示
						showLinkAccountDialog();
					}
				});
			}
		//股东账号开户		
		}else if(key.equals("3816")){
			// Keys other than 3801 and 3816 are ignored.
			openAccountOpening();
		}
		
	}
	
	/*
	 * 提示关联交易账号
	 */
	private void showLinkAccountDialog() {
		
		if(bindDialog == null){
			bindDialog = new AlertDialog.Builder(context);
			bindDialog.setTitle("关联提示");
			// Not cancelable, so the user must choose one of the two buttons.
			bindDialog.setCancelable(false);
			bindDialog.setMessage("您的资金账号还没有与融易汇账号关联，要关联吗");
			bindDialog.setPositiveButton("关联", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// The dialog is cancelled first, then binding runs in BindAccountTask.
					new BindAccountTask().execute();
				}
			});
			bindDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			// bindDialog is cleared right after show, so the null check passes every time and each
			// call shows a new dialog.
			bindDialog.show();
			bindDialog = null;
		}	
	}
	/**
	 * 后台关联交易账户
	 */
	class BindAccountTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

		}
		@Override
		protected Void doInBackground(Void... params)
		{
			// bindAccount only starts the request; the result comes later through tradeCallback,
			// so onPostExecute carries nothing.
			bindAccount(params);
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			onBindResult(result);
		}
		
		protected void onBindResult(Void result){
			super.onPostExecute(result);
		}
		protected Void bindAccount(Void... params){
			// Reads app.trade, which onNotify fills from a key 3801 notification before this
			// dialog is offered.
			tradeService.bindTrade(
					app.trade.KHBranch, app.trade.UserCode, 
					app.trade.UserName, app.trade.FundAccount, 
					app.userInfo.getTokenValue(), tradeCallback);
			return null;
		}
	}
	/**
	 * Field initializers run before any constructor body, so these objects exist during setup; new
	 * Handler() binds to the constructing thread's looper, so this class must be built on a looper
	 * thread such as the main thread.
	 */
	ServerApi tradeService = ServerApi.getInstance();
	Handler mainHandler = new Handler();
	private ResultListener tradeCallback = new ResultListener() {
		
		@Override
		public void resultListener(byte cmd, Object event) {
			// The byte cmd becomes message.what, moving the result onto callbackHandler's thread.
			Message message = new Message();
			message.what = cmd;
			message.obj = event;
			callbackHandler.sendMessage(message);
		}
	};
	
	Handler callbackHandler = new Handler(){
		public void handleMessage(Message message){
			super.handleMessage(message);
			// 0 means bound: the returned token replaces the stored one and the user becomes a
			// tradeuser. 1 means failure, shown as a dialog when an error object exists, otherwise
			// a toast. 112 repeats the bind request. Other codes are ignored.
			switch(message.what){
			//关联成功
			case 0:
				if(message.obj != null){
					CommonUtils.showToast(context, "绑定账号成功");
					String jwtToken = (String)message.obj;
					app.userInfo.setTokenValue(jwtToken);
					app.userInfo.setUsertype("tradeuser");
					//保存用户登录情况
					saveLoginInfo();
					// Only the second constructor leaves isStandalone false, and this cast needs
					// its context to be an ExclusiveActivity.
					if(!isStandalone)((ExclusiveActivity)context).refreshLoginState();
				}
				break;
			//关联失败
			case 1:
				Object error = message.obj;
				if(error != null && context !=null){
					new MessageDialog(context, error.toString());
				}
				else{
					CommonUtils.showToast(context, "绑定失败");
				}
			break;
			//重新请求关联
			case 112:
				// Sends the same request with the current trade fields and token; each 112 reply
				// triggers one more identical request.
				tradeService.bindTrade(
						app.trade.KHBranch,app.trade.UserCode,app.trade.UserName,
						app.trade.FundAccount,app.userInfo.getTokenValue(),tradeCallback);
				break;
		}
	}
	};
	/*
	 * 打开登陆窗口
	 * */
	private void openLoginActivity(int intentTag)
	{
		Intent intent = new Intent();
		// LoginActivity receives needSave and aimIndex; buy passes 4 and sell passes 5.
		intent.putExtra("needSave", true);
		intent.putExtra("aimIndex", intentTag);
		intent.setClass(context, LoginActivity.class);
		context.startActivity(intent);
	}
	/*
	 * 资金账户状态：交易用户为0，其他为1
	 * */
	private String getFundAccountState(){
		return app.userInfo.getUsertype().equals("tradeuser")?"0":"1";
	}
	
	class ChartViewClick implements View.OnClickListener
	{
		int currentIndex ;
		boolean openDetail = false;
		public ChartViewClick(int index,boolean isOpenDetail)
		{
			this.currentIndex = index;
			openDetail = isOpenDetail;
		}
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			if(openDetail){
				Intent intentStockDetail = new Intent();
				intentStockDetail.setClass(context, StockDetails.class);
				intentStockDetail.putExtra("currentIndex", currentIndex);
				context.startActivity(intentStockDetail);
			}else{
				intent.setClass(context, TimeImageActivity.class);
				intent.putExtra("currentIndex", currentIndex);
				context.startActivity(intent);
				dismissPopup();
			}	
			
		}
	}
	/*
	 * 打开开户窗口
	 * */
	private void openAccountOpening()
	{
		// The device id helper is created on first use and reused afterwards.
		if(deviceHelper == null){
			deviceHelper = new DeviceIdHelper(context);
		}
		Intent intent = new Intent();
		intent.putExtra("title", "示例证券开户");
		StringBuilder urlBuilder = new StringBuilder("https://reg.broker.example/open/android/m_introduce.aspx?");
		// The query carries the session token, the app version name and the device id.
		urlBuilder.append("ryhclienttoken=").append( app.userInfo.getTokenValue());
		urlBuilder.append("&version=").append(CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
		urlBuilder.append("&ryhclientmacid=").append(deviceHelper.getDeviceId());
		intent.putExtra("url",urlBuilder.toString());
		intent.setClass(context, KaihuWebViewActivity.class);
		context.startActivity(intent);
	}
	/*
	 * 保存用户登录情况
	 * */
	private void saveLoginInfo()
	{
		// Saved under 'UserInfo' with keys token, usertype and userId; commit writes
		// synchronously.
		SharedPreferences sharedPreferences = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("token", app.userInfo.getTokenValue());
			editor.putString("usertype", app.userInfo.getUsertype());
			editor.putLong("userId", app.userInfo.getUserId());
			editor.commit();
		}
		// Exceptions from SessionManager are ignored, so they cannot interrupt the bind-success
		// handling.
		try {
			SessionManager.getInstance().setToken(app.userInfo.getTokenValue());
		} catch (Exception e) {}
	}
	public void dismissPopup()
	{
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
		}
 	}
	/*
	 * 显示弹出框
	 * */
	public void showPopup()
	{
		int [] location = new int[2];
		// Placement uses window coordinates read now, while the above-or-below choice uses screenY
		// captured at setup.
		anchorView.getLocationInWindow(location); 
		
		//上方空间不足时显示在控件下方，否则显示在控件上方
		if(screenY < popupHeight)
		{
			// Example: an anchor at screen y 150 with popupHeight 300 gives 150 < 300, so the
			// popup opens below, starting 20 px above the anchor's bottom, and the down arrow is
			// hidden; at y 600 it opens above, overlapping the anchor by 20 px, and the up arrow
			// is hidden.
			popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] + anchorView.getHeight() - 20);
			arrowDown.setVisibility(View.GONE);
		}
		else
		{
			popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] - popupHeight + 20);
			arrowUp.setVisibility(View.GONE);
		}
 	}
	
}
