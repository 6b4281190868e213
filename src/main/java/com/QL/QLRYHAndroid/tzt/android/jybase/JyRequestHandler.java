/*
 * Builds paged trade query requests, sends them over the shared trade connection, and turns the
 * grid answer into a title list and row lists for display. A caller or subclass first fills the
 * request with prepareRequest or prepareTimedRequest. Then reload, nextPage or prevPage set
 * pageOffset and call sendCurrentRequest, which builds requestData and sends it through refresh
 * and sendRequest. The connector calls back onData, which accepts only answers tagged with this
 * object's hashCode. It shows errors or answers to other actions as dialogs; otherwise it parses
 * rows and either refreshes the list activity or opens the trade screen. Dialog results go through
 * dispatchReverseAction to protected hooks that subclasses override.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.Activity;
import android.content.Intent;
import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

import java.util.LinkedList;

public class JyRequestHandler implements DataCallback {
	public final int stateNone = 0;
	public final int stateOpen = 1;
	public final int stateConnecting = 2;
	public final int stateReceiving = 3;
	public final int stateDone = 4;
	public final int stateCancel = 5;
	public final int stateRetry = 6;
	public final int stateClosed = 7;
	/**每页行数*/
	public final int pageSize = 20;
	public final int modeSingle = 0;
	public final int modeMulti = 1;
	public final int timeoutMs = 200;
	
	public final String yesText = "是";
	public final String noText = "否";
	
	/**需要转换为是/否显示的列序号*/
	public int drawIndex = -1;
	
	/**当前应在哪个Activity上显示提示信息*/
	public Activity activity = null;
	/**交易功能ID*/
	public int funcNo = 0;
	/**请求ID*/
	public int requestId = 0;
	
	/**
	 * Static, so shared by every handler; onData sets it after showing a message built from an
	 * answer to a different action.
	 */
	static boolean messageShown = false;
	
	public String requestName;
	public String requestParam = "";
	/**普通查询*/
	final static int rtSingleQuery = 0;
	/**带日期的查询请求类型*/
	final static int rtTimeQuery = 1;
	
	/**
	 * Chooses the builder in sendCurrentRequest: rtTimeQuery uses the date-range builder, anything
	 * else the plain paged builder; only the prepare methods change it.
	 */
	int requestKind = 0;

	/**白屏标志*/
	public int whiteFlag = 0;

	/**无交易 Activity的提示输出Activity*/
	public Activity fallbackActivity = null;

	public String tag = "";
	
	/**交易连接的连接器*/
	public Session connector = AppConfig.tradeConnection;
	
	/**完整的请求报文内容*/
	public String requestData = "";

	/**
	 * Reused for every answer: onData copies the incoming data into it before any checks.
	 */
	ResponseData mAnswer = new ResponseData();

	/**
	 * Static: sendCurrentRequest sets it to -1 and a parse that reaches the grid rows sets it to
	 * 0.
	 */
	public static int resultState = -1;
	
	/**当前最大的数据行数*/
	int maxCount = 0;

	/**当前返回的数据的起始偏移，默认0起*/
	int pageOffset = 0;
	/**要向服务端提交的数据*/
	PagedQuery request;
	
	public int pageFlag = 0;
	
	/**当前过滤使用的列序号*/
	public int filterColumn = -1;
	
	public int currentPage = 0;
	
	public int checkColumn = -1;
	
	/**应答中的DrawFirstCol值*/
	public int firstCol = 0;
	
	public int sortColumn = -1;

	public LinkedList<String> titleList = new LinkedList<String>();
	public LinkedList<String[]> rowList = new LinkedList<String[]>();
	/**
	 * 作用说明：刷新
	 */
	public void refresh() {
			// Calls onRefreshed(true) before sending; passing null keeps the requestData built
			// last, so if none has been built sendRequest returns false and nothing is sent.
			onRefreshed(true);
			sendRequest(null);
	}
	/**
	 * 作用说明：设置查询请求时的时间戳
	 * @param btime
	 * @param etime
	 */
	public void setTimeStamps(long btime, long etime) {
		// The constructor always creates request, so the null check matters only if a subclass
		// clears it.
		if(request != null) {
			request.beginDate = btime;
			request.endDate = etime;
		}
	}
	
	/**
	 * 作用说明：设置查询请求的command字段
	 * @param command
	 */
	public void setCommand(String command) {
		// A null command leaves the previous actionCode in place.
		if(request != null && command != null)
			request.actionCode = new String(command);
	}
	
	/**
	 * 作用说明：由子类设置请求包中的数据区域内容
	 * @param command 命令
	 */
	public void prepareRequest(String command) {
		// The iphoneKey set here is what onData later matches with checkIphoneKey(hashCode()), so
		// answers for other handlers are ignored.
		if(request != null) {
			//重设页面标识为本页
			request.iphoneKey = this.hashCode();
			
			//添加主的内容部分
			setCommand(command);
			requestKind = rtSingleQuery;
		}
	}
	/**
	 * 作用说明：由子类设置请求包中的数据区域内容
	 * @param command 命令
	 * @param btime 开始日期时间戳
	 * @param etime 结束日期时间戳
	 */
	public void prepareTimedRequest(String command, long btime, long etime) {
		if(request != null) {
			//重设页面标识为本页
			request.iphoneKey = this.hashCode();
			
			//添加主的内容部分
			setCommand(command);
			
			//设置时间戳
			setTimeStamps(btime, etime);
			
			requestKind = rtTimeQuery;
		}
	}

	/**
	 * 作用说明：发送交易请求
	 */
	void sendCurrentRequest(int kind) {
		if(request == null)
			return;
		// Nothing is sent until a prepare method has set a positive iphoneKey and a non-empty
		// actionCode.
		if(request.iphoneKey <= 0 || request.actionCode == null || request.actionCode.length() < 1)
			return;
		
		
		// Order codes ask for 200 rows from pageOffset and leave yxmmlb and stockCode unchanged;
		// other codes ask for pageSize rows and also carry requestName and requestParam.
		if(com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isOrderCode(funcNo)) {
			request.startPos = pageOffset;
			request.volume = 200;
		    request.maxCount = 200;
			
		} else {
			request.startPos = pageOffset;
			request.volume = pageSize;
		    request.maxCount = pageSize;
			
			request.yxmmlb = this.requestName;
			request.stockCode = this.requestParam;
		}
		// Cleared before the build so the state reflects only the new request; parseRows sets
		// resultState back to 0 once the answer's rows are read.
		resultState = -1;
		requestData = "";
		if(requestKind == rtTimeQuery) {
			requestData = TradeRequestBuilder.buildPagedQueryByDate(request, null, 0);
		} else
			requestData = TradeRequestBuilder.buildPagedQuery(request, null, 0);
		
		// Hook that runs after requestData is built and before refresh sends it.
		onRequestReady();
		refresh();
	}
	
	void onRequestReady(){
	}

	
	/**
	 * 作用说明：主界面的内容刷新请求
	 * @param activity 上下文
	 */
	public void reload(Activity activity) {
		// Starting at offset 0 also makes parseRows treat the first grid line as titles.
		pageOffset = 0;
		maxCount  = 0;
		this.activity = activity;
		
		sendCurrentRequest(requestKind);
	}
	/**
	 * 作用说明：刷新下一页显示的内容
	 * @param activity 上下文
	 */
	public void nextPage(Activity activity) {
		this.activity = activity;
		// canPage returns true when paging is not possible. Example: pageOffset 20, pageSize 20
		// and maxCount 40 gives 40 >= 40, so the last-page message is shown and nothing is sent.
		if(canPage(1)) {
			showMessage("最后一页！", ActionType.TActionNone, this.activity);
		} else {
			this.activity = activity;
			pageOffset += pageSize;
			
			sendCurrentRequest(requestKind);
		}
	}

	/**
	 * 作用说明：刷新上一页显示的内容
	 * @param activity 上下文
	 */
	public void prevPage(Activity activity) {
		this.activity = activity;
		// With pageOffset 20, 20 > 1 allows paging and the offset drops to 0; with offset 0 or 1
		// only the first-page message is shown.
		if(canPage(0)) {
			showMessage("第一页！", ActionType.TActionNone, this.activity);
		} else {
			this.activity = activity;
			pageOffset -= pageSize;
			// Keeps the offset from going negative, for example from 10 to -10.
			if(pageOffset<0)
				pageOffset = 0;
			
			sendCurrentRequest(requestKind);
		}
	}

	/**
	 * 作用说明：解析内容
	 */
	void onRowsParsed(){
		
	}
	
	void onRefreshed(boolean isSuc) {
		
	}
	
	/**
	 * 作用说明：解析应答报文
	 * @param answer 应答报文
	 */
	void parseRows(ResponseData answer) {
		// Each grid line is split on "|". checkRow returns 0 to skip a line, 1 to keep it, or -1
		// to stop parsing.
		String countText;
		String[] dataList;
		String rowItem;
		int count, state, rowsLen;
		String[] 	tempList=null;
		String colData;
		String[] tempDrawList;

		if (answer == null)
			return;
		
		// Rows are replaced on every answer, but titles only on the first page, because later
		// pages carry no title line.
		rowList.clear();
		
		//第一页时 需要清空原来的titleList 
		if(pageOffset == 0){
			this.titleList.clear();
		}
		
		//read count
		countText = answer.get("MaxCount");  
		
		
		if(countText!=null && countText.length()>0)
		{
			// An unparsable count becomes -1, and canPage(1) then always reports the last page.
			maxCount = AppConfig.parseIntOrDefault(countText, -1);
		}
		
		//process rows
		count = answer.gridCount();
		
		// These early returns leave resultState at -1 and skip onRowsParsed and onRefreshed.
		if(count < 1)
			return;
		
		dataList = answer.getGrid(0);
		if(dataList == null || dataList.length < 1)
			return;
		
		rowsLen = dataList.length;
		for(int i = 0; i < rowsLen; i++) {
			rowItem = dataList[i];
			if(rowItem == null || rowItem.length() < 1)
				continue;
			
			tempDrawList = AppConfig.split(rowItem, "|");
			state = checkRow(tempDrawList, i);
			
			//当前行是非法数据或无法处理，则停止处理
			if(state < 0) {
				break;
			}else if(state == 0)
				continue;
			
			
			for(int j = 0; j < tempDrawList.length; j++) {
				colData = tempDrawList[j];
				
				// Empty cells become a single space so column positions stay aligned with the
				// titles.
				if(colData == null || colData.length() < 1)
					colData = " ";
				
				if(i == 0 && (pageOffset == 0)) {
					this.titleList.add(colData);
				}else {
					// The row array is sized to this line's cell count on its first data cell and
					// set to null after it is added, so each row gets its own array.
					if(tempList == null)
						tempList = new String[tempDrawList.length];
					tempList[j] = String.valueOf(colData);
				}
			}
			
			//将标题行跳过不计入数据区
			if(i == 0 && (pageOffset == 0))
				continue;
			
			//add to the draw list
			rowList.add(tempList);
			
			//release the array
			tempList = null;
		}
		
		resultState = 0;
		
		// DrawFirstCol is read only with the first page and kept for later pages.
		if(pageOffset == 0)
			firstCol = answer.getInt("DrawFirstCol", 0);
		
		this.onRowsParsed();
		
		//calls the proc
		this.onRefreshed(true);
	}
	
	/**
	 * 作用说明：解析输出行
	 * @param answer 应答报文
	 */
	void parseDrawRows(ResponseData answer) {
		// Works like parseRows, except the column named by the answer's DrawIndex is shown as yes
		// or no text. If the answer has no MaxCount, maxCount keeps its previous value.
		String[] dataList;
		String rowItem;
		int count, state, rowsLen;
		String[] tempList=null;
		String colData;
		String[] tempDrawList;
		
		
		if(answer == null)
			return;
		
		this.rowList.clear();
		
		//第一页时 需要清空原来的titleList 
		if(pageOffset == 0){
			this.titleList.clear();
		}

		drawIndex = answer.getInt("DrawIndex", -1);
		maxCount = answer.getInt("MaxCount", this.maxCount);
		
		
		//process rows
		count = answer.gridCount();

		if(count < 1)
			return;
		
		dataList = answer.getGrid(0);
		if(dataList == null || dataList.length < 1)
			return;
		
		rowsLen = dataList.length;
		for(int i = 0; i < rowsLen; i++) {
			rowItem = dataList[i];
			if(rowItem == null || rowItem.length() < 1)
				continue;
			
			tempDrawList = AppConfig.split(rowItem, "|");
			state = checkRow(tempDrawList, i);
			
			//当前行是非法数据或无法处理，则停止处理
			if(state < 0) {
				break;
			}else if(state == 0)
				continue;
			
			
			for(int j = 0; j < tempDrawList.length; j++) {
				colData = tempDrawList[j];
				
				if(colData == null || colData.length() < 1)
						colData = " ";
				
				if(i == 0 && (pageOffset == 0)) {
					this.titleList.add(colData);
				}else if(j == drawIndex){
					if(tempList == null)
						tempList = new String[tempDrawList.length];
					// A blank cell, already replaced by " ", is kept as is. Otherwise the cell is
					// parsed with -1 as default: "3" gives yesText, while "0" or non-numeric text
					// gives noText.
					if(colData.length() > 0 && colData.compareTo(" ") != 0){
						//数值大于0显示为"是"，否则为"否"
						if(AppConfig.parseIntOrDefault(colData, -1) >0 ){
							tempList[j] = yesText;
						}else{
							tempList[j] = noText;
						}
						
					}
					else
						tempList[j] = colData;
				}else {
					if(tempList == null)
						tempList = new String[tempDrawList.length];
					tempList[j] = String.valueOf(colData);
				}
			}
			
			//将标题行跳过不计入数据区
			if(i == 0 && (pageOffset == 0))
				continue;
			
			//add to the draw list
			rowList.add(tempList);
			
			//release the array
			tempList = null;
		}
		
		resultState = 0;
		
		if(pageOffset == 0)
			firstCol = answer.getInt("DrawFirstCol", 0);
		
		this.onRowsParsed();
		
		//calls the proc
		this.onRefreshed(true);
	}
	
	
	/**
	 * 功能说明：处理应答报文
	 * @param answer 应答报文内容
	 */
	void onResponseParsed(ResponseData answer) {
		
	}
	
	/**
	 * 功能说明：读取应答包之后进行的操作
	 * @param answer 应答包的内容
	 */
	void onPacketRead(ResponseData answer) {
	}
	
	/**
	 * 作用说明：显示页面提示信息
	 * @param str 消息字符串
	 * @param reqType 反手操作函数
	 */
	public void showMessage(String str, ActionType reqType, Activity currentActivity) {
		// Blank messages are dropped. One button is used when there is no activity or no follow-up
		// action, otherwise two.
		if(str == null || str.trim().length() < 1)
			return;
		
		int btns = 2;
		
		if(currentActivity == null || reqType == ActionType.TActionNone)
			btns = 1;
		
		ActivityLauncher.showActionDialog(currentActivity, str, btns, reqType);
	}
	
	/**
	 * 功能说明：提示框选择之后进行的操作
	 */
	public void onDialogResult(Activity currentActivity, ActionType reqType, int result) {
		if(currentActivity != null)
			activity = currentActivity;
		
		// Only result -1 runs the reverse action; any other result just records the activity.
		if(result == -1) {
			//反手操作
			dispatchReverseAction(this.activity, reqType);
		}
		
	}
	
	
	
	/**
	 * 功能说明：正向操作选择
	 */
	public void dispatchAction(Activity currentActivity, ActionType reqType) {
		if(currentActivity != null)
			activity = currentActivity;
		
		// Unlisted action types do nothing; each listed type calls one of the protected hooks
		// below.
		switch(reqType) {
			case TActionBUYSALE:
				buySale();
				break;
			case TActionWITHDRAW:
				withdraw();
				break;
			case TActionJJRGFUND:
				fundSubscribe();
				break;
			case TActionJJREDEEMFUND:
				fundRedeem();
				break;
			case TActionJJAPPLYFUND:
				fundApply();
				break;
			case TActionJJFHTypeChange:
				fhTypeChange();
				break;
			case TActionJJINZHUCEACCOUNTEx:
				openAccount();
				break;
			case TACtionQLZJGJ:
				qlzjgj();
				break;
			case TActionJJSANBANBuy:
				sanbanBuy();
				break;
			case TActionJJSANBANSell:
				sanbanSell();
				break;
			default:
				break;
		}
	}
	/**
	 * 功能说明： 反向操作选择
	 */
	public void dispatchReverseAction(Activity currentActivity, ActionType reqType) {
		if(currentActivity != null)
			activity = currentActivity;
		
		// For the two sanban types, the reverse dispatch calls the same buy and sell hooks as
		// dispatchAction.
		switch (reqType) {
			case TActionBUYSALE:
				undoBuySale();
				break;
			case TActionWITHDRAW:
				undoWithdraw();
				break;
			case TActionJJRGFUND:
				undoFundSubscribe();
				break;
			case TActionJJREDEEMFUND:
				undoFundRedeem();
				break;
			case TActionJJAPPLYFUND:
				undoFundApply();
				break;
			case TActionJJFHTypeChange:
				undoFhTypeChange();
				break;
			case TActionJJINZHUCEACCOUNTEx:
				undoOpenAccount();
				break;
			case TACtionQLZJGJ:
				undoQlzjgj();
				break;
			case TActionJJSANBANBuy:
				sanbanBuy();
				break;
			case TActionJJSANBANSell:
				sanbanSell();
				break;
			default:
				break;
		}
	}
	
	/**
	 * mode: 1 for next , 0 for prev
	 * @return 是否不能翻页
	 */
	boolean canPage(int mode) {
		// Returns true when the move is not possible. Next is blocked once pageOffset + pageSize
		// >= maxCount; previous is allowed only when pageOffset > 1.
		boolean canNot = true;
		
		if(mode > 0) {
			if(pageOffset+pageSize >= maxCount)
				canNot = true;
			else
				canNot = false;
				
		}else {
			if(pageOffset > 1)
				canNot = false;
			else
				canNot = true;
		}
		
		return canNot;
	}
	
	boolean isNotFundCode(String value) {
		return !isFundCode(value);
	}
	
	
	/**
	 * 作用说明：判断是否为基金代码
	 * @param value 代码值
	 * @return 是否为基金代码
	 */
	static public boolean isFundCode(String value) {
		// The prefix list defaults to "94|" and is replaced by the tztZjFundCode string resource
		// when a top activity exists. The value's first two characters are looked up in that list:
		// "940001" gives true, "600000" gives false, a one-character value gives false, and an
		// empty list accepts any non-empty value.
		boolean result = true;
		String 	val = "94|";
		
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		if(context != null)
			val = context.getResources().getString(AppConfig.getStringId(context, "tztZjFundCode"));
		
		if(value == null || value.length() < 1){
			result = false;
		}else {
			if(val.length() < 1)
				result = true;
			else {
				if(value.length() < 2)
					result = false;
				else {
					if(val.indexOf(value.substring(0, 2)) < 0)
						result = false;
				}
			}
		}
		
		return result;
	}
	
	static public boolean isFundCompany(String value) {
		// Same prefix test as isFundCode, but with default list "94|99|" and the tztFundCompany
		// resource.
		boolean result = true;
		
		String val = "94|99|";
		
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		
		if(context != null)
			val = context.getResources().getString(AppConfig.getStringId(context, "tztFundCompany"));
		
		if(value == null || value.length() < 1){
			result = false;
		}else {
			if(val.length() < 1)
				result = true;
			else {
				if(value.length() < 2)
					result = false;
				else {
					if(val.indexOf(value.substring(0, 2)) < 0)
						result = false;
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * 作用说明：判断是否需要对此行进行处理
	 * @param rowData 行数据
	 * @param rowIndex 行位置
	 * @return 返回处理之后的结果
	 */
	int checkRow(String[] rowData, int rowIndex) {
		// The title line of the first page is always kept, and non-order codes keep every line.
		// For order codes, the cell at filterColumn must hold a fund code; a filterColumn outside
		// the row returns -1 and stops parsing, and a null row stays at 0.
		int result = 0;
		if((pageOffset == 0) && rowIndex <= 0)
			result = 1;
		else {
			if (!com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isOrderCode(funcNo)) {
				// 不需过滤
				result = 1;
				
			} else {
				//对根据结果过滤
				if(rowData != null) {
					if(filterColumn >= 0 && filterColumn < rowData.length) {
						String astr = rowData[filterColumn];
						
						if(astr == null || astr.length() < 1)
							result = 0;
						//判断基金代码
						else {
							if(isNotFundCode((astr)))
								result = 0;
							else
								result = 1;
						}
					}else
						result = -1;
				}
			}
		}
		return result;
	}
	
	/**
	 * 作用说明：重新开始查询
	 */
	public void restartQuery() {
		reload(this.activity);
	}
	
	/**
	 * 作用说明：显示交易页面的内容
	 */
	private void startTradeIntent() {
		// Opens the screen for funcNo with whiteFlag as the mbWhite extra, preferring
		// fallbackActivity over the top activity. Nothing opens if no intent is created or no
		// activity exists.
		Intent newIntent = ActivityLauncher.createIntent(funcNo, "");
		if (newIntent == null) {
			return;
		}
		
		newIntent.putExtra("mbWhite", whiteFlag);
		if (this.fallbackActivity != null) {
			this.fallbackActivity.startActivity(newIntent);
		} else {
			Activity topActivity = ActivityLauncher.getInstance().getTopActivity();
			if (topActivity != null)
				topActivity.startActivity(newIntent);
		}
	}

	/**
	 * Empty hooks that dispatchAction and dispatchReverseAction call; subclasses override the ones
	 * they support.
	 */
	protected void fundApply() {};
	protected void undoFundApply() {};
	protected void fundRedeem() {};
	protected void undoFundRedeem() {};
	protected void withdraw() {};
	protected void undoWithdraw() {};
	protected void fhTypeChange() {};
	protected void undoFhTypeChange() {};
	protected void openAccount() {};
	protected void undoOpenAccount() {};
	protected void qlzjgj() {};
	protected void undoQlzjgj() {};
	protected void fundSubscribe() {};
	protected void undoFundSubscribe() {};
	protected void buySale() {};
	protected void undoBuySale() {};

	//三板
	protected void sanbanBuy(){};
	protected void sanbanSell(){};

	public JyRequestHandler() {
		// Creating request here is what lets the prepare methods and setters work before any send.
		request = new PagedQuery();
	}
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onData(byte[] data, ResponseData incomingData,
			int responseTag) {
		int errorNo;
		boolean handled = false;
		String errorMsg = null, szTemp;
		LinkedList<String[]> rowDataList;
		int listLen;

		mAnswer.copyFrom(incomingData);
		
		// Empty answers, and answers whose key is not this object's hashCode, return false before
		// any dialog is closed.
		if (mAnswer.size() <= 0)
			return false;

		if(!mAnswer.checkIphoneKey(hashCode()))
			return false;
		
		if(activity != null)
			ActivityLauncher.closeProgress(activity);
		else
			ActivityLauncher.closeProgress(fallbackActivity);
		
		errorNo = mAnswer.getErrorNo();
		errorMsg = mAnswer.getErrorMessage();
		// Error answers return false even after a message is shown. When there is no top activity,
		// nothing is shown.
		if (errorNo < 0) { // 如果是错误信息返回
			if(ActivityLauncher.getInstance().getTopActivity() == null)
				return false;

			// Retry-class error codes post two messages in this fixed order before the error text
			// is handled.
			if (TradeRequestBuilder.isRetryErrorCode(errorNo)) {
				MessageDispatcher.postMessage(3802, 0, 0);
				MessageDispatcher.postMessage(3801, 0, 0);
			}
			
			if(errorMsg != null) {
				// With whiteFlag 1 the error goes to the callback as key=, errorno= and errormsg=
				// lines instead of a dialog; an empty message appears as the no-records text.
				if (whiteFlag == 1) {
					szTemp = "key=" + funcNo + "\r\n" + "errorno=-1\r\n"
					+ "errormsg=" + errorMsg + "\r\n";
					if (ActivityLauncher.callback != null)
						ActivityLauncher.callback.onNotify(szTemp, szTemp.length(), ActivityLauncher.getInstance().getTopActivity());
				} else {
					showMessage(errorMsg.equals("") ? "无记录返回" : errorMsg, ActionType.TActionNone,
							activity);
				}
			}
			handled = false;
		} else { // 有记录返回

			int status = 0;

			// An answer to another action goes to onPacketRead and is shown as text built from its
			// rows. Example: rows [A,B], [k1,v1], [k2,v2] give "A:k1;k2;B:v1;v2;".
			if (!mAnswer.checkAction(request.actionCode)) {
				// An answer to another action (a cancel, a collection's 195, ...) is shown as a
				// message; an expired session comes as an ErrorNo above.
				onPacketRead(mAnswer);
				status = 1;
			} else {
				onResponseParsed(mAnswer);
				parseRows(mAnswer);
			}

			if (status == 1) {
				if (mAnswer.gridCount() < 1)
					handled = false;
				else {
					rowDataList = mAnswer.getRows();
					
					if (rowDataList == null || rowDataList.size() < 1)
						handled = false;
					else {
						listLen = rowDataList.size();
						String[] firstRow = rowDataList.get(0);
						if (firstRow == null || firstRow.length < 2)
							handled = false;
						else {
							errorMsg = firstRow[0] + ":";
					
							String keys = "";
							String vals = "";
							
							for (int kk = 1; kk < listLen; kk++) {
								String[] frs = rowDataList.get(kk);
								if (null == frs || frs.length < 2)
									continue;
								keys += (frs[0] + ";");
								vals += (frs[1] + ";");
							}
							
							String msgInfo = errorMsg + keys + firstRow[1] + ":" + vals;
							if(msgInfo.length() != 0) {
								showMessage(msgInfo, ActionType.TActionNone, activity);
								messageShown = true;
							}
							handled = true;
						}
					}
				}
			} else if (rowList != null && rowList.size() > 0) {
				
				if (activity != null && activity instanceof tztActivityjyBase) {
					((tztActivityjyBase) activity).refreshList();
				} else {
					startTradeIntent();
				}
				handled = true;
			} else {
				// With no rows, the list is still refreshed so stale rows disappear, and then no
				// records is reported.
				if (activity instanceof tztActivityjyBase) // the last rows are gone (e.g. cancelled)
					((tztActivityjyBase) activity).refreshList();
				if (whiteFlag == 1) {
					szTemp = "key=" + funcNo + "\r\n" + "errorno=-1\r\n"
					+ "errormsg=" + "无记录返回！" + "\r\n";
					if (ActivityLauncher.callback != null)
						ActivityLauncher.callback.onNotify(szTemp, szTemp.length(), ActivityLauncher.getInstance().getTopActivity());
				} else {
					showMessage("无记录返回！", ActionType.TActionNone, activity);
				}
				handled = true;
			}
		}
		return handled;
	}
	
	
	/**
	 * 作用说明：发送请求
	 * @param rawJson 请求包体内容
	 * @return 是否发送成功
	 */
	public boolean sendRequest(String rawJson) {
		// A non-empty argument replaces requestData; null or empty resends the stored request.
		if (rawJson != null && rawJson.length() > 0) {
			requestData = rawJson;
		}
		
		if (requestData != null && requestData.length() > 0) {
			connector.setListener(this);
		} else {
			return false;
		}
		boolean reqSuc = connector.sendRequest(requestData);
		// The waiting status is shown only after the connector accepts the request, on activity or
		// else fallbackActivity.
		if(reqSuc) {
			if(activity != null) {
				ActivityLauncher.showStatus(activity, "正在请求数据,请稍候..", ActionType.TActionNone);
			} else {
				ActivityLauncher.showStatus(fallbackActivity, "正在请求数据,请稍候..", ActionType.TActionNone);
				
			}
		}
		return reqSuc;
	}
	
	@Override
	public void onResult(boolean isSuccess) {
		
	}
	
}
