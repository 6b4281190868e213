/*
 * Keeps one lazily built ChartController for each quote chart view, plus one current trading
 * request handler picked by function id. Each show method builds its chart page on first use and
 * reuses it after that. On every call it registers the page with AppConfig.session, records a
 * request code and displayType, and loads the stock; when its last argument is nonzero it also
 * issues a data request. getCurrentData returns the page that matches displayType, so it reflects
 * the last successful show call. createPage and createPageEx build a handler, stamp it with the
 * id, flag and activity, then either open it in its own activity or reload it in place. A report
 * table caught from the top activity lets callers step to the previous or next quote.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityQueryStock;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityReportTable;
import com.QL.QLRYHAndroid.tzt.android.app.tztActivityTztHqBase;
import com.QL.QLRYHAndroid.tzt.android.chart.ChartController;
import com.QL.QLRYHAndroid.tzt.android.chart.SecurityInfo;
import com.QL.QLRYHAndroid.tzt.android.chart.TradeTabs;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundTradeConfigPage;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundRedeemApplyPage;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundCompanyPage;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundWithdrawPage;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundAccountOpenPage;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundHoldingOperation;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundDetailQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundInfoQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.SignedRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundSubscribeOperation;
import com.QL.QLRYHAndroid.tzt.android.jybase.PagedQuoteRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.CapitalAccountCollect;
import com.QL.QLRYHAndroid.tzt.android.jybase.CapitalAccountQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.EntrustQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.EntrustWithdraw;
import com.QL.QLRYHAndroid.tzt.android.jybase.TradeConfigQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.RecentDayQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.SellDirectionQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.BuyDirectionQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.HoldQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundRecordQuery;
import com.QL.QLRYHAndroid.tzt.android.jybase.OrderModifyRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.StockQuoteRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.WithdrawRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.ConfigRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.ConditionRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.HoldingsRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.FundsRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.DealsRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.EntrustWithdrawRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.RiskRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.TransferRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.OrdersRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.HistoryRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.PositionRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.EntrustCancelRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.EntrustWithdrawRetryRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.BankRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.ContractRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.SettlementRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.DeliveryRequest;
import com.QL.QLRYHAndroid.tzt.android.jybase.JyRequestHandler;

public class DisplayController {
	 /**
	  * Stored and returned by setListener and getListener only; nothing else in this class reads
	  * it.
	  */
	 PagedQuoteRequest listener = null;

	 /**
	  * Each chart page stays null until its show method first runs, then is reused; a page's
	  * return value is true only on the call that built it.
	  */
	 ChartController trendPage = null;
	 ChartController klinePage = null;
	 ChartController detailPage = null;
	 ChartController newPricePage = null;
	 /**
	  * Set only when the top activity's class is exactly tztActivityReportTable, since
	  * getClass().equals ignores subclasses; getPrevPoint and getNextPoint navigate through it.
	  */
	 tztActivityReportTable reportTable = null;
	 ChartController historyTrendPage;
	 ChartController horKlinePage = null;
	 ChartController reportPage = null;

	
	/**
	 * Overwritten by every show method with its own fixed code; showReport uses the caller's code
	 * instead.
	 */
	public int requestCode = 0;
	/**
	 * Chooses which page getCurrentData returns; TDisNone, the starting value, maps to null.
	 */
	public DisplayType displayType = DisplayType.TDisNone;
	
	boolean loaded = false;
	
	/**
	 * Builds a region from the display's pixel width and height. If ActivityLauncher has no
	 * metrics, right and bottom keep the Region defaults; nMode is not read.
	 */
	public Region createScreenInfo(int nMode)
	{
		Region region = new Region();
		DisplayMetrics dmMetrics=ActivityLauncher.getDisplayMetrics();//获取宽和高
		if(dmMetrics != null){
			region.right = dmMetrics.widthPixels;
			region.bottom = dmMetrics.heightPixels;
		}
		return region;
}
	
	public int getRequestCode(){
		return this.requestCode;
	}
	
	JyRequestHandler currentPage;
	
	public JyRequestHandler getCurrentPage(){
		return this.currentPage;
	}
	
	public Object getCurrentData()
	{
		Object data = getPageFor(displayType);
		return data;
	}

	/**
	 * Gives the chart page for a display type, or null when that page has not been built yet or
	 * the type has no page here, such as TDisNone.
	 */
	public Object getPageFor(DisplayType type)
	{
		Object data = null;
		
		switch (type) {
		case TDisTrend:
			data = this.trendPage;
			break;
		case TDisKLine:
			data = this.klinePage;
			break;
		case TDisReport:
			data = this.reportPage;
			break;
		case TDisDetail:
			data = this.detailPage;
			break;
		case TDisNewPrice:
			data =  this.newPricePage;
			break;
		case TDisHistoryTrend:
			data =  this.historyTrendPage;
			break;
		case TDisHorKLine:
			data =  this.horKlinePage;
			break;
		default:
			break;
		}
		
		return data;
	}
	
	/**
	 * Holds the id from the last createPage or createPageEx call, after any remapping, so 4016 is
	 * stored as 4065.
	 */
	int functionId;
	
	public boolean showKLine(QueryResponse qote, int period)
	{
		// Starts true and becomes false when an existing page is reused, so callers can tell first
		// creation from a revisit.
		boolean page_created = true;
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		
		
		this.requestCode = 3402;
		
		if (klinePage == null){
			// The page is created and sized to the screen only once; later calls keep its earlier
			// region and request setup and only change the stock.
			klinePage = new ChartController(AppConfig.session);
			Region region = createScreenInfo(1);
			klinePage.requestWithType(region, 2676, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		// Registration runs on reuse as well as creation, so the session is pointed at this page
		// every time it is shown.
		AppConfig.session.addListener(klinePage);
		
		// A report table host is remembered for prev/next stepping, a stock query host clears it,
		// and any other activity leaves the last value in place.
		if (context != null && context.getClass().equals(tztActivityReportTable.class)) {
			this.reportTable =  (tztActivityReportTable) context;
		} 
		else if (context != null &&  context.getClass().equals(tztActivityQueryStock.class)) {
			this.reportTable =  null;
		}
		
		klinePage.setStock(qote);
		displayType = DisplayType.TDisKLine;
		// A zero period shows the page with the new stock but sends no fresh request.
		if(period != 0)
			klinePage.getMainChart().doReq(qote);
		
		return page_created;
	}
	
	//显示横屏Kline初始化
	public boolean showHorKLine(QueryResponse qote, int period)
	{
		boolean page_created = true;
		this.requestCode = 3447;
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		if (horKlinePage == null){
			horKlinePage = new ChartController(AppConfig.session);
			Region region = createScreenInfo(1);

			// chartType is set before requestWithType and only when the page is built; a reused
			// page keeps whatever chartType it has by then.
			horKlinePage.chartType = 10; 
			this.horKlinePage.requestWithType(region, 2676, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		AppConfig.session.addListener(this.horKlinePage);
		
		if (context != null && context.getClass().equals(tztActivityReportTable.class)) {
			this.reportTable =  (tztActivityReportTable) context;
		} 
		else if (context != null &&  context.getClass().equals(tztActivityQueryStock.class)) {
			this.reportTable =  null;
		}
		this.horKlinePage.setStock(qote);
		displayType = DisplayType.TDisHorKLine;
		if(period != 0)
			this.horKlinePage.getMainChart().doReq(qote);
			
		
		return page_created;
	}
	
	/**
	 * Returns false and changes nothing when si is null. Otherwise it stores the caller's
	 * requestCode, builds the report page once (the only case that returns true), and rebinds host
	 * on every call.
	 */
	public boolean showReport(SecurityInfo si, int requestCode, tztActivityTztHqBase host, int nLand)
	{
		boolean page_created = false;
		if (si != null)
		{
			this.requestCode = requestCode;
			// The returned activity is not used, so unlike the other show methods this one never
			// updates reportTable.
			ActivityLauncher.getInstance().getTopActivity();
			if (reportPage == null)
			{
				reportPage = new ChartController(AppConfig.session);
				Region region = createScreenInfo(1);
				reportPage.requestWithType(region, 2677, null, null, null, 0, 1);
				page_created = true;
			}
			reportPage.hostActivity = host;
			AppConfig.session.addListener(reportPage);
			displayType = DisplayType.TDisReport;
			(reportPage.getMainChart().getAdlPage()).applyConfig(si, 1);
			if(nLand != 0)
				reportPage.getMainChart().doReq((QueryResponse)null);
			return page_created;
		}
		return false;
	}
	
	public boolean showTrend(QueryResponse qote, int _more, int nLand)
	{
		
		this.requestCode = 3401;
		boolean page_created = true;
		// A zero _more becomes 2675, so a call with 0 behaves the same as one with 2675.
		if (_more == 0)
			_more = 2675;
		
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		
		if (this.trendPage == null){
			trendPage = new ChartController(AppConfig.session);
			Region region = createScreenInfo(1);
			trendPage.requestWithType(region, _more, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		AppConfig.session.addListener(this.trendPage);
		
		if (context != null && context.getClass().equals(tztActivityReportTable.class)) {
			this.reportTable =  (tztActivityReportTable) context;
		} 
		else if (context != null &&  context.getClass().equals(tztActivityQueryStock.class)) {
			this.reportTable =  null;
		}
		
		trendPage.setStock(qote);
		displayType = DisplayType.TDisTrend;
		TradeTabs itb = trendPage.getMainChart();
		// Only positive values are forwarded. For example, _more of 0 becomes 2675 and is sent
		// through onMessage, while a negative value is passed to requestWithType on first creation
		// but never sent as a message.
		if (_more > 0 && itb != null) {
			
			itb.onMessage(_more, qote);
		}
		if(nLand != 0)
			trendPage.getMainChart().doReq(qote);
			
		return page_created;
	}
	
	/**
	 * Unlike the other chart views, this one never looks at the top activity, so reportTable keeps
	 * its earlier value.
	 */
	public boolean showHistoryTrend(QueryResponse qote, int historyTrendDay, int nLand)
	{
		
		this.requestCode = 3438;
		boolean page_created = true;
		
		if (historyTrendPage == null){
			historyTrendPage = new ChartController(AppConfig.session);
			Region region = createScreenInfo(1);
			historyTrendPage.requestWithType(region, 2675, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		AppConfig.session.addListener(historyTrendPage);
		
		historyTrendPage.setStock(qote);
		{
			// The requested day is stored as the scroll position on every call, before any request
			// goes out.
			historyTrendPage.scrollPosition = historyTrendDay;
		}
		displayType = DisplayType.TDisHistoryTrend;
		// chartType 5 is set after creation and again on each call, so a reused page is always
		// reset to it.
		historyTrendPage.chartType = 5;
		if(nLand != 0)
			historyTrendPage.getMainChart().doReq(qote);
			
		
		return page_created;
	}
	
	public boolean showDetail(QueryResponse qote, int more, int nLand)
	{
		
		this.requestCode = 3419;
		boolean page_created = true;
		if (more == 0)
			more = 2675;
	Activity context = ActivityLauncher.getInstance().getTopActivity();
		
		if (detailPage == null){
			detailPage = new ChartController(AppConfig.session);
			// detailPage gets chartType 3 only when it is built; showNewPrice below does the same
			// with 2.
			detailPage.chartType = 3; 
			Region region = createScreenInfo(1);
			detailPage.requestWithType(region, more, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		AppConfig.session.addListener(detailPage);
		
		if (context != null && context.getClass().equals(tztActivityReportTable.class)) {
			this.reportTable =  (tztActivityReportTable) context;
		} 
		else if (context != null &&  context.getClass().equals(tztActivityQueryStock.class)) {
			this.reportTable =  null;
		}
		
		detailPage.setStock(qote);
		displayType = DisplayType.TDisDetail;
		if(nLand != 0)
			detailPage.getMainChart().doReq(qote);
			
		
		return page_created;
	}
	
	public boolean showNewPrice(QueryResponse qote, int more, int nLand)
	{
		
		this.requestCode = 3418;
		boolean page_created = true;
		if (more == 0)
			more = 2675;
		Activity context = ActivityLauncher.getInstance().getTopActivity();
		
		if (newPricePage == null){
			newPricePage = new ChartController(AppConfig.session);
			newPricePage.chartType = 2; 
			Region region = createScreenInfo(1);
			newPricePage.requestWithType(region, more, qote, null, null, 0, 1);
		}else{
			page_created = false;
		}
		AppConfig.session.addListener(newPricePage);
				
		if (context != null && context.getClass().equals(tztActivityReportTable.class)) {
			this.reportTable =  (tztActivityReportTable) context;
		} 
		else if (context != null &&  context.getClass().equals(tztActivityQueryStock.class)) {
			this.reportTable =  null;
		}
		
		newPricePage.setStock(qote);
		displayType = DisplayType.TDisNewPrice;
		if(nLand != 0)
			newPricePage.getMainChart().doReq(qote);
		
		return page_created;
	}
	
	/**
	 * Compares by identity, which is the correct test for enum constants.
	 */
	public boolean isDisplayType(DisplayType type)
	{
		return (displayType == type);
	}
	
	
	// These function ids are shown in their own activity instead of in place
	private boolean openPageActivity(int functionId,Activity context,JyRequestHandler pageState)
	{
		boolean opened;
		switch (functionId) {
		case 3826:
		case 3827:
		case 3828:
		case 3829:
		case 4010:
		case 4020:
		case 4060:
		case 4070:
		case 4390:
		case 4391:
		case 4392:
			ActivityLauncher.openPage(context, pageState);
			opened = true;
			break;
		default:
			opened = false;
			break;
		}
		
		return opened;
	}
	
	/**
	 * Replaces currentPage with a new handler for functionId. It stamps the handler with the id,
	 * flag and activity, then opens it in its own activity for the ids in openPageActivity;
	 * otherwise it reloads the handler when dewFocus is nonzero. It returns true on both paths.
	 */
	public boolean createPage(int functionId,Activity context,int dewFocus, int flags, Object userData)
	{
		switch (functionId) {
			case 3805:
				currentPage = new WithdrawRequest();
				break;
			case 3810:
				currentPage = new ConfigRequest();
				break;
			case 3821:
				currentPage = new TradeConfigQuery();
				break;
			case 3822:
				currentPage = new StockQuoteRequest();
				break;
			case 3823:
				currentPage = new EntrustWithdraw();
				break;
			case 3824:
				currentPage = new EntrustQuery();
				break;
			case 3825:
				currentPage = new SellDirectionQuery();
				break;
			case 3826:
				currentPage = new HoldQuery();
				break;
			case 3827:
				currentPage = new FundRecordQuery();
				break;
			case 3828:
				currentPage = new RecentDayQuery();
				break;
			case 3829:
				currentPage = new BuyDirectionQuery();
				break;
			case 3835:
				currentPage = new CapitalAccountCollect();
				break;
			case 3837:
				currentPage = new CapitalAccountQuery();
				break;
			case 4007:
			case 4057:
				currentPage = new FundWithdrawPage();
				break;
			case 4008:
			case 4058:
				currentPage = new FundSubscribeOperation();
				break;
			case 4009:
				// The local reference lets fundCode be set on the concrete type after currentPage
				// is assigned.
				FundCompanyPage btPage = new FundCompanyPage();
				currentPage = btPage;

				btPage.fundCode = "";
				break;
			case 4010:
			case 4060:
				currentPage = new FundDetailQuery();
				break;
			case 4011:
			case 4015:
			case 4016:
			case 4061:
			case 4065:
				// 4016 is handled as 4065 from here on
				if (functionId == 4016)
					functionId = 4065;
				currentPage = new FundHoldingOperation();
				break;
			case 4012:
				currentPage = new FundTradeConfigPage();
				break;
			case 4013:
			case 4063:
				currentPage = new FundAccountOpenPage();
				break;
			case 4018:
				currentPage = new SignedRequest();
				break;
			case 4020:
			case 4070:
				currentPage = new FundInfoQuery();
				break;
			case 4022:
				currentPage = new FundRedeemApplyPage();
				break;
			case 4307:
				currentPage = new OrderModifyRequest("179", 0);
				break;
			case 4308:
				currentPage = new OrderModifyRequest("199", 0);
				// userData holds "first|second"; a missing second part becomes ""
				if (userData instanceof String)
				{
					String strTemData = (String)userData;
					if (strTemData != null && strTemData.length() > 0 )
					{
						// Traces: "A|B" gives requestName A and requestParam B; "A" gives A and
						// ""; "A|B|C" splits into three parts, so it also gives A and "". An empty
						// string is skipped, which leaves both fields untouched.
						String[] str = strTemData.split("\\|");
						if (str.length == 2)
						{
							currentPage.requestName = str[0];
							currentPage.requestParam = str[1];
							// This break leaves the switch early so the two-part values are not
							// overwritten below.
							break;
						}
						currentPage.requestName = str[0];
						currentPage.requestParam = "";
					}
				}
				break;
			case 4309:
				currentPage = new OrderModifyRequest("179", 0);
				break;
			default:
				break;
		}
		
		// The remapped id is stored here and stamped into requestId and funcNo below, so a handler
		// built for 4016 reports 4065.
		this.functionId = functionId;
		// Only bit 0x1000 of flags is read. For example, flags 0x1003 masks to 0x1000 and gives
		// pageFlag 1, while 0x0003 gives 0.
		if((flags & 0x1000) == 0x1000)
		{
			currentPage.pageFlag = 1;
		}
		else
		{
			currentPage.pageFlag = 0;
		}
		currentPage.requestId = functionId;
		currentPage.funcNo = functionId;
		currentPage.activity = context;
		// Opening in a separate activity ends the call, so the in-place reload below runs only for
		// handlers shown in the current activity.
		boolean opened = openPageActivity(functionId, context, currentPage);
		if (opened == true)
			return true;
		
		// A zero dewFocus leaves the handler built but not loaded.
		if (dewFocus != 0)
		{

			currentPage.reload(context);
		}
		return true;
	}
	
	/**
	 * Follows the same flow as createPage for a second range of ids. Of these, 4390 to 4392 open
	 * in their own activity.
	 */
	public boolean createPageEx(int functionId,Activity context,int dewFocus, int flags, Object userData)
	{
		
		switch (functionId) {
		case 4379:
			currentPage = new EntrustWithdrawRetryRequest();
			break;
		case 4383:
			currentPage = new ContractRequest();
			break;
		case 4385:
			currentPage = new RiskRequest();
			break;
		case 4386:
			currentPage = new FundsRequest();
			break;
		case 4387:
			currentPage = new PositionRequest();
			break;
		case 4388:
			currentPage = new EntrustWithdrawRequest();
			break;
		case 4389:
			currentPage = new DealsRequest();
			break;
		case 4390:
			currentPage = new TransferRequest();
			break;
		case 4391:
			currentPage = new HoldingsRequest();
			break;
		case 4392:
			currentPage = new DeliveryRequest();
			break;
		case 4393:
			currentPage = new BankRequest();
			break;
		case 4394:
			currentPage = new HistoryRequest();
			break;
		case 4395:
			currentPage = new OrdersRequest();
			break;
		case 4396:
			currentPage = new SettlementRequest();
			break;
		case 4397:
			currentPage = new ConditionRequest();
			break;
		case 4398:
			currentPage = new EntrustCancelRequest();
			break;
		default:
			break;
		}
		
		this.functionId = functionId;
		if((flags & 0x1000) == 0x1000)
		{
			currentPage.pageFlag = 1;
		}
		else
		{
			currentPage.pageFlag = 0;
		}
		currentPage.requestId = functionId;
		currentPage.funcNo = functionId;
		currentPage.activity = context;
		
		boolean opened = openPageActivity(functionId, context, currentPage);
		if (opened == true)
			return true;
		
		
		if (dewFocus != 0)
		{
			currentPage.reload(context);
		}
		
		return true;
	}
	
	public void setListener(PagedQuoteRequest listener)
	{
		this.listener = listener;
	}
	
	public PagedQuoteRequest getListener()
	{
		return this.listener;
	}
	
	/**
	 * Returns null unless a report table with a loaded table was captured by a show method;
	 * otherwise the previous item is found relative to point.
	 */
	public QueryResponse getPrevPoint(QueryResponse point)
	{
		if (reportTable != null && reportTable.reportTable != null)
			return reportTable.reportTable.findPrevItem(point);
		return null;
	}
	
	/**
	 * The forward counterpart of getPrevPoint, with the same null rules.
	 */
	public QueryResponse getNextPoint(QueryResponse point)
	{
		if (reportTable != null && reportTable.reportTable != null)
			return reportTable.reportTable.findNextItem(point);
		return null;
	}

}
