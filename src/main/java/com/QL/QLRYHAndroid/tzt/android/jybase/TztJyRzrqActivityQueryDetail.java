/*
 * Shows one row of a trade query result as a two-column key/value list, with toolbar buttons and
 * menu entries to step to neighbouring rows and to start follow-up actions. onCreate takes the
 * column titles and row data from the current JyRequestHandler page held by MessageDispatcher. It
 * reads the row index and query kind from the intent, sets toolbar buttons by query kind, then
 * calls refreshToolButtons, which rebuilds the list adapter from detailKeys, detailValues and
 * detailPosition. The previous and next handlers move detailPosition and rebuild the list, while
 * the action handlers pass an ActionType back to the same handler through dispatchAction.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class TztJyRzrqActivityQueryDetail extends tztActivityjyBase { 
    /**
     * Page handler that owns the query data; when MessageDispatcher has no current page it is
     * null, detailKeys and detailValues stay null, and no list is built.
     */
    JyRequestHandler tradeHandler; 
    /**
     * Index of the shown row in detailValues; the paging handlers clamp it, but the intent may
     * supply any starting value.
     */
    int detailPosition;
    ListView listView;
    
    /**
     * Map keys for SimpleAdapter: KEY is bound to the first view id and VALUE to the second, so
     * both arrays must keep the same order and length.
     */
    String[] keyValueHeaders = new String[] {"KEY","VALUE"};
    int[] keyValueViewIds = new int[] {AppConfig.getViewId(null,"tzt_yj_detail_key"),AppConfig.getViewId(null,"tzt_yj_detail_value")}; 
    /**
     * These reference the handler's titleList and rowList directly, so both lists belong to the
     * handler page.
     */
    LinkedList<String> detailKeys = null;
    LinkedList<String[]> detailValues = null;
    
    int queryActivityKind = 0;
    /**
     * Number of rows that fill the screen; stays -1 until onCreate computes it.
     */
    private int pageItemCount = -1;
    int itemLayoutId = 0;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(AppConfig.getLayoutId(instance,"tzt_jy_detail"));
		
		 itemLayoutId = AppConfig.getLayoutId(instance,"tzt_jy_detail_items");
		 listView = (ListView)findViewById(AppConfig.getViewId(instance,"tzt_jy_detail_listview"));
		 listView.setFocusable(false);
 		
		 tradeHandler =  MessageDispatcher.displayState.getCurrentPage();
 		
		if (tradeHandler !=null) {
			detailKeys = tradeHandler.titleList;
			detailValues = tradeHandler.rowList;			 
		}
		
		// number of rows that fit on the screen, used to pad the list
		Drawable drawable = getResources().getDrawable(AppConfig.getDrawableId(instance,"tzt_jydetail_item_wxzk"));
		// Falls back to 50 per row when the item drawable is missing; a screenHeight of 800 then
		// gives 16 rows.
		if (drawable == null){
			pageItemCount = AppConfig.screenHeight / 50; 
		}else {
			// A drawable 40 high with screenHeight 800 gives pageItemCount 20.
			pageItemCount= AppConfig.screenHeight / drawable.getIntrinsicHeight();
		}
		
		// Defaults to row 0 when the caller passes no position.
		detailPosition = getIntent().getIntExtra("JYDETAILPOS", 0);
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 0);
		queryActivityKind = getIntent().getIntExtra("tztQueryActivityKind", 0);
		
		// Kinds 4379 and 4388 add a third button bound to revocation and put next at location 3;
		// every other kind gets only previous and next, with next at location 6.
		switch(queryActivityKind){
			case 4379:
			case 4388:{
				setToolButtonDefault("上条",ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
				setToolButtonDefault("下条",ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
				setToolButtonDefault("撤单",ToolbarConstants.TZTTBAR_LOCATION_4,ToolbarConstants.TZTTBAR_ACTION_REVOCATION);
			}break;
			default:{
				setToolButtonDefault("上条",ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_PREVPAGE);
				setToolButtonDefault("下条",ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_NEXTPAGE);
			}break;
		}
	 	
		setTitleText(titleText);
		// Called last so the list is built after the data, position and buttons are set.
		refreshToolButtons();
 	}
    
    @Override
    protected void refreshToolButtons() {
    	super.refreshToolButtons();
    	
    	SimpleAdapter itemAdapter = null;
    	
    	// Returns before building an adapter when there are no titles, so the list shows nothing
    	// on the first call in that case.
    	if (detailKeys == null || detailKeys.size() < 1) {
    		return;
    	}
    
    	String[] detailRow = null;     	
        // detailRow stays null when the position is out of range or there is no row data; every
        // value then shows "-".
        if  (detailPosition>=0) {
			if (detailValues != null && detailValues.size() >detailPosition) {
				detailRow = detailValues.get(detailPosition);
			}
		}

    	List<HashMap<String, String>> detailData = null;
    	HashMap<String, String>  map; 

        detailData = new ArrayList<HashMap<String, String>>();
     	for (int i = 0; i < detailKeys.size(); i ++) {
     		// Leaves out the handler's sort column. detailKeys is only set when tradeHandler is
     		// non-null, so reaching this loop means tradeHandler exists.
     		if  (i != tradeHandler.sortColumn) {
	    		map = new HashMap<String, String>();
	    		map.put(keyValueHeaders [0], detailKeys.get(i));
	    		// A row shorter than the titles shows "-" for the missing trailing columns; 5
	    		// titles and a 3-element row give "-" at indexes 3 and 4.
	    		if (detailRow != null && i < detailRow.length) {
	    			map.put(keyValueHeaders [1], detailRow[i]);
				}else {
					map.put(keyValueHeaders [1],  "-");
				}
	    		
	    		detailData.add(map);
     		}
    	}     
	 	// Pads with blank rows counted from the title count up to pageItemCount so the list fills
	 	// the screen; 12 titles and pageItemCount 20 add 8 blank rows, and no padding is added
	 	// when titles reach pageItemCount.
	 	for (int i = detailKeys.size(); i < pageItemCount; i ++) {
	 		map = new HashMap<String, String>();
    		map.put(keyValueHeaders [0], "");
    		map.put(keyValueHeaders [1],  "");
    		detailData.add(map);
	 	}	
       
	 	// A new adapter is built on every refresh, so each page move replaces the whole list.
	 	itemAdapter = new SimpleAdapter(this, 
	 			detailData, /*数据源*/
	 			itemLayoutId, /*ListItem的XML实现*/
                keyValueHeaders,
                keyValueViewIds );
	  
	 	listView.setAdapter(itemAdapter);
 
    }
 
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(AppConfig.getMenuId(instance,"tztjydetailmenu"), menu);
       	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem menuUp = menu.findItem(AppConfig.getViewId(instance,"tzt_jy_detail_up"));
    	MenuItem menuDown = menu.findItem(AppConfig.getViewId(instance,"tzt_jy_detail_down"));
    	MenuItem menuRedemption = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_redemption"));
		MenuItem menuApply = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_apply"));
		MenuItem menuRevocation = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_revocation"));
		MenuItem menuSell = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_sell"));
		MenuItem menuConfig = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_setting"));
		MenuItem menuNewUser = menu.findItem(AppConfig.getViewId(instance,"tzt_jyquery_newuser"));
    	
    	// Next is enabled only while a later row exists; with 5 rows, positions 0 to 3 enable it
    	// and position 4 disables it.
    	if (detailValues != null && detailPosition < detailValues.size() - 1) {
    		menuDown.setEnabled(true);
		}else {
			menuDown.setEnabled(false);
		}
    	
    	if (detailPosition > 0) {
    		menuUp.setEnabled(true);
		} else {
			menuUp.setEnabled(false);
		}
		
		// Each group of query kinds picks which of the six action entries are enabled and shown;
		// kinds not listed hide all six.
		switch(queryActivityKind){
			case 3805:
			case 3823:{
				setItemEnabled(menuRevocation, true);//撤单
				setItemEnabled(menuSell, false);//卖出
				setItemEnabled(menuApply,false);//申购
				setItemEnabled(menuRedemption,false);//赎回
				setItemEnabled(menuConfig,false);//设置 
				setItemEnabled(menuNewUser,false);// 登记帐号
			}break;
			case 3822:{
				setItemEnabled(menuRevocation, false);
				setItemEnabled(menuSell, true);
				setItemEnabled(menuApply,false);
				setItemEnabled(menuRedemption,false);
				setItemEnabled(menuConfig,false); 
				setItemEnabled(menuNewUser,false); 
			}break;
			case 4007:
			case 4008:{
				setItemEnabled(menuRevocation, true);
				setItemEnabled(menuSell, false);
				setItemEnabled(menuApply,true);
				setItemEnabled(menuRedemption,false);
				setItemEnabled(menuConfig,false); 
				setItemEnabled(menuNewUser,false); 
			}break;
			case 4011:
			case 4061:{
				setItemEnabled(menuRevocation, false);
				setItemEnabled(menuSell, false);
				setItemEnabled(menuApply,true);
				setItemEnabled(menuRedemption,true);
				setItemEnabled(menuConfig,false); 
				setItemEnabled(menuNewUser,false); 
			}break;
			case 4013:{
				setItemEnabled(menuRevocation, false);
				setItemEnabled(menuSell, false);
				setItemEnabled(menuApply,false);
				setItemEnabled(menuRedemption,false);
				setItemEnabled(menuConfig,false); 
				setItemEnabled(menuNewUser,true); 
				
			}break;
			case 4015:
			case 4016:
			case 4065:
				{
					setItemEnabled(menuRevocation, false);
					setItemEnabled(menuSell, false);
					setItemEnabled(menuApply,false);
					setItemEnabled(menuRedemption,false);
					setItemEnabled(menuConfig,true); 
					setItemEnabled(menuNewUser,false);
				}break;
			default:{
				setItemEnabled(menuRevocation, false);
				setItemEnabled(menuSell, false);
				setItemEnabled(menuApply,false);
				setItemEnabled(menuRedemption,false);
				setItemEnabled(menuConfig,false); 
				setItemEnabled(menuNewUser,false); 
			}break;
		}
		
    	return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Enabled and visible are set together, so a disabled entry is hidden rather than greyed out.
     */
    private void setItemEnabled(MenuItem item,boolean visible){
    	item.setEnabled(visible);
    	item.setVisible(visible);
    }

	@Override
	public void onNextPage() {
		 if (detailValues == null) {
			 return;
		 }
		 // Clamps at the last row; on an empty list the position becomes -1, which
		 // refreshToolButtons treats as no row and shows "-" values.
		 if (detailPosition >= detailValues.size() -1){
	        	detailPosition = detailValues.size() -1;
	        } else {
	        	detailPosition ++;
	        }
		 refreshToolButtons();
	}

	@Override
	public void onPrevPage() {
		// Clamps at 0; no list check is needed because lowering the index needs no upper bound.
		if (detailPosition <= 0){
        	detailPosition = 0 ;
        } else {
        	detailPosition --;
        } 
		refreshToolButtons();
	}
 
	@Override
	protected void onRedemption() {
		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionJJREDEEMFUND);
	}

	@Override
	protected void onApply() {
		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionJJAPPLYFUND);

	}
	
	@Override
	protected void openSwitch() {
		// Reached from the tzt_jyquery_revocation menu entry and dispatches TActionWITHDRAW.
		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionWITHDRAW);
 	}
	
	@Override
	protected void openTradeAction() {
 		// The current row index is stored in the static resultState before the dispatch, so it is
 		// in place when the buy/sell action runs.
 		JyRequestHandler.resultState = detailPosition;
 		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionBUYSALE);
	}
	
	@Override
	protected void onConfig() {
		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionJJFHTypeChange);
	}
	
	@Override
	protected void onNewUser() {
		tradeHandler.dispatchAction(TztJyRzrqActivityQueryDetail.this, ActionType.TActionJJINZHUCEACCOUNTEx);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
 
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jy_detail_up")){
			onPrevPage();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jy_detail_down")){
			onNextPage();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_redemption")){
			onRedemption();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_apply")){
			onApply();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_revocation")){
			openSwitch();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_sell")){
			openTradeAction();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_setting")){
			onConfig();
		}else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_jyquery_newuser")){
			onNewUser();
		}
		
		// Returns true for every item, matched or not, and never calls the base
		// onOptionsItemSelected.
		return true;
	}    
    
	@Override
	protected void onDialogAction(DialogInterface dialogInstance, ActionType action) {
		switch (action) {
		case TActionDlgOk: {
			// Forwards OK presses to the handler with the pending action unless the dialog is the
			// progress dialog; the case then falls into default, which only breaks, and the base
			// handler runs for every action.
			if (tradeHandler != null && (!dialogInstance.equals(progressDialog))) {
				tradeHandler.onDialogResult(TztJyRzrqActivityQueryDetail.this, pendingAction, -1);
			}
		  }
		default:
			break;
		}

		super.onDialogAction(dialogInstance, action);

	}
}
