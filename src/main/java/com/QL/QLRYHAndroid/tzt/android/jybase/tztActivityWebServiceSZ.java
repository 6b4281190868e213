package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.core.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.core.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.core.ToolBarAction;

/**
 * Settings screen that picks the jy and hq accounts and their Dk values from the shared
 * ServiceConfig lists, and toggles qzhMode.
 */
public class tztActivityWebServiceSZ extends tztActivityjyBase {
	
	private ToggleButton quoteToggle;
	private Spinner jySpinner, jyDkSpinner, hqSpinner, hqDkSpinner;
	private Button addDelButton;
		
	private ServiceConfig serviceData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.getLayoutId(instance, "tzt_webservicesz"));
		setDefaultTitle();
		setToolButtonDefault("确定",ToolBarAction.TZTTBAR_LOCATION_1,ToolBarAction.TZTTBAR_ACTION_YES);
		
		serviceData = AppConfig.serverConfig;
		
		// The current values are appended to the shared lists so the spinners can show and select
		// them.
		if (serviceData.isValidAccount(serviceData.jyAccount)) 
			serviceData.accounts.add(serviceData.jyAccount);
		if (serviceData.isValidAccount(serviceData.hqAccount)) 
			serviceData.accounts.add(serviceData.hqAccount);
		if (serviceData.isValidPassword(serviceData.jyDkAccount)) 
			serviceData.passwords.add(serviceData.jyDkAccount);
		if (serviceData.isValidPassword(serviceData.hqDkAccount)) 
			serviceData.passwords.add(serviceData.hqDkAccount);

		jySpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerJYText"));
		jyDkSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerJYDKText"));
		hqSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerHQSerText"));
		hqDkSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerHQDKText"));
		
		// The jy and hq adapters wrap the same list objects. An entry added to accounts or
		// passwords appears in both spinners of that kind.
		ArrayAdapter<String> jyArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.accounts);
		ArrayAdapter<String> jyDkArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.passwords);
		ArrayAdapter<String> hqArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.accounts);
		ArrayAdapter<String> hqDkArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.passwords);
		
		jyArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		jyDkArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hqArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hqDkArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		jySpinner.setAdapter(jyArray);
		jyDkSpinner.setAdapter(jyDkArray);
		hqSpinner.setAdapter(hqArray);
		hqDkSpinner.setAdapter(hqDkArray);
		
		jySpinner.setOnItemSelectedListener(spinnerListener);
		jyDkSpinner.setOnItemSelectedListener(spinnerListener);
		hqSpinner.setOnItemSelectedListener(spinnerListener);
		hqDkSpinner.setOnItemSelectedListener(spinnerListener);
	}
	
	@Override
	protected void refreshToolButtons() {		
		// This runs on every onResume, so returning from the add dialog re-reads
		// AppConfig.serverConfig and restores the selections. A selection is restored only for
		// non-empty values.
		switch(refreshType){
		case TRefreshNone:
		case TRefreshDealResult:
			//重新读取配置，恢复各下拉框的选中项
			serviceData = AppConfig.serverConfig;
			System.out.println(serviceData.passwords);
			
			if (serviceData.jyAccount.length() > 0 )
			{
				jySpinner.setSelection(serviceData.accounts.indexOf(serviceData.jyAccount));
			}
			
			if (serviceData.jyDkAccount.length() > 0 )
			{
				jyDkSpinner.setSelection(serviceData.passwords.indexOf(serviceData.jyDkAccount));
			}
			
			if (serviceData.hqAccount.length() > 0 )
			{
				hqSpinner.setSelection(serviceData.accounts.indexOf(serviceData.hqAccount));
			}
			
			if (serviceData.hqDkAccount.length() > 0 )
			{
				hqDkSpinner.setSelection(serviceData.passwords.indexOf(serviceData.hqDkAccount));
			}
			
			quoteToggle = (ToggleButton)findViewById(AppConfig.getViewId(instance, "tztSerQZHBOL"));
			
			// qzhMode 2 means the toggle is checked; the listener writes 2 or 1 back.
			if (serviceData.qzhMode == 2){
				quoteToggle.setChecked(true);
			}else {
				quoteToggle.setChecked(false);
			}
			
			// The state is restored before the listener is attached, so setChecked here does not
			// rewrite qzhMode. The spinners are editable only while the toggle is checked.
			updateSpinnerEnabled();
			quoteToggle.setOnCheckedChangeListener(toggleListener);
			
			addDelButton = (Button)findViewById(AppConfig.getViewId(instance, "tztSerAddDel"));
			addDelButton.setOnClickListener(addDelClickListener);
			
			break;
		}

		super.refreshToolButtons();
	}
	
	@Override
	protected void onPause() {
		// Settings are persisted on both pause and destroy.
		serviceData.save();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshToolButtons();
	}
	
	@Override
	protected void onDestroy() {
		serviceData.save();
		super.onDestroy();
	}
	
	
	private void updateSpinnerEnabled(){
		jySpinner.setEnabled(quoteToggle.isChecked());
		jyDkSpinner.setEnabled(quoteToggle.isChecked());
		hqSpinner.setEnabled(quoteToggle.isChecked());
		hqDkSpinner.setEnabled(quoteToggle.isChecked());
	}
	
	@Override
	protected void onConfirm() {
		// All four spinners need a selection. If any list is empty, nothing is saved or
		// reconnected.
		if (hqSpinner.getSelectedItem() == null
				|| hqDkSpinner.getSelectedItem() == null
				|| jySpinner.getSelectedItem() == null
				|| jyDkSpinner.getSelectedItem() == null)
			return;

		serviceData.jyAccount = (String) jySpinner.getSelectedItem();
		serviceData.jyDkAccount = (String) jyDkSpinner.getSelectedItem();
		serviceData.hqAccount = (String) hqSpinner.getSelectedItem();
		serviceData.hqDkAccount = (String) hqDkSpinner.getSelectedItem();
		serviceData.save();

		MarketCodes.setCode(0);
		
		if (ActivityLauncher.connection != null)
		{
			// The logout notice is a set of key=value lines ending in CRLF. It is sent only when a
			// connection exists.
			String jyHeadLogoutInfo = "key=3802\r\n" + "errorno=1\r\n"
			        + "errormsg=" + "交易登出成功"
					+ "\r\n";
			ActivityLauncher.connection.send(jyHeadLogoutInfo, jyHeadLogoutInfo.length(), ActivityLauncher.current().getId());
		}
		
		AppConfig.onResume();
		// Order matters: reconnect, then block this thread for one second, then post message 3201.
		AppConfig.reconnectAll();
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		MessageDispatcher.postMessage(3201, 0, 0);
		
	}
	
	private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.getId() == AppConfig.getViewId(instance, "tztSerQZHBOL")){
				updateSpinnerEnabled();
				if (isChecked){
					serviceData.qzhMode = 2;
				}else{
					serviceData.qzhMode = 1;
				}
			}
		}
		
	};
	
	private View.OnClickListener addDelClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if (view.getId() == AppConfig.getViewId(instance, "tztSerAddDel")){
				Intent intent = ActivityLauncher.createIntent(3592, "");
				// Passes the current nav bar style on to the launched screen.
				intent.putExtra("mbWhite", navBarStyle);
				startActivity(intent);
			}
		}
		
	};
	
	@Override
	protected void goBack() {
		super.goBack();
	}
	
	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};
	
	@Override
	public void sendBackRequest()
	{
		finish();
	}
}
