/*
 * Lets the user change the dividend mode of one fund. onCreate stores the fund code, company code,
 * name and current mode from the intent in the texts list and fills a spinner with the modes from
 * a "|"-separated string resource; the chosen position is kept in selectedIndex. On confirm, the
 * code and company are checked, then a dividend request is sent that carries the spinner position
 * as its flag and this object's hashCode as its key. onData handles only replies that carry that
 * key. refreshToolButtons copies texts into their views.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.LinkedList;

public class tztActivityJyFundFhsz extends tztActivityjyBase {
	
	/**
	 * Slots shared by textViews and texts; no view is bound to the SPARE_INDEX slot, so it is
	 * never displayed.
	 */
	static final int CODE_INDEX = 0;
	static final int SPARE_INDEX = 1;
	static final int FHTYPE_INDEX = 2;
	static final int NAME_INDEX = 3;
	
	Spinner spinner;
	
	/**
	 * Parallel lists: the view at position i shows the string at position i of texts.
	 */
	LinkedList<TextView> textViews = new LinkedList<TextView>();
	LinkedList<String> texts = new LinkedList<String>();
	String fundCompany = "";
	/**
	 * Spinner position, starting at -1 until onCreate sets it to 0; it becomes the request flag.
	 */
	int selectedIndex = -1;
	int maxIndex = NAME_INDEX;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 4015);
		
		setContentView(AppConfig.getLayoutId(instance, "tzt_jyfund_fhsz"));

		setToolButtonDefault("更改", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_UPDATE);
		setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_2, ToolbarConstants.TZTTBAR_ACTION_NULL);
		setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_3, ToolbarConstants.TZTTBAR_ACTION_NULL);
		setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_4, ToolbarConstants.TZTTBAR_ACTION_NULL);
		setToolButtonDefault("", ToolbarConstants.TZTTBAR_LOCATION_5, ToolbarConstants.TZTTBAR_ACTION_NULL);
		setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		
		spinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_fhsz_edit_fhfs"));
		
		// Pads both lists to maxIndex + 1 = 4 entries so the set calls at fixed indexes below have
		// slots to replace.
		for(int i = 0; i <= maxIndex; i++){
			
			textViews.add(null);
			texts.add("");
		}
		
		textViews.set(CODE_INDEX, (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fhsz_edit_code")));
		textViews.set(FHTYPE_INDEX, (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fhfs_edit_dqsz")));
		textViews.set(NAME_INDEX, (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fhfs_edit_name")));
		
		String fundCode = getIntent().getStringExtra("tztFundCode");
		fundCompany = getIntent().getStringExtra("tztFundGSDM");
		String fundName = getIntent().getStringExtra("tztFundName");
		String fhType = getIntent().getStringExtra("tztFundFhtype");
		
		texts.set(CODE_INDEX, fundCode);
		texts.set(FHTYPE_INDEX, fhType);
		texts.set(NAME_INDEX, fundName);
		
		String s = this.getResources().getString(AppConfig.getStringId(instance, "tztfundfhfslist"));
		// Item order fixes the flag values: the first entry sends flag 0, the second flag 1, and
		// so on.
		String[] list = AppConfig.split(s, "|");
		
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(this, spinnerLayout, list);  
		  
		//设置下拉列表的风格 
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 
		//将adapter 添加到spinner中 
		spinner.setAdapter(mAdapter);
		
		spinner.setOnItemSelectedListener(itemListener);
		
		//设置默认值 
        selectedIndex = 0;
		// Starts on the first item, so confirming without touching the spinner sends flag 0.
		spinner.setSelection(selectedIndex);
		
		TextView text = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fhsz_label_title"));
		
		// Fills the text views if refreshType is none or deal result.
		refreshToolButtons();		
		setTitle(text.getText().toString());
	}
	
	private AdapterView.OnItemSelectedListener itemListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			selectedIndex = position;
		}
	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	        
        getMenuInflater().inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
        return super.onCreateOptionsMenu(menu);
    }	
 
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	
		MenuItem menuItem1 = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_yes"));
		MenuItem menuItem2 = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_no"));
		
		menuItem1.setTitle("更改");
		menuItem2.setTitle("返回");
		
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        
    	// Menu ids are looked up by name at run time, so they are compared with if/else rather
    	// than a switch on constants.
    	if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")) {
        	onConfirm();
        }else if(item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")) {
        	onCancel2();
        }
        
        return true;
    }
    
	@Override
	protected void onCancel2() {
	
		goBack();
	}
	
	@Override
	protected void onConfirm() {
		
		String code = texts.get(CODE_INDEX);
		// A code shorter than six characters, for example "12345", only shows a message and sends
		// nothing.
		if(code.length() < 6){
			
			showMessage("输入基金代码不正确！");
			
		}else if(fundCompany == null || fundCompany.length() < 1){
			
			showMessage("基金公司代码错误，请重新查询！");
			
		}else{
		
			FundDividendRequest request = new FundDividendRequest();
			
			request.flag = (char)selectedIndex;
			request.mode = '\uffff';
			// The hashCode tags the request so that onData can pick out its own reply with
			// checkIphoneKey.
			request.index = hashCode();
			request.code = code;
			// The company code travels in the request's name field, not the fund name.
			request.name = fundCompany;
			
			requestName = TradeRequestBuilder.buildFundDividend(request, "");
			actionText = "正在提交更改,请稍候..";
			requestData(null);
		}
	}
	
	@Override
	public boolean onData(byte[] pData, ResponseData packet, int kind) {
		
		boolean handle = false;
		
		// The superclass call fills packetBuffer before it is read below.
		super.onData(pData, packet, kind);
		
		if(packetBuffer.size() >= 0 && packetBuffer.checkIphoneKey(hashCode())){
			
			stopProgress();
			
			actionText = packetBuffer.getErrorMessage();
			
			// A negative error number is a failure: it is shown as a toast and false is returned;
			// for retry codes the state is reset with the spare counter first.
			if(packetBuffer.getErrorNo() < 0){
				
				if(TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())){
					resetState(TradeRequestBuilder.spareCounter);
				}
				
				refreshType = ActionType.TRefreshToast;				
				
				postRefresh();
				
			}else{

				// On success the message is shown and true reports the packet as handled.
				refreshType = ActionType.TRefreshMsg;
				
				postRefresh();
				handle = true;
			}
		}
		
		return handle;
	}
	
	private void resetTexts(){
		
		for(int i = 0; i < textViews.size(); i++){
			
			TextView text = textViews.get(i);
			
			// Skips slots without a view, such as SPARE_INDEX.
			if(text != null)
				text.setText(texts.get(i));
		}
	}

	@Override
	protected void refreshToolButtons() {
		
		// Only these two refresh types rewrite the text views; the toast and message refreshes
		// leave them as they are.
		switch(refreshType){
			case TRefreshNone:
			case TRefreshDealResult:
				resetTexts();
				
				break;
			default:
				break;
		}
		
		super.refreshToolButtons();
	}
	
	@Override	
	protected boolean isFinishBlocked(){
		return super.isFinishBlocked();
	}
	
}
