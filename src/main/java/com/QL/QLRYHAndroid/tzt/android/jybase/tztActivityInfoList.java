/*
 * Shows a paged list of information menu entries and opens the tapped entry either as activity
 * kind 3593 or as a deeper list of the same kind. In onCreate, the activity kind and menu id from
 * the intent choose one of three setups. The first is a top-level menu read from configuration,
 * with the toolbar hidden. The other two are server-filled lists with different toolbar sets.
 * Requests come from the shared pageState, built from menuId and this activity's hash code, and
 * onData handles only replies carrying that hash. isFinishBlocked rebuilds infoItems from reply
 * rows, and refreshToolButtons attaches or refreshes the adapter that draws them.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.LinkedList;

public class tztActivityInfoList extends tztActivityjyBase{
	private ListView listView;
	
	/**
	 * Rows on screen, filled either from the main-menu config string or from reply rows in
	 * isFinishBlocked; onInfoItemClick and getView index it by list position.
	 */
	private LinkedList<QuoteItem> infoItems = new LinkedList<QuoteItem>();
	
	private InfoListAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_infolist"));	
		listView = (ListView)findViewById(AppConfig.getViewId(instance, "tzt_il_listview"));
		// Falls back to kind 1503 when the intent carries no kind; the int is narrowed to short.
		activityKind = (short) getIntent().getIntExtra("tztActivityKind", 1503);
		menuId = getIntent().getStringExtra("tztInfoMenuID");
		// Normalised to empty so later equals and length checks never see null; an empty id with
		// kind 3591 selects the top-level menu branch.
		if(menuId==null)menuId="";
		setDefaultTitle();
		
		// top-level menu: entries come from the configured main menu, no toolbar
		if(activityKind==3591 && menuId.equals("")){
		 if(infoItems!=null)infoItems.clear();
		 else infoItems = new LinkedList<QuoteItem>();
		 // The config string is split on "|" into entries and each entry on "," into code, name,
		 // flag; for example "A,News,0|B,Markets,1" gives two rows. Entries with fewer than three
		 // fields are skipped and extra fields ignored.
		 String menu = getAppConfig("tzt_jpil_mainmenu");
		 String[] items = AppConfig.split(menu, "|");
		 for(int i=0 ; i<items.length ; i++){
			 String[] blocks = AppConfig.split(items[i], ",");
			 if(blocks.length>=3){
				QuoteItem qitem = new QuoteItem();
				qitem.code = blocks[0];
				qitem.name = blocks[1];
				qitem.flag = blocks[2];
				infoItems.add(qitem);
			}
		}
		 LinearLayout tl = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_toolbarlayout"));
		 if(tl!=null){
			// INVISIBLE alone still reserves layout space, so the inherited zeroLayoutParams are
			// applied as well to collapse the toolbar.
			tl.setLayoutParams(zeroLayoutParams); 
			tl.setVisibility(View.INVISIBLE);
		}
		 // No server request is made in this branch; this call creates the adapter so the
		 // configured entries appear.
		 refreshToolButtons();
		}else{
		 // Kind 3412 and submenus of 3591 get Home in slot 4 and no Back button; every other kind
		 // gets Agency in slot 4, Back in slot 6, and may receive a stock.
		 if(activityKind==3412 || (activityKind==3591 && !menuId.equals(""))){
    	   setToolButtonDefault("选项",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_OPTION);
    	   setToolButtonDefault("上页",ToolbarConstants.TZTTBAR_LOCATION_2,ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
    	   setToolButtonDefault("下页",ToolbarConstants.TZTTBAR_LOCATION_3,ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
    	   setToolButtonDefault("首页",ToolbarConstants.TZTTBAR_LOCATION_4,ToolbarConstants.TZTTBAR_ACTION_HOME);
    	   setToolButtonDefault("刷新",ToolbarConstants.TZTTBAR_LOCATION_5,ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		 }else{
		   setToolButtonDefault("选项",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_OPTION);
		   setToolButtonDefault("上页",ToolbarConstants.TZTTBAR_LOCATION_2,ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
		   setToolButtonDefault("下页",ToolbarConstants.TZTTBAR_LOCATION_3,ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
		   setToolButtonDefault("委托",ToolbarConstants.TZTTBAR_LOCATION_4,ToolbarConstants.TZTTBAR_ACTION_AGENCY);
		   setToolButtonDefault("刷新",ToolbarConstants.TZTTBAR_LOCATION_5,ToolbarConstants.TZTTBAR_ACTION_REFRESH);
		   setToolButtonDefault("返回",ToolbarConstants.TZTTBAR_LOCATION_6,ToolbarConstants.TZTTBAR_ACTION_BACK);
		   byte[] userinfo = this.getIntent().getByteArrayExtra("StockUserInfo");
		   // The stock bytes are used only when their length equals the fixed QueryResponse size
		   // and parse returns non-negative; otherwise no stock is set and pageState's stock
		   // fields are left as they were.
		   if(userinfo!=null && userinfo.length==QueryResponse.size()){
		     QueryResponse info = new QueryResponse();
		     if(QueryResponse.parse(info, userinfo, 0)<0)info=null;
		     if(info!=null)  {
		    	 this.setStock(info);
		        pageState.stockCode = currentStock.getHeaderName();
		        pageState.stockName = currentStock.getName();
		    }
		   }
		   
		 }
		 // Both toolbar branches send the first page request right away.
		 onRefreshDone();
		}
		listView.setOnItemClickListener((a, v, p, i)->this.onInfoItemClick(a, v, p, i));
	}
	/**
	 * Positions at or past infoItems.size() are filler rows and are ignored. Flag "0" opens kind
	 * 3593, and any other flag reopens this activity kind with the entry's code as its menu id.
	 */
	void onInfoItemClick(AdapterView<?> a, View v, int p, long i){
		   if(p<infoItems.size()){
		     QuoteItem item = infoItems.get(p);
		     if(item!=null){
		       int nchild = a.getChildCount();
		       // Only the views currently on screen are reset here; recycled rows get arrow0 again
		       // in getView.
		       for(int c=0 ; c<nchild ; c++){
		    	   View child = a.getChildAt(c);
		    	   ImageView arrow = (ImageView)child.findViewById(AppConfig.getViewId(instance, "tzt_jyil_item_arrow"));
		    	   arrow.setImageResource(AppConfig.getDrawableId(instance, "tzt_jyil_item_arrow0"));  
		       }
		       ImageView arrow = (ImageView)v.findViewById(AppConfig.getViewId(instance, "tzt_jyil_item_arrow"));    	   
		       arrow.setImageResource(AppConfig.getDrawableId(instance, "tzt_jyil_item_arrow1")); 		     
		     if(item.flag.equals("0")){
		    	Intent intent = ActivityLauncher.createIntent(3593, item.name);    	 
		        intent.putExtra("tztInfoMenuID", item.code);
		        intent.putExtra("tztInfoListKind", activityKind);
		        // At the top level and for kind 3412 the new title is the tapped entry's name;
		        // deeper levels pass on the current title.
		        if(activityKind==3412 || (activityKind==3591 && menuId.length()<=0))intent.putExtra("tztTitle", item.name);
		        else intent.putExtra("tztTitle", titleText);
		        if(currentStock!=null)intent.putExtra("StockUserInfo", currentStock.toBytes());
		        intent.putExtra("ClickPos", p);		  
		        // Before starting, the current rows are stored in pageState and pageState is
		        // registered as the display-state listener, alongside the ClickPos extra.
		        pageState.setItems(infoItems);
		        MessageDispatcher.displayState.setListener(pageState);
		        startActivity(intent);
		        return;
		     }else{
		       // Passing the entry code as tztInfoMenuID makes the new instance take the submenu
		       // path in onCreate, for example kind 3591 with a non-empty id.
		       Intent intent = ActivityLauncher.createIntent(activityKind, "");
		       intent.putExtra("tztInfoMenuID", item.code);
		       if(activityKind==3412 || (activityKind==3591 && menuId.length()<=0))intent.putExtra("tztTitle", item.name);
		       else intent.putExtra("tztTitle", titleText);
		       if(currentStock!=null)intent.putExtra("StockUserInfo", currentStock.toBytes());
		       this.startActivity(intent);
		       return;
		     }
		     }
		   }
	}
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(AppConfig.getMenuId(instance, "tztinfolistmenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Stock actions appear only for kind 3403 with a stock. Add and remove are toggled by
		// whether StockListStore already holds the stock, and next and prev are disabled when
		// pageState reports no page that way.
		if(activityKind==3403 && currentStock!=null){
	        MenuItem item = menu.findItem(AppConfig.getViewId(instance, "tzt_il_inselfstock"));
	        MenuItem item1 = menu.findItem(AppConfig.getViewId(instance, "tzt_il_outselfstock"));
	        if(StockListStore.isSelected(currentStock)){
	           if(item!=null){item.setEnabled(false);item.setVisible(false);}
	           if(item1!=null){item1.setEnabled(true);item1.setVisible(true);}
	        }else{
	           if(item!=null){item.setEnabled(true);item.setVisible(true);}
	           if(item1!=null){item1.setEnabled(false);item1.setVisible(false);}
	        }
	        item = menu.findItem(AppConfig.getViewId(instance, "tzt_il_next"));
	        if(item!=null && !(pageState!=null && pageState.hasMorePages()))item.setEnabled(false);
	        item = menu.findItem(AppConfig.getViewId(instance, "tzt_il_priv"));
	        if(item!=null && !(pageState!=null && pageState.hasPrevPage()))item.setEnabled(false);
	        item = menu.findItem(AppConfig.getViewId(instance, "tzt_il_agencytransaction"));
	        if(item!=null && currentStock==null)item.setEnabled(false);
		}else{
			// In every other case these five stock-related items are disabled and hidden; paging,
			// refresh and the remaining items are left untouched.
			MenuItem[] items = {menu.findItem(AppConfig.getViewId(instance, "tzt_il_inselfstock")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_il_agencytransaction")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_il_revocation")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_il_screenswitch")),
					menu.findItem(AppConfig.getViewId(instance, "tzt_il_outselfstock"))
			};
			for(int i=0 ; i<items.length ; i++){
				if(items[i]!=null){items[i].setEnabled(false);items[i].setVisible(false);}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void openMenu(){
		super.openMenu();
	    // After the base menu opens, the tzt_il_options item is performed on the inherited
	    // optionsMenu.
	    optionsMenu.performIdentifierAction(AppConfig.getViewId(instance, "tzt_il_options"), 0);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids are resolved by name on each comparison. tzt_il_options deliberately does nothing
		// here, and super is always called afterwards.
		if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_agencytransaction")){
			   buyStock();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_index")){
		       openHome();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_inselfstock")){
		       addUserStock();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_next")){
		       onNextPage();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_options")){
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_outselfstock")){
		    	 removeUserStock();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_priv")){
		       onPrevPage();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_refresh")){
		    	 onRefresh();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_revocation")){
		       openSwitch();
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_screenswitch")){
		       stockListener.setConfig(currentStock);
		       showDialog(AppConfig.getViewId(instance, "tzt_ic_screenswitch"));
		     }else if(item.getItemId()==AppConfig.getViewId(instance, "tzt_il_selfstock")){
		       openWatchlist();
		     }
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void refreshToolButtons(){
		 super.refreshToolButtons();   	     	  
    	 // The adapter is created and attached on the first call only; later calls just notify it
    	 // so getView re-reads infoItems.
    	 if(adapter==null){
    	   adapter = new InfoListAdapter(this);
    	   listView.setAdapter(adapter);
    	 }else adapter.notifyDataSetChanged();
	}
	@Override
	protected boolean isFinishBlocked(){
		super.isFinishBlocked();
		LinkedList<String[]> auxs = this.packetBuffer.getRows();
		if(auxs!=null){
		  this.infoItems.clear();
		  for(int i=0 ; i<auxs.size() ; i++){
	         String[] blocks = auxs.get(i);
	         if(blocks!=null && blocks.length>=5){
		      if(blocks[0]!=null && !blocks[0].equals("")
		          && blocks[1]!=null && !blocks[1].equals("")
		          && blocks[4]!=null && !blocks[4].equals("")){
			   QuoteItem item = new QuoteItem();
			   item.name = blocks[1];
			   item.code = blocks[0];
			   item.flag = blocks[4];
			   this.infoItems.add(item);
		    }
	        }
		  }
		  return true;
		}
	  return false;
	}
	@Override
	public boolean onData(byte[] newdata, ResponseData packet, int status) {
		super.onData(newdata, packet, status);		
		if(packetBuffer.size() > 0){
		// Only replies tagged with this activity's hash code, the key put into each request in
		// onRefreshDone, are handled. A negative error number is shown as a toast, anything else
		// as a deal result.
		if(packetBuffer.checkIphoneKey(this.hashCode())){
		  this.stopProgress();
			this.actionText = packetBuffer.getErrorMessage();
			if(packetBuffer.getErrorNo()<0)this.refreshType = ActionType.TRefreshToast;
			else this.refreshType = ActionType.TRefreshDealResult; 
			// The total is read only for the first page (startPos 0), and becomes -1 when MaxCount
			// is absent.
			if(pageState!=null && pageState.startPos==0)pageState.totalCount = packetBuffer.getInt("MaxCount", -1);
		    postRefresh();
		   return true;
		}
		}
		// False when the buffer is empty or the reply belongs to another requester.
		return false;
	}
	@Override
	public void onRefreshDone() {
		if(pageState!=null){
			// Each refresh rebuilds the request from pageState's current position and stock, so
			// paging and stock changes only need to update pageState first.
			String request = pageState.buildRequest(menuId, this.hashCode());
		    this.actionText = "正在请求资讯,请稍候...";		
		    this.resumed = true;
		    this.requestData(request);
		}
	}
	@Override
	public void onRefresh() {
	    onRefreshDone();
	}
	@Override
	public void onNextPage() {
		// pageForward returns false when no further page exists; the last-page message is shown
		// and no request is sent.
		if(pageState!=null && pageState.pageForward())this.onRefresh();
		else this.showMessage("最后一页");
	}
	@Override
	public void onPrevPage() {
		if(pageState!=null && pageState.pageBack())this.onRefresh();
		else this.showMessage("第一页");
	}
	/**
	 * A null info keeps the current stock. The list is refreshed only when both pageState and a
	 * stock exist, so a null info with an earlier stock still triggers a refresh.
	 */
	public void onUserInfoUpdated(QueryResponse info) {
	   if(info!=null)this.setStock(info);
	   if(pageState!=null){
	      if(currentStock!=null){
	        pageState.stockCode = currentStock.getHeaderName();
	        pageState.stockName = currentStock.getName();
	        onRefresh();
	      }
	   }
	}
	private class InfoListAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private int pageCount = -1;
		public InfoListAdapter(Context context){
			inflater = LayoutInflater.from(context);
			// Minimum row count, one row per 50 pixels of screen height; for example, an 800-pixel
			// screen gives 16 rows.
			pageCount = AppConfig.screenHeight/50;
		}
		@Override
		public int getCount() {
			// pageState is set by its field initializer, so this is normally the larger of the
			// two; for example, 3 entries on an 800-pixel screen give 16 rows, 13 of them filler.
			return pageState!=null?Math.max(infoItems.size(), pageCount):pageCount;
		}
		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the entry; the click handler reads infoItems
			// directly.
			return Integer.valueOf(position);
		}
		@Override
		public long getItemId(int p) {
			return Long.valueOf(p);
		}
		@Override
		public View getView(int p, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row is inflated only when none is recycled, and its child views are cached in
			// a ViewHolder tag for reuse.
			if(convertView==null){
				convertView = inflater.inflate(AppConfig.getLayoutId(instance, "tzt_jp_infolist_items"), null);
            	viewHolder = new ViewHolder();
        		viewHolder.icon = (ImageView)convertView.findViewById(AppConfig.getViewId(instance, "tzt_jyil_item_icon"));
        		viewHolder.text = (TextView)convertView.findViewById(AppConfig.getViewId(instance, "tzt_jyil_item_text"));
        		viewHolder.arrow = (ImageView)convertView.findViewById(AppConfig.getViewId(instance, "tzt_jyil_item_arrow"));
        		convertView.setTag(viewHolder);
			}else viewHolder = (ViewHolder)convertView.getTag();
			QuoteItem item = null;
			// Guarded because getCount can exceed the number of entries.
			if(p<infoItems.size())item = infoItems.get(p);
			if(infoItems!=null && item!=null){
				// The leading icon appears only on the top-level menu.
				if(menuId.equals("") && activityKind==3591){
					viewHolder.icon.setVisibility(View.VISIBLE);
					viewHolder.icon.setImageResource(AppConfig.getDrawableId(instance, "tzt_jyil_item_ico"));
				}else{
					viewHolder.icon.setVisibility(View.GONE);
				}
				viewHolder.text.setText(item.name);
				viewHolder.arrow.setVisibility(View.VISIBLE);
				// Every real row starts with the unselected arrow, so a recycled row never keeps a
				// highlight set in onInfoItemClick.
				viewHolder.arrow.setImageResource(AppConfig.getDrawableId(instance, "tzt_jyil_item_arrow0"));
				convertView.setEnabled(true);
			}else{
				// filler rows keep the list at least one screen tall
				viewHolder.icon.setVisibility(View.GONE);
				viewHolder.text.setText("");
				viewHolder.arrow.setVisibility(View.GONE);
				convertView.setEnabled(false);
			}
			return convertView;
		}
	}
	class ViewHolder{ImageView icon;TextView text;ImageView arrow;}
	/**
	 * Holds the paging position, total count, stock code and name, and builds each request; the
	 * initializer keeps it non-null for the adapter and the paging handlers.
	 */
	private PagedQuoteRequest pageState = new PagedQuoteRequest();
	private String menuId = null;
}
