/*
 * Base screen for quote views: it picks the options menu and toolbar buttons by activityKind,
 * sends menu picks to base-class actions, and offers an indicator and cycle chooser. Subclasses
 * supply the chooser's data through getCycleOptions, getSelectedIndicator and getSelectedCycle,
 * and get the user's picks back through applyCycleSelection. The defaults here return null or
 * empty strings and do nothing. The chooser is built either as a dialog in onCreateDialog or as a
 * PopupWindow in showCycleIndexDialog; the popup is kept in cyclePopup, so a reopen replaces it
 * and onDestroy closes it. Refresh, paging and data callbacks are empty hooks for subclasses to
 * fill.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.PacketBits;
import com.QL.QLRYHAndroid.tzt.android.common.ResponseListener;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.chart.StockListStore;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.RawTradeHeader;
import com.QL.QLRYHAndroid.tzt.NotifyConfig;

import java.util.ArrayList;

public class tztActivityTztHqBase extends tztActivityBaseDialog implements ResponseListener {

	/**
	 * Popup currently shown by showCycleIndexDialog. It is kept so that a later call, or
	 * onDestroy, can dismiss it before it is lost.
	 */
	PopupWindow		cyclePopup = null;
	/**
	 * Adapters for the indicator and cycle spinners, built from entries 0 and 1 of
	 * getCycleOptions. The popup's OK handler reads the chosen strings back from them.
	 */
	ArrayAdapter<String>	cycleAdapter1 = null;
	ArrayAdapter<String>	cycleAdapter2 = null;

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the chooser dialog id is built here; every other id goes to the base class.
		if (id == AppConfig.getViewId(instance, "tzt_ab_cycleindex")){
			View v = LayoutInflater.from(this).inflate(AppConfig.getLayoutId(instance,"tzt_tech_cycleindex_spinner"), null); 
			// 下拉选择框
			final Spinner spinner1 = (Spinner)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_spinner1"));
			final Spinner spinner2 = (Spinner)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_spinner2"));
			TextView t1 = (TextView)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_text1"));
			TextView t2 = (TextView)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_text2"));
			
			// Spinners are filled and preselected only for kind 3402; for other kinds the dialog
			// shows the layout with empty spinners.
			if (activityKind == 3402){
				ArrayList<ArrayList<String>> cycleList = getCycleOptions();
				if ( cycleList != null ){
					ArrayList<String>  indicators = cycleList.get(0);
					cycleAdapter1 = new ArrayAdapter<String>(this, spinnerLayout, indicators);
					cycleAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
					spinner1.setAdapter(cycleAdapter1);
		
					ArrayList<String>  cycles = cycleList.get(1);
					cycleAdapter2 = new ArrayAdapter<String>(this, spinnerLayout, cycles);
					cycleAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
					spinner2.setAdapter(cycleAdapter2);
				}
				
				ArrayList<String>  indicators = cycleList.get(0);
				ArrayList<String>  cycles = cycleList.get(1);

				// Preselect the first entry equal to the current indicator; if none matches,
				// position 0 stays. With indicators [A, B, C] and current B, selectedPos becomes
				// 1.
				int selectedPos = 0;
				for (int i = 0; i < indicators.size(); i++) {
					if (indicators.get(i).toString() .compareTo(getSelectedIndicator()) == 0){
						selectedPos = i;
						break;
					}
				}
				int selectedPos2 = 0;
				for (int i = 0; i < cycles.size(); i++) {
					if (cycles.get(i).toString().compareTo(getSelectedCycle()) == 0) {
						selectedPos2 = i;
						break;
					}
				}

				spinner1.setSelection(selectedPos);
				spinner2.setSelection(selectedPos2);
			}
			
			// On the light theme the label backgrounds are removed.
			if (!AppConfig.blackBackground){
				t1.setBackgroundDrawable(null);
				t2.setBackgroundDrawable(null);
			}
	        // Both buttons have empty listeners, so either one only closes the dialog and no
	        // choice is applied from this dialog.
	        return new AlertDialog.Builder(this)  
		        .setTitle("请选择指标和周期")  
		        .setView(v)  
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        	@Override
		        	public void onClick(DialogInterface dialog, int whichButton) {
		        	}  
		        })  
		        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int whichButton) {  
		                }
		        })
            	.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the global AppConfig.retryCount to 0 each time a screen of this kind is created.
		int originalRetryCount = AppConfig.retryCount;
		AppConfig.retryCount = 0;
	}

	@Override
	protected void onDestroy() {
		// Close the chooser popup before the activity goes away.
		if (cyclePopup != null) {
			cyclePopup.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		
		MenuInflater inflater = getMenuInflater();
		// Each kind gets its own menu resource; kinds other than 3401, 3402, 3418 and 3419 inflate
		// nothing here and keep only what the base class adds.
		if (activityKind == 3401){
			inflater.inflate(AppConfig.getMenuId(instance, "tztactivitytztbasemenu_trend"), menu); 
		}
		else if (activityKind == 3402 ){
			inflater.inflate(AppConfig.getMenuId(instance, "tztactivitytztbasemenu_tech"), menu); 
		}
		else if (activityKind == 3418 || activityKind == 3419){
			inflater.inflate(AppConfig.getMenuId(instance, "tztactivitytztbasemenu_newprice"), menu); 
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void openMenu(){
		super.openMenu();
		// After the base class opens the menu, the options item is triggered at once so its
		// submenu shows directly.
		optionsMenu.performIdentifierAction(AppConfig.getViewId(instance, "tzt_ab_options"), 0);
	}


	@Override
	public void onProgressFinished(){
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu  menu)
	{
		MenuItem hideMenu = null;
		MenuItem showMenu = null;
		MenuItem scMenu = null;
	
		// When the current stock is in StockListStore, tzt_ab_inselfstock is hidden and
		// tzt_ab_outselfstock shown; with no stock or an unlisted one it is the reverse.
		if (currentStock != null && StockListStore.isSelected(currentStock)){
			hideMenu = menu.findItem(AppConfig.getViewId(instance, "tzt_ab_inselfstock")); 
			showMenu = menu.findItem(AppConfig.getViewId(instance, "tzt_ab_outselfstock")); 
		}
		else{
			hideMenu = menu.findItem(AppConfig.getViewId(instance,"tzt_ab_outselfstock")); 
			showMenu = menu.findItem(AppConfig.getViewId(instance, "tzt_ab_inselfstock")); 
		}
		
		// For codes that PacketBits.isSpecialCode accepts, the screen-switch item is hidden as
		// well.
		if (currentStock != null && PacketBits.isSpecialCode(currentStock.header.code)){
			// 指数
			scMenu =  menu.findItem(AppConfig.getViewId(instance, "tzt_ab_screenswitch")); 
		}
		
		// Unless keyIs3400 is set, the home item is disabled while ActivityLauncher.activity is
		// set.
		if (!NotifyConfig.keyIs3400){
			if (ActivityLauncher.activity != null) {
				MenuItem home = menu.findItem(AppConfig.getViewId(instance, "tzt_ab_index"));
				if (home != null){
					home.setEnabled(false);
				}
			}
		}
		
		// Either entry may be null when the item is absent from the inflated menu; nulls are
		// skipped below.
		MenuItem menuArray[] = { hideMenu, scMenu };
		
		for ( int i = 0 ; i < menuArray.length ; i++) {
			if (menuArray[i]!= null) {
				menuArray[i].setEnabled(false);
				menuArray[i].setVisible(false);
				Logger.log("htappdebug", "onPrepareOptionsMenu dele" + menuArray[i].getTitle().toString());
			}
		}
		if (showMenu != null) {
			showMenu.setEnabled(true);
			showMenu.setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu); 
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Ids come from resource names at run time and are not constants, so they are compared in
		// an if chain instead of a switch. tzt_ab_orders and tzt_ab_stockentrust both lead to
		// buyStock.
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_options")){
			// 选项菜单交由基类处理
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_selfstock")){
			openWatchlist();
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_inselfstock")) {
			addUserStock();
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_outselfstock"))
		{
			removeUserStock();
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_screenswitch")){
			showDialog(AppConfig.getViewId(instance, "tzt_ab_screenswitch"));
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_agencytransaction"))	{
			openQuote();
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_revocation")){
			openSwitch();
		}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_index"))	{	openHome();	}
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_trend"))	{	openStockMenu(); }
		else if (item.getItemId() ==  AppConfig.getViewId(instance,	"tzt_ab_tech")){ openDetailPage(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_f10"))	{	openEntrust(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_orders"))	{	buyStock(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_refresh"))	{ onRefresh(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_cycleindex")){ showCycleIndexDialog(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_big")) {	onLarger(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_small")){  onSmaller(); }
		else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_ab_stockentrust")){ buyStock();	}
		
		// Every item, handled here or not, is still passed to the base class.
		return super.onOptionsItemSelected(item);
	}


	

	/**
	 * Hook called by onLarger and onSmaller with a size code; the default ignores it.
	 */
	protected void setFontSize(short fontHeight){
	}
	/**
	 * Current chooser values, compared with each list entry to pick the preselected spinner
	 * positions.
	 */
	protected String  getSelectedIndicator(){
		return "";
	}
	protected String getSelectedCycle(){
		return "";
	}
	/**
	 * Called once with the chosen indicator and once with the chosen cycle when the popup's OK is
	 * pressed.
	 */
	protected void  applyCycleSelection(String  s){
		
	}
	/**
	 * Must return a list whose entries 0 and 1 are the indicator and cycle names for the chooser
	 * to be filled; null leaves the spinners empty.
	 */
	protected ArrayList<ArrayList<String>> getCycleOptions(){
		return null;
	}


	@Override
	public void onDataReceived(byte buf[], RawTradeHeader srcHeader, int nSeqID) {
	}

	public void onEventReceived(FixedString2 eventName) {
	}




	@Override
	protected void onLarger() {
		// onLarger and onSmaller differ only in the code they hand to setFontSize.
		setFontSize((short)1654);
	}

	@Override
	protected void onSmaller() {
		setFontSize((short)1655);
	}

	// 刷新完毕通知
	@Override
	public void onRefreshDone(){

	}

	// 刷新数据请求，具体处理请继承的Activity中处理
	@Override
	public void onRefresh(){
		// Without an override, a refresh completes at once by calling the done hook.
		onRefreshDone();
	}

	@Override
	public void onNextPage(){

	}
	@Override
	public void onPrevPage(){

	}

	@Override
	protected void bindToolButtons() {
		// Kind 3438 gets only a back button in slot 1; every other kind gets options, refresh and
		// back in slots 1, 3 and 6.
		if (activityKind != 3438){
			setToolButtonDefault("选项", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_OPTION);
			setToolButtonDefault("刷新", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_REFRESH);
			setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);
		}
		else{
			setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_BACK);
		}
		// Kind-specific buttons follow; kinds 3401, 3418 and 3419 set slot 3 to orders and kind
		// 3402 sets it to larger, after refresh was placed there above.
		if (activityKind == 3401){
			setToolButtonDefault("K线", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_TECH);
			setToolButtonDefault("下单", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_ORDERS);
			setToolButtonDefault("F10", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_F10);
			
		}
		else if (activityKind == 3402){
			setToolButtonDefault("分时", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_TREND);
			setToolButtonDefault("放大", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_LARGER);
			setToolButtonDefault("缩小", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_SMALLER);
		}
		else if (activityKind == 3418 || activityKind == 3419){
			setToolButtonDefault("分时", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_TREND);
			setToolButtonDefault("下单", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_ORDERS);
			setToolButtonDefault("F10", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_F10);
		}
		clearToolButtons();
	}

	/**
	 * Builds the chooser as a popup with its own OK and Cancel buttons, centred over the
	 * tzttechlayout view and sized to screen width minus 30 by a fixed height.
	 */
	private void showCycleIndexDialog() {
		View v = LayoutInflater.from(this).inflate(AppConfig.getLayoutId(instance,"tzt_tech_cycleindex_spinner"), null); 
		
		// 下拉选择框
		final Spinner spinner1 = (Spinner)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_spinner1"));
		final Spinner spinner2 = (Spinner)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_spinner2"));
		Button btnOK = (Button)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_button_ok"));
		Button btnCancel = (Button)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_button_cancel"));

		TextView t1 = (TextView)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_text1"));
		TextView t2 = (TextView)v.findViewById(AppConfig.getViewId(instance,"tzt_ci_text2"));
		
		// Label backgrounds are always removed here; the dark theme darkens the whole panel, the
		// light theme darkens only the label text.
		t1.setBackgroundDrawable(null);
		t2.setBackgroundDrawable(null);

		if (AppConfig.blackBackground){
			v.setBackgroundColor(Color.DKGRAY);
		}
		else{
			t1.setTextColor(Color.DKGRAY);
			t2.setTextColor(Color.DKGRAY);
		}
		
		// Popup height is 600 px, or 280 on a 320 by 480 screen, where the label backgrounds are
		// cleared once more.
		int SPINNER_HEIGHT_DEFAULT = 600;

		if(AppConfig.screenHeight == 480 && AppConfig.screenWidth == 320){
			SPINNER_HEIGHT_DEFAULT = 280;

			t1.setBackgroundDrawable(null);
			t2.setBackgroundDrawable(null);
		}
		
		if (activityKind == 3402){

			ArrayList<ArrayList<String>>  cycleList = getCycleOptions();
			if ( cycleList != null ){
				ArrayList<String>  indicators = cycleList.get(0);
				cycleAdapter1 = new ArrayAdapter<String>(this, spinnerLayout, indicators);
				cycleAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
				spinner1.setAdapter(cycleAdapter1);
	
				ArrayList<String>  cycles = cycleList.get(1);
				cycleAdapter2 = new ArrayAdapter<String>(this, spinnerLayout, cycles);
				cycleAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
				spinner2.setAdapter(cycleAdapter2);
			}
			// Falls back to empty lists when there are no options, so both loops below run zero
			// times and each spinner is set to position 0.
			ArrayList<String>  indicators = cycleList != null ? cycleList.get(0) : new ArrayList<String>();
			ArrayList<String>  cycles = cycleList != null ? cycleList.get(1) : new ArrayList<String>();

			int selectedPos = 0;
			for (int i = 0; i < indicators.size(); i++) {
				if (indicators.get(i).toString() .compareTo(getSelectedIndicator()) == 0){
					selectedPos = i;
					break;
				}
			}
			int selectedPos2 = 0;
			for (int i = 0; i < cycles.size(); i++) {
				if (cycles.get(i).toString().compareTo(getSelectedCycle()) == 0) {
					selectedPos2 = i;
					break;
				}
			}

			spinner1.setSelection(selectedPos);
			spinner2.setSelection(selectedPos2);
		}
		
		
		// OK applies the indicator, then the cycle, through separate applyCycleSelection calls,
		// reading the strings from the adapters built above, then closes the popup.
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str = cycleAdapter1.getItem(spinner1.getSelectedItemPosition());
				applyCycleSelection(str);
				str = cycleAdapter2.getItem(spinner2.getSelectedItemPosition());
				applyCycleSelection(str);
				if (cyclePopup != null) {
					cyclePopup.dismiss();
				}
			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cyclePopup != null) {
					cyclePopup.dismiss();
				}
			}
		});
		
		// Any popup still open from an earlier call is closed before the field is replaced, so
		// only the newest one is referenced.
		if (cyclePopup != null) {
			cyclePopup.dismiss();
		}
		cyclePopup = new PopupWindow(v, AppConfig.screenWidth - 30, SPINNER_HEIGHT_DEFAULT);

		// Anchored to the LinearLayout with id tzttechlayout in the current content, centred with
		// no offset.
		cyclePopup.showAtLocation((LinearLayout) findViewById(AppConfig.getViewId(instance, "tzttechlayout")), Gravity.CENTER, 0, 0);
	}
}
