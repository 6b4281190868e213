/*
 * Shows the text of one information item at a time, stepping through a list that an earlier list
 * screen supplied. onCreate reads the intent extras to choose the toolbar buttons, the title and
 * an optional stock, then sets up the shared PagedQuoteRequest to fetch one item at the clicked
 * position and sends the first request. onData accepts a response only when its key matches this
 * activity's hashCode, the same key onRefreshDone puts into each request. isFinishBlocked writes
 * the text. The next, previous and refresh actions move the cursor in the request state and then
 * ask again.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class tztActivityInfoContent extends tztActivityjyBase{
	public tztActivityInfoContent() 
	{
	}
	private TextView infoTextView = null;
	private PagedQuoteRequest infoState = new PagedQuoteRequest();				//	请求列表资讯链表.
	private String menuId = null;
	private int infoListKind = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_infocontent"));
		infoListKind = getIntent().getIntExtra("tztInfoListKind", -1);
		// Kinds 3412 and 3591 get five buttons with Home in slot 4. Any other kind except -1 gets
		// six, with an order button in slot 4 and Back in slot 6. When the extra is absent, no
		// default buttons are set here.
		if(infoListKind == 3412 || 
		   infoListKind == 3591)
		{
			setToolButtonDefault("选项", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_OPTION);
			setToolButtonDefault("上条", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("首页", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_HOME);
			setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		}
		else if(infoListKind!=-1)
		{
			setToolButtonDefault("选项", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_OPTION);
			setToolButtonDefault("上条", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
			setToolButtonDefault("下条", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			setToolButtonDefault("下单", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_ORDERS);
			setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);
		}
		infoTextView = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_ic_text"));	
		// Falls back to 1503 when the intent has no activity kind.
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 1503);		
	    setDefaultTitle();
	    if(infoListKind == 3403)
		{
			byte[] bbuf = getIntent().getByteArrayExtra("StockUserInfo");
			// The stock bytes are used only when their length equals one QueryResponse record. A
			// failed parse (negative result) drops them, so no stock is set.
			if(bbuf != null && bbuf.length == QueryResponse.size())
			{
				QueryResponse item = new QueryResponse();
				if(QueryResponse.parse(item, bbuf, 0) < 0)
				{
					item = null;
				}
				if(item != null)
				{
					setStock(item);
					infoState.stockCode = currentStock.getHeaderName();
					infoState.stockName = currentStock.getName();
				}
			}
		}
		menuId = getIntent().getStringExtra("tztInfoMenuID");
	    if (infoState == null)
			infoState = new PagedQuoteRequest();
		// Asks for one item at a time, starting from the clicked position (ClickPos, 0 when
		// absent).
		infoState.maxCount = 1;
		infoState.startPos = 1;
		infoState.currentItem = menuId;
		infoState.currentPos = getIntent().getIntExtra("ClickPos", 0);	
		// take over the item list of the list screen this page was opened from
		PagedQuoteRequest src = MessageDispatcher.displayState.getListener();
		if(src != null)
		{
			infoState.items = src.items;
			// totalCount follows the borrowed list, for example 20 entries gives 20. When there is
			// no listener or no list, both fields keep their earlier values.
			if(infoState.items != null)
			{
				infoState.totalCount = infoState.items.size();
			}		
		}
		// The first item is requested at once, without waiting for a user action.
		onRefreshDone();

	}
	
	/**
	 * 菜单在创建时实现
	 * 
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    MenuInflater inflater = getMenuInflater();	    
		inflater.inflate(AppConfig.getMenuId(instance, "tztinfocotentmenu"), menu);	 
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Add and remove are shown as a pair: a stock already in StockListStore offers only
		// remove, and any other stock offers only add.
		if(activityKind == 3403 && currentStock != null)
		{
			MenuItem item1 = menu.findItem(AppConfig.getViewId(instance, "tzt_ic_inselfstock"));
			MenuItem item2 = menu.findItem(AppConfig.getViewId(instance, "tzt_ic_outselfstock"));
			if(StockListStore.isSelected(currentStock)){
				item1.setEnabled(false);
				item1.setVisible(false);
				item2.setEnabled(true);
				item2.setVisible(true);
			}
			else{
				item1.setEnabled(true);
				item1.setVisible(true);
				item2.setEnabled(false);
				item2.setVisible(false);
			}
		}
		else
		{
			// findItem returns null for ids missing from the inflated menu, which is why each
			// entry is null-checked before it is hidden.
			MenuItem[] items = new MenuItem[]{
					menu.findItem(AppConfig.getViewId(instance, "tzt_ic_inselfstock")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_ic_agencytransaction")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_ic_revocation")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_ic_screenswitch")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_ic_outselfstock"))
			};
			for(int i=0;i<items.length;i++){
				if(items[i] != null){
				items[i].setEnabled(false);
				items[i].setVisible(false);
				}
			}		
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void openMenu() {
		super.openMenu();
		// Once the base class has opened the menu, the options submenu is opened directly.
		optionsMenu.performIdentifierAction(AppConfig.getViewId(instance, "tzt_ic_options"), 0);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
	    //处理item的点击事件    
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_agencytransaction")) 
	    {
			buyStock();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_index")) 
	    {
	    	openHome();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_inselfstock")) 
	    {
			addUserStock();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_next")) 
	    {
	    	onNextPage();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_options")) 
	    {
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_outselfstock")) 
	    {
	    	removeUserStock();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_priv")) 
	    {
	    	onPrevPage();
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_refresh")) 
	    {
	    	onRefresh();	   	    	     	
	    }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_revocation")) 
	      {
	    	openSwitch();
	      }

	    else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_screenswitch")) 
	    {
	    	// The current stock is handed to stockListener before the dialog opens, and the dialog
	    	// reuses the menu item's id.
	    	stockListener.setConfig(currentStock);
	    	showDialog(AppConfig.getViewId(instance, "tzt_ic_screenswitch"));
	    }
	    else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ic_selfstock")) 
	    {
	    	openWatchlist();
	    }
	    
	    // The base handler runs for every item, including the ones handled above.
	    return super.onOptionsItemSelected(item);
	    
	   }
	@Override
	protected void refreshToolButtons() {
		super.refreshToolButtons();
	}
	
	@Override
	protected boolean isFinishBlocked()
	{
		super.isFinishBlocked();
		boolean bShow = false;
		// The text is cleared first so an earlier item does not stay on screen when no data has
		// arrived.
		infoTextView.setText("");
		if(packetBuffer != null)
		{
			String tmp[] = packetBuffer.getGrid(0);
			if(tmp!=null && tmp.length >= 1)
			{
				StringBuffer sb = new StringBuffer();
				if(sb!=null)
				{
					// Each non-empty cell is followed by a newline, and a null or empty cell
					// becomes a blank line. For example, cells {"a","","b"} give "a\n\nb\n".
					for(int i=0;i<tmp.length;i++){
						String item=tmp[i];
						if(item!=null && item.compareTo("")!=0){
							sb.append(item);	
							sb.append("\n");
						}
						else
							sb.append("\n");							
					}
					String item = sb.toString();
				
					infoTextView.setText(item);
					bShow = true;
				}
			}
		}
		// True only when grid row 0 had at least one cell.
		return bShow;
	}
	
	@Override
	public boolean onData(byte[] data, ResponseData ds, int errno)
	{
		super.onData(data, ds, errno);
		// Only packets carrying this activity's hashCode key are taken, and any others are left
		// for other handlers by returning false.
		if(packetBuffer.size() > 0 && packetBuffer.checkIphoneKey(hashCode()))
		{
			stopProgress();
			actionText = packetBuffer.getErrorMessage();
			// A negative error number is shown as a toast. Otherwise the message is shown as a
			// dealt result.
			if(packetBuffer.getErrorNo() < 0)
			{
				this.refreshType = ActionType.TRefreshToast;
			}
			else 
			{
				this.refreshType = ActionType.TRefreshDealResult;
			}
			postRefresh();
			return true;
		}
		return false;
	}
	
	@Override
	public void onRefreshDone()
	{
		if(infoState != null){
			// The hashCode placed in the request is the key onData checks for.
			String req = infoState.buildRequest("",hashCode());
			actionText = "正在请求资讯,请稍候...";
			resumed = true;
			requestData(req);
		}
	}
	
	@Override
	public void onRefresh()
	{
		// Refreshing asks again for the item at the current position without moving it.
		onRefreshDone();
	}
	@Override
	public void onNextPage()
	{
		boolean bflag = false;
		if(infoState !=null)
			bflag = infoState.nextItem();
		if(bflag)
		{
			onRefreshDone();
		}
		else
		{
			showMessage("本页最后一条");
		}
	}
	@Override
	public void onPrevPage()
	{
		boolean bflag = false;
		if(infoState !=null)
			bflag = infoState.previousItem();
		if(bflag)
		{
			onRefreshDone();
		}
		else
		{
			showMessage("本页第一条");
		}
	}

}
