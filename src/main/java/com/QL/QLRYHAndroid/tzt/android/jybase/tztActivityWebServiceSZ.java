/*
 * Settings screen where the user picks the trade (jy) and quote (hq) host and port from the shared
 * hosts and ports lists of AppConfig.serverConfig. A toggle enables the four spinners and switches
 * useMode between 2 and 1. The add/delete button opens another screen that can grow those lists.
 * Each resume re-selects the saved endpoints. Confirm writes the four selections back, saves,
 * sends a logout notice to the launcher callback, reconnects and posts message 3201. The
 * configuration is also saved on pause and destroy.
 */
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
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

public class tztActivityWebServiceSZ extends tztActivityjyBase {
	
	private ToggleButton quoteToggle;
	private Spinner jySpinner, jyDkSpinner, hqSpinner, hqDkSpinner;
	private Button addDelButton;
		
	/**
	 * The same shared object the add dialog writes entries into.
	 */
	private ConnectionConfig serviceData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(AppConfig.getLayoutId(instance, "tzt_webservicesz"));
		setDefaultTitle();
		setToolButtonDefault("确定",ToolbarConstants.TZTTBAR_LOCATION_1,ToolbarConstants.TZTTBAR_ACTION_YES);
		
		serviceData = AppConfig.serverConfig;
		
		// Valid current endpoints are appended without a presence check. An address used by both
		// trade and quote, or already in the list, appears more than once, and each onCreate
		// appends again.
		if (serviceData.isValidIp(serviceData.jyHost)) 
			serviceData.hosts.add(serviceData.jyHost);
		if (serviceData.isValidIp(serviceData.hqHost)) 
			serviceData.hosts.add(serviceData.hqHost);
		if (serviceData.isValidPort(serviceData.jyPort)) 
			serviceData.ports.add(serviceData.jyPort);
		if (serviceData.isValidPort(serviceData.hqPort)) 
			serviceData.ports.add(serviceData.hqPort);

		jySpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerJYText"));
		jyDkSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerJYDKText"));
		hqSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerHQSerText"));
		hqDkSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tztSerHQDKText"));
		
		// Both host spinners are built on the one hosts list and both port spinners on the one
		// ports list, so the two pairs always offer the same choices.
		ArrayAdapter<String> jyArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.hosts);
		ArrayAdapter<String> jyDkArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.ports);
		ArrayAdapter<String> hqArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.hosts);
		ArrayAdapter<String> hqDkArray = new ArrayAdapter<String>(this, spinnerLayout, serviceData.ports);
		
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
		// Only the None and DealResult refresh types restore the widgets; any other type goes
		// straight to the base class.
		switch(refreshType){
		case TRefreshNone:
		case TRefreshDealResult:
			//重新读取配置，恢复各下拉框的选中项
			serviceData = AppConfig.serverConfig;
			System.out.println(serviceData.ports);
			
			// Empty saved values are skipped. A saved value that is not in the list makes indexOf
			// return -1.
			if (serviceData.jyHost.length() > 0 )
			{
				jySpinner.setSelection(serviceData.hosts.indexOf(serviceData.jyHost));
			}
			
			if (serviceData.jyPort.length() > 0 )
			{
				jyDkSpinner.setSelection(serviceData.ports.indexOf(serviceData.jyPort));
			}
			
			if (serviceData.hqHost.length() > 0 )
			{
				hqSpinner.setSelection(serviceData.hosts.indexOf(serviceData.hqHost));
			}
			
			if (serviceData.hqPort.length() > 0 )
			{
				hqDkSpinner.setSelection(serviceData.ports.indexOf(serviceData.hqPort));
			}
			
			// The toggle is found here, not in onCreate, so it stays null until this refresh runs.
			// It is checked only for useMode 2; any other mode leaves it unchecked.
			quoteToggle = (ToggleButton)findViewById(AppConfig.getViewId(instance, "tztSerQZHBOL"));
			
			if (serviceData.useMode == 2){
				quoteToggle.setChecked(true);
			}else {
				quoteToggle.setChecked(false);
			}
			
			// Spinners are editable only while the toggle is checked. The listener is attached
			// after setChecked, so the first restore does not run it and does not rewrite useMode.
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
		// Saving on pause keeps a useMode change from the toggle even when the user never
		// confirms.
		serviceData.save();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing on resume re-selects the saved endpoints after returning from the add/delete
		// screen.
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
		// An empty list leaves its spinner with no selection. Confirm then returns without
		// changing or saving anything.
		if (hqSpinner.getSelectedItem() == null
				|| hqDkSpinner.getSelectedItem() == null
				|| jySpinner.getSelectedItem() == null
				|| jyDkSpinner.getSelectedItem() == null)
			return;

		serviceData.jyHost = (String) jySpinner.getSelectedItem();
		serviceData.jyPort = (String) jyDkSpinner.getSelectedItem();
		serviceData.hqHost = (String) hqSpinner.getSelectedItem();
		serviceData.hqPort = (String) hqDkSpinner.getSelectedItem();
		serviceData.save();

		MarketCodes.setCode(0);
		
		// The callback receives a CRLF-separated key=value text, its character length and the top
		// activity.
		if (ActivityLauncher.callback != null)
		{
			String jyHeadLogoutInfo = "key=3802\r\n" + "errorno=1\r\n"
			        + "errormsg=" + "交易登出成功"
					+ "\r\n";
			ActivityLauncher.callback.onNotify(jyHeadLogoutInfo, jyHeadLogoutInfo.length(), ActivityLauncher.getInstance().getTopActivity());
		}
		
		// Reconnection comes after the save, so it uses the new endpoints. The one-second sleep
		// then blocks the calling thread before message 3201 is posted.
		AppConfig.onResume();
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
				// Spinner state is updated first from the toggle. Then checked sets useMode to 2
				// and unchecked sets it to 1.
				if (isChecked){
					serviceData.useMode = 2;
				}else{
					serviceData.useMode = 1;
				}
			}
		}
		
	};
	
	private View.OnClickListener addDelClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			if (view.getId() == AppConfig.getViewId(instance, "tztSerAddDel")){
				// Opens the screen for launch code 3592 and passes the current navigation bar
				// style. When it returns, onResume re-syncs the spinners.
				Intent intent = ActivityLauncher.createIntent(3592, "");
				intent.putExtra("mbWhite", navBarStyle);
				startActivity(intent);
			}
		}
		
	};
	
	@Override
	protected void goBack() {
		super.goBack();
	}
	
	/**
	 * Selections are read only in onConfirm, so both callbacks here are empty.
	 */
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
		// Closes the screen without confirming. onPause still saves the configuration, including
		// any useMode change.
		finish();
	}
}
