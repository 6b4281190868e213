/*
 * Runs a screen for moving funds between two accounts. On creation it sends an account query, and
 * fills both account spinners from the reply. On confirmation it sends a transfer request built
 * from the two selections and the typed amount. Replies reach onData, which accepts only packets
 * tagged with this activity's hashCode, the same key attached to every outgoing request. The
 * account list is built in isFinishBlocked when the buffered packet is the query reply.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

import java.util.ArrayList;
import java.util.LinkedList;

public class TztJYActivityZJNZ extends tztActivityjyBase {

		
	TextView titleLabel;
	Spinner outAccountSpinner;
	Spinner inAccountSpinner;
	EditText amountInput;
	
	/**
	 * Parallel lists filled from the same reply rows. onConfirm looks up a code by the index of
	 * the selected name, so both lists must keep the same length and order.
	 */
	ArrayList<String> outAccountNames = new ArrayList<String>();
	ArrayList<String> outAccountCodes = new ArrayList<String>();
	
	int lastOutIndex = -1;
	int lastInIndex = -1;
	
	@Override
	public boolean onCustomClick(View v) {
		return super.onCustomClick(v);
	}

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppConfig.getLayoutId(instance, "tzt_jy_zjnz"));
    	
		// 标题
    	setDefaultTitle();
    	
    	setToolButtonDefault("确定", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
    	setToolButtonDefault("取消", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		
		//获取控件
		keyboardAnchor = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztzjnzlayout"));
		titleLabel = (TextView) findViewById(AppConfig.getViewId(instance, "tzt_zjnz_label_title"));
		outAccountSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tzt_zjnz_spinner_out"));
		inAccountSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tzt_zjnz_spinner_in"));
		
		amountInput = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_zjnz_edit_amount"));
		
		activityKind = (short)getIntent().getIntExtra("tztActivityKind", 0);
		
    	// On newer builds the system keyboard is suppressed with input type 0. The POINTNUM tag
    	// and the shared focus and click listeners then handle input for the amount field and its
    	// container.
    	if (AppConfig.newAndroidVersion){
		  amountInput.setInputType(0);	
	      amountInput.setTag("POINTNUM");
	      amountInput.setOnFocusChangeListener(focusChangeListener);
	      keyboardAnchor.setOnFocusChangeListener(focusChangeListener);
	      amountInput.setOnClickListener(keyClickListener);
	      keyboardAnchor.setOnClickListener(keyClickListener);
      }
    	
		// The activity title is copied from the label text defined in the layout.
		setTitle(titleLabel.getText().toString());
		
		resetState();
		
		refreshToolButtons();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflate = getMenuInflater();
		menuInflate.inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")){
    		//确定
    		onConfirm();
    	}
    	else if(item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")){
    		//取消
    		onCancel2();
    	}
		return true;
	}
	
	/**
	 * Clears the remembered spinner indexes and sends the account query tagged with hashCode().
	 * Its reply fills the spinners in isFinishBlocked.
	 */
	void resetState(){
		lastOutIndex = -1;
		lastInIndex = -1;
		
		requestName = TradeRequestBuilder.buildActionQuery194("", hashCode());
		
		actionText = "正在提交数据,请稍候...";
    	requestData("");
	}

	@Override
	protected void refreshToolButtons() {
		// Only a default branch exists, so every refresh type goes straight to the base handling.
		switch (refreshType) {
		default:
			break;
		}
		super.refreshToolButtons();
	}
	
	
	@Override
	protected boolean isFinishBlocked() {

		if( packetBuffer.isAction194() ){
			// An empty grid returns false at once, without reaching the base class check.
			if( packetBuffer.gridCount()<1 ){
				return false;
			}
			
			LinkedList<String[]> packetList = packetBuffer.getRows();
			if( packetList==null || packetList.size()<1 ){
				return false;
			}
			
			int outZhIndex = packetBuffer.getInt("JJZJZH", -1);
			int typeIndex = packetBuffer.getInt("JJMoneyType", -1);
			
			String[] dataLine;
			
			final int dataLength = packetList.size();
			
			outAccountNames.clear();
			outAccountCodes.clear();
			
			// Row 0 is skipped, as onData also treats the first row as column titles. Rows shorter
			// than either column index are dropped. Column 0 feeds both the name list and the code
			// list.
			for( int i=1; i < dataLength; ++i ){
				dataLine = packetList.get(i);
				if (dataLine==null || dataLine.length<outZhIndex || dataLine.length<typeIndex ){
					continue;
				}

				outAccountNames.add(dataLine[0]);
				  
				outAccountCodes.add(dataLine[0]);
			}
			
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	                spinnerLayout, outAccountNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
			outAccountSpinner.setAdapter(adapter);
			
			
			//重新处理一个
			adapter = new ArrayAdapter<String>(this,
	                spinnerLayout, outAccountNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        
			inAccountSpinner.setAdapter(adapter);
		}
		else{
			packetBuffer.isAction196();
		}
		
		return super.isFinishBlocked();
	}
	
	@Override
	protected void onCancel2() {
		goBack();
	}

	@Override
	protected void onConfirm() {
		// The out spinner's choice is held in inName and sent as outFundAccount. The in spinner's
		// choice is held in outName and sent as inFundAccount.
		String inName = (String) outAccountSpinner.getSelectedItem();
		
		if( inName==null || inName.length()<1 ){
			return;
		}
		
		String inCode = "";
		
		int index = outAccountNames.indexOf(inName);
		
		// A name missing from the list leaves the cash check code empty rather than failing.
		if( index<0 || index>=outAccountCodes.size() ){
			inCode = "";
		}
		else{
			inCode = outAccountCodes.get(index);
		}
		
		String outName = (String) inAccountSpinner.getSelectedItem();
		if( outName==null || outName.length()<1 ){
			return;
		}
		
		// Same account on both sides, ignoring case, e.g. "a01" and "A01", is refused with a
		// message.
		if( inName.compareToIgnoreCase(outName)==0 ){
			showMessage("转入帐号和转出帐号不能相同");
			return;
		}
		
		String amount = amountInput.getText().toString();
		// An empty amount returns silently.
		if( amount!=null && amount.length()<1 ){
			return;
		}
		
		// Text that does not parse becomes 0.0. Any value under 0.0001 shows an error, e.g.
		// "0.00001" or "abc".
		if( AppConfig.parseDoubleOrDefault(amount, 0.0) < 0.0001 ){
			showMessage("输入金额无效");
			return;
		}
		
		// This local variable shadows the refreshType field, which stays unchanged here.
		BankTransferIn refreshType = new BankTransferIn();
		
		refreshType.iphoneKey = this.hashCode();
		refreshType.cashCheck = inCode;
		refreshType.outFundAccount = inName;
		refreshType.inFundAccount = outName;
		refreshType.bankVolume = amount;
		
		requestName = TradeRequestBuilder.buildBankIn(refreshType, "");
		
		actionText = "正在提交数据,请稍候...";
    	requestData("");
		
	}

	@Override
	public boolean onData(byte[] pData, ResponseData pPacket, int dataLength) {
		super.onData(pData, pPacket, dataLength);
		
		if( packetBuffer.size() < 0 ){
			return false;
		}
		
		// Drops replies whose key is not this activity's hashCode, which requests from other
		// screens would carry.
		if( !packetBuffer.checkIphoneKey(hashCode()) ){
			return false;
		}
		
		stopProgress();
		
		actionText = packetBuffer.getErrorMessage();
		
		// A negative error number shows the server message as a toast. For retryable codes,
		// resetState is run again with the spare counter.
		if( packetBuffer.getErrorNo()<0 ){
			refreshType = ActionType.TRefreshToast;
			postRefresh();
			
			if( TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo()) ){
				resetState(TradeRequestBuilder.spareCounter);
			}
			
			return false;			
		}
		
		refreshType = ActionType.TRefreshDealResult;
		
		if( packetBuffer.isAction196() ){
		
			if( packetBuffer.gridCount()<1 ){
				return false;
			}
			
			LinkedList<String[]> packetList = packetBuffer.getRows();
			
			String[] dataLine;
			String outZhTitle = "";
			String outZhString = "";
			String amountTitle = "";
			String amountString = "";
			String actionString = "";
			
			if( packetList==null || packetList.size()<1 ){
				return false;
			}
			final int rowCount = packetList.size();
			// Row 0 supplies the titles and later rows the values. E.g. titles ["Acct","Amt"] with
			// rows ["A1","100"] and ["A2","50"] give "Acct:A1;A2;Amt:100;50;", which is appended
			// to the server message.
			dataLine = packetList.get(0);
			if (dataLine==null || dataLine.length<2){
				return false;
			}
			
			outZhTitle = dataLine[0] + ":";
			amountTitle = dataLine[1] + ":";
			
			for( int i=1; i < rowCount; ++i ){
				dataLine = packetList.get(i);
				if (dataLine==null || dataLine.length<2 ){
					continue;
				}

				outZhString += dataLine[0] + ";";
				amountString += dataLine[1] + ";";
				
			}
			
			actionString = outZhTitle + outZhString + amountTitle + amountString;
			actionText += actionString;

			
			refreshType = ActionType.TRefreshToast;
			postRefresh();
		}
		
		// Posts a refresh for every successful reply, using whichever refresh type was set last.
		postRefresh();
		return true;
	}

}
