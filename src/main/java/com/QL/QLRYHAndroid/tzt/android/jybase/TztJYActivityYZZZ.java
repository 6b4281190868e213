/*
 * Runs a screen that moves funds between bank and securities accounts or queries a bank balance,
 * chosen by the integer "tztActivityKind" extra (3808, 3809 or 3811). onCreate binds the views and
 * fills a currency spinner from AppState.keyList and a bank spinner from the per-currency lists in
 * AppState.altRowsByKey. Picking a currency refills the banks; picking a bank decides whether a
 * bank password is needed and reshapes the layout for the kind. Confirm, from the toolbar or menu,
 * checks the selections and amount, writes them into the shared AppState, builds the request for
 * the kind and sends it. onData accepts only replies keyed to this activity's hashCode and shows
 * the returned message as a toast.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;
import com.QL.QLRYHAndroid.tzt.android.widget.TztPassEdit;

public class TztJYActivityYZZZ extends tztActivityjyBase{
	Spinner currencySpinner;
	Spinner bankSpinner;
	EditText amountEdit;
	TztPassEdit passwordEdit;
	TztPassEdit bankPasswordEdit;
	/**
	 * Starts true and is recomputed by AppState.isFlagOn for each bank selection. Kind 3809 forces
	 * it false, and onConfirm reads it to blank the bank password.
	 */
	boolean bankPasswordNeeded = true;
	TextView titleView4;
	/**
	 * Both spinners share this listener, which tells them apart by comparing the parent's hashCode
	 * with each spinner's.
	 */
	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> aParent, View aView,
				int position, long id) {
			if (aParent.hashCode() == currencySpinner.hashCode()) {
				//更新银行列表
				String sMoneyType = (String)currencySpinner.getSelectedItem();
				// With no currency text, the bank spinner keeps its current list.
				if (sMoneyType == null || sMoneyType.length() < 1) {
					return;
				}
				// Replacing the adapter swaps in the bank list stored under the chosen currency,
				// so the bank choice restarts from that list.
				ArrayAdapter<String> l_valueAdapter = new ArrayAdapter<String>(TztJYActivityYZZZ.this, spinnerLayout, AppState.altRowsByKey.get(sMoneyType));
				l_valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
				bankSpinner.setAdapter(l_valueAdapter);
			}else if (aParent.hashCode() == bankSpinner.hashCode()){
				String sBankName = (String)bankSpinner.getSelectedItem();
				// An empty bank name is still passed on, so the flag lookup and the layout update
				// run even when no bank is chosen.
				if (sBankName == null || sBankName.length() < 1) {
					sBankName = "";
				}
				bankPasswordNeeded = AppState.isFlagOn(sBankName);
				// This is the only call to updateViewsForKind, so the title and the hidden rows
				// wait for the bank spinner's first selection event.
				updateViewsForKind();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	@Override
	public boolean onCustomClick(View view){
		boolean bHandled = super.onCustomClick(view);
		return bHandled;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jy_yzzz"));
		
		this.setToolButtonDefault(
				(String)"确定", 
				ToolbarConstants.TZTTBAR_LOCATION_1, 
				ToolbarConstants.TZTTBAR_ACTION_YES);
		this.setToolButtonDefault(
				(String)"取消", 
				ToolbarConstants.TZTTBAR_LOCATION_6, 
				ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		
		keyboardAnchor = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztyzzzlayout"));
		titleView4 = (TextView) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_label_title"));
		currencySpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_spinner_currency"));
		bankSpinner = (Spinner) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_spinner_bank"));
		amountEdit = (EditText) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_edit_amount"));
		passwordEdit = (TztPassEdit) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_edit_password"));
		bankPasswordEdit = (TztPassEdit) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_edit_bankpassword"));
		
		Intent intent = getIntent();
		// A missing extra gives kind 0, which matches no branch in updateViewsForKind or
		// onConfirm, so no request is sent.
		activityKind = (short) intent.getIntExtra("tztActivityKind", 0);
		// Under this setting the system keyboard is suppressed with TYPE_NULL. The three inputs
		// and keyboardAnchor get tags and the inherited focus and click listeners instead.
		if (AppConfig.newAndroidVersion) {//定制方案
			amountEdit.setInputType(InputType.TYPE_NULL);
			passwordEdit.setInputType(InputType.TYPE_NULL);
			bankPasswordEdit.setInputType(InputType.TYPE_NULL);
			amountEdit.setTag("POINTNUM");
			passwordEdit.setTag("NUM");
			bankPasswordEdit.setTag("NUM");
			amountEdit.setOnFocusChangeListener(focusChangeListener);
			passwordEdit.setOnFocusChangeListener(focusChangeListener);
			bankPasswordEdit.setOnFocusChangeListener(focusChangeListener);
			keyboardAnchor.setOnFocusChangeListener(focusChangeListener);
			amountEdit.setOnClickListener(keyClickListener);
			passwordEdit.setOnClickListener(keyClickListener);
			bankPasswordEdit.setOnClickListener(keyClickListener);
			keyboardAnchor.setOnClickListener(keyClickListener);
		}
		
		// Spinners and listeners are set up only when keyList and keyOrder are both non-empty.
		// Otherwise the bank spinner stays empty and onConfirm stops at its bank check.
		if (AppState.keyList.size() > 0 && AppState.keyOrder.size() > 0) {
			ArrayAdapter<String> l_currencyAdapter = new ArrayAdapter<String>(this, spinnerLayout, AppState.keyList);
			l_currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			currencySpinner.setAdapter(l_currencyAdapter);
			// The first bank list belongs to keyList.get(0), which matches the currency spinner's
			// default position.
			ArrayAdapter<String> l_valueAdapter = new ArrayAdapter<String>(this, spinnerLayout, AppState.altRowsByKey.get(AppState.keyList.get(0)));
			l_valueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
			bankSpinner.setAdapter(l_valueAdapter);
			currencySpinner.setOnItemSelectedListener(itemSelectedListener);
			bankSpinner.setOnItemSelectedListener(itemSelectedListener);
			refreshToolButtons();
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) { 
		MenuInflater inflator = getMenuInflater(); 
		inflator.inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
		return super.onCreateOptionsMenu(menu);
	} 
	public boolean onPrepareOptionsMenu(Menu menu) { 
		return super.onPrepareOptionsMenu(menu);
	}
	// 响应菜单项的单击事件的回调方法
	public boolean onOptionsItemSelected(MenuItem item) { 
		//根据item的res_id判断按键情况，给出相应的消息处理方式 
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")) {
			onConfirm();
		} else if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")) {
			onCancel2();
		}
		return true;
	}
	void updateViewsForKind() {
		// Zero layout params collapse the row's space, while INVISIBLE alone would leave a blank
		// gap.
		if (activityKind == 3808) {
			titleView4.setText("银行转证券");
			LinearLayout passlayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_password"));
			passlayout.setLayoutParams(zeroLayoutParams);
			passlayout.setVisibility(View.INVISIBLE);
		}else if (activityKind == 3809){
			titleView4.setText("证券转银行");
			// Kind 3809 clears the flag whatever the bank lookup returned, so the bank password
			// row is always collapsed and hidden here.
			bankPasswordNeeded = false;
			LinearLayout belayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_bankpassword"));
			if (bankPasswordNeeded == false) {
				belayout.setLayoutParams(zeroLayoutParams);
			}
			belayout.setVisibility(bankPasswordNeeded?View.VISIBLE:View.INVISIBLE);
			bankPasswordEdit.setVisibility(bankPasswordNeeded?View.VISIBLE:View.INVISIBLE);
		}else if (activityKind == 3811){
			titleView4.setText("查询余额");
			LinearLayout currencyInputLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_currency"));
			LinearLayout amountInputLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_amount"));
			LinearLayout bankInputLayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_bank"));
			currencyInputLayout.setLayoutParams(zeroLayoutParams);
			currencyInputLayout.setVisibility(View.INVISIBLE);
			amountInputLayout.setLayoutParams(zeroLayoutParams);
			amountInputLayout.setVisibility(View.INVISIBLE);
			bankInputLayout.setBackgroundResource(AppConfig.getDrawableId(instance, "tzttablegroupcellheader"));
			LinearLayout passlayout = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tzt_yzzz_layout_password"));
			passlayout.setLayoutParams(zeroLayoutParams);
			passlayout.setVisibility(View.INVISIBLE);
			passwordEdit.setVisibility(View.INVISIBLE);
		}
		// The window title copies the label, so kinds without a branch keep the layout's own text.
		setTitle(titleView4.getText().toString());
	}
	@Override
	protected void refreshToolButtons() {
		switch (refreshType) {
		}
		super.refreshToolButtons();
	}
	@Override
	protected boolean isFinishBlocked(){
		return super.isFinishBlocked();
	}
	@Override
	protected void onCancel2(){
		goBack();
	}
	@Override
	protected void onConfirm(){
		// With no bank selected, confirm returns with no message and no request.
		String sBankName = (String)bankSpinner.getSelectedItem();
		if (sBankName == null || sBankName.length() < 1) {
			return;
		}
		AppState.selectBankKey(sBankName);
		
		// Both passwords are read from the tag stored under the tztpasstag string id, not from the
		// visible text.
		String sPassword = passwordEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
		if (sPassword == null){
			sPassword = "";
		}
		String sBankPassword = bankPasswordEdit.getTag(AppConfig.getStringId(instance, "tztpasstag")).toString();
		if(sBankPassword == null){
			sBankPassword = "";
		}
		String sMoneyType = "";
		// A balance query skips the currency, so an empty money key is stored.
		if (activityKind != 3811) {
			sMoneyType = (String)currencySpinner.getSelectedItem();
			if (sMoneyType == null || sMoneyType.length() < 1) {
				return;
			}
		}
		AppState.selectMoneyKey(sMoneyType);
		
		String str="";
		// Transfers need an amount. Empty text returns silently, and text parsing below 0.0001,
		// such as "0.00005", shows a message. Other kinds send the volume "0".
		if (activityKind == 3808 || activityKind == 3809) {
		    str = amountEdit.getText().toString();
		    if( (str != null) && (str.length() <= 0)){
			    return;
		    }
		    if (AppConfig.parseDoubleOrDefault(str,0.0)<0.0001) {
		    	showMessage("输入金额无效");
		    	return;
			}
		}else {
			str = "0";
		}
		AppState.setBankVolume(str);
		
		AppState.setBankPassword(sBankPassword);
		
		AppState.setPassword(sPassword);
		
		// This hashCode is the value onData checks to accept a reply.
		AppState.setFuncNo(hashCode());
		if (activityKind == 3809) {
			// The bank password is blanked whenever the flag is false. For 3809 that holds once
			// updateViewsForKind has run.
			if (bankPasswordNeeded == false) {
				AppState.setBankPassword("");
			}
			// 3809 uses buildTransferIn, 3808 uses buildTransferOut and 3811 uses
			// buildFetchRequest. Any other kind clears requestName and returns before sending.
			requestName = AppState.buildTransferIn();
		}else if (activityKind == 3808) {
			requestName = AppState.buildTransferOut();
		}else if (activityKind == 3811) {
			requestName = AppState.buildFetchRequest();
		}else {
			requestName = "";
			return;
		}

		// Progress text shown while the request is pending.
		actionText = "正在提交数据,请稍候...";
		
		requestData("");
	}
	@Override
	public boolean onData(byte[] data, ResponseData responseData, int dataType){
		boolean bOk = false;
		super.onData(data, responseData, dataType);
		
		// Replies not keyed to this activity's hashCode return false before stopProgress, so they
		// leave the progress state untouched.
		if (packetBuffer.size() < 0 || !packetBuffer.checkIphoneKey(hashCode())) {
			//不是本次请求的
			return bOk;
		}
		stopProgress();
		//更新响应消息
		actionText = packetBuffer.getErrorMessage();
		// A negative error number means failure: the server message is toasted and false is
		// returned. Retry-type codes also reset state with TradeRequestBuilder.spareCounter.
		if(packetBuffer.getErrorNo() < 0){
			//提交失败
			refreshType = ActionType.TRefreshToast;
			postRefresh();
			
			if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) {
				resetState(TradeRequestBuilder.spareCounter);
			}
			
			return bOk;
		}
	    //提交成功
		bOk = true;
		if (packetBuffer.getErrorMessage().length() > 0) {
			refreshType = ActionType.TRefreshToast;
			postRefresh();
		}
		return bOk;
	}
}
