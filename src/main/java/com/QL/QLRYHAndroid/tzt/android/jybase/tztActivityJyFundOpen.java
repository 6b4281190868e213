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

import java.util.LinkedList;

// 交易开户
public class tztActivityJyFundOpen extends tztActivityjyBase {

	LinkedList<TextView> fieldViews = new LinkedList<TextView>();
	LinkedList<String> fieldValues = new LinkedList<String>();
	Spinner typeSpinner;
	EditText accountEdit;
	int selectedType = -1;
	String fundCode = "";

	int codeIndex  = 0;
	int nameIndex  = 1;
	int accountIndex = 2;
	int maxIndex = accountIndex;

	int centerBackground = 0;
	int footerBackground = 0;
	int spinnerLayout3 = 0;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityKind = (short)getIntent().getIntExtra("tztActivityKind",4013);
		setContentView(AppConfig.getLayoutId(instance, "tzt_jyfund_open"));
		centerBackground = AppConfig.getDrawableId(instance, "tzttablegroupcellcenter");
		footerBackground = AppConfig.getDrawableId(instance, "tzttablegroupcellfooter");
		spinnerLayout3 = spinnerLayout;
		setDefaultTitle();
		setToolButtonDefault("开户",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_NEWUSER);
		setToolButtonDefault("返回",ToolbarConstants.TZTTBAR_LOCATION_6,ToolbarConstants.TZTTBAR_ACTION_CANCEL);
		
		typeSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_edit_type"));
		for (int i = 0 ;i <= maxIndex ; ++i)
		{
			fieldViews.add(null);
			fieldValues.add("");
		}
		TextView codeView = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_edit_code"));
		fieldViews.set(codeIndex, codeView);
		fieldViews.set(accountIndex, (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_edit_account")));
		
		Intent intent = getIntent();
		fundCode = intent.getStringExtra("tztFundGSDM");
		String fundCompany = intent.getStringExtra("tztFundGSMC");
		fieldValues.set(codeIndex, fundCompany);

		String[] openArray = AppConfig.split(getResources().getString(AppConfig.getStringId(instance, "tztfundopenlist")), "|");
		ArrayAdapter<String> openAdapter = new ArrayAdapter<String>(this, spinnerLayout3, openArray);
		openAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(openAdapter);
		typeSpinner.setOnItemSelectedListener(itemSelectedListener);
		selectedType = 0;
		typeSpinner.setSelection(selectedType);
		refreshToolButtons();
		TextView titleLabel = (TextView)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_label_title"));
		titleLabel.setText(titleText);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(AppConfig.getMenuId(instance, "tztyesnomenu"), menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem yesItem = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_yes"));
		MenuItem noItem = menu.findItem(AppConfig.getViewId(instance, "tzt_menu_no"));
		yesItem.setTitle("开户");
		noItem.setTitle("返回");
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_yes")) {
			onNewUser();
		} else 	if (item.getItemId() == AppConfig.getViewId(instance, "tzt_menu_no")) {
			onCancel2();
		} 
		return true;
	}


	@Override
	protected void onCancel2() {
		goBack();
	}
	
	@Override
	protected void onNewUser() {
		if (fundCode != null && fundCode.length() >= 1)
		{
			FundActionRequest request = new FundActionRequest();
			request.index = hashCode();
			request.code = fundCode;
			if (selectedType == 1)
			{
				request.kind = '\u0001';
				String accountCode = fieldViews.get(accountIndex).getText().toString();
				if (accountCode != null && accountCode.length() > 0)	request.name = accountCode;
			} else
				request.kind = '\0';
			requestName = TradeRequestBuilder.buildFundAction(request, ""); 
			actionText = "正在提交系统,请稍候..";
			requestData(null);
		} else
		{
			showMessage("基金公司代码错误，请重新查询！");
		}
	}

	
	@Override
	public boolean onData(byte[] data, ResponseData resp, int reqeustID) {
		boolean retVal = false;
		super.onData(data, resp, reqeustID);
		if (packetBuffer.size() >= 0)
		{
			if (packetBuffer.checkIphoneKey(hashCode()))
			{
				stopProgress();
				this.actionText = packetBuffer.getErrorMessage();
				if ( packetBuffer.getErrorNo() < 0 ) {
					if (TradeRequestBuilder.isRetryErrorCode(packetBuffer.getErrorNo())) resetState(TradeRequestBuilder.spareCounter);
					refreshType = ActionType.TRefreshToast;
					postRefresh();
				}
				else {
					refreshType = ActionType.TRefreshMsg;
					postRefresh();
					retVal = true;
				}
			}
		}
		return retVal;
	}

	@Override
	protected void refreshToolButtons()
	{
		switch(refreshType)
		{
		case TRefreshNone:
		case TRefreshDealResult:
			fillFields();
			break;
		default:
			break;
		}
		super.refreshToolButtons();
	}


	@Override
	protected boolean isFinishBlocked()
	{
		return super.isFinishBlocked();
	}
	
	
	private void fillFields()
	{
		for (int i = 0 ; i < fieldViews.size() ; ++i)
		{
			TextView fieldView = fieldViews.get(i);
			if (fieldView != null)
			{
				fieldView.setText(fieldValues.get(i));
			}
		}
	}

	
	@Override
	public boolean onCustomClick(View v)
	{
		if (super.onCustomClick(v))		return true;
		return false;
	}
	

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener(){

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View v, int position,
				long id) {
			selectedType = typeSpinner.getSelectedItemPosition();
			if (selectedType == 1)
			{
				LinearLayout layout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_layout_account"));
				layout.setEnabled(true);
				layout.setVisibility(View.VISIBLE);
				keyboardAnchor = layout;
				accountEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_edit_account"));
				if (AppConfig.newAndroidVersion)
				{
					accountEdit.setInputType(InputType.TYPE_NULL);
					accountEdit.setTag("NUM");
					accountEdit.setOnFocusChangeListener(focusChangeListener);
					accountEdit.setOnClickListener(keyClickListener);
				}
				LinearLayout tempLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_layout_type"));
				tempLayout.setBackgroundResource(centerBackground);
			}	else
    		{
				LinearLayout layout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_layout_account"));
				layout.setEnabled(false);
				layout.setVisibility(View.INVISIBLE);
				LinearLayout tempLayout = (LinearLayout)findViewById(AppConfig.getViewId(instance, "tzt_fundopen_layout_type"));
				tempLayout.setBackgroundResource(footerBackground);
    		}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {			
		}};



}
