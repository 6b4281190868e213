/*
 * Search screen for stock trading where a spinner picks one of four order types and a six-digit
 * code is typed on the popup numeric keyboard. The selection sets entrustType and the static
 * TztJyActivityBuySell.lastSeq, which that class shares. onConfirm posts message 4308 with the
 * payload "type|code", for example "OB|600000".
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.ToolbarConstants;

public class tztActivitySanbanhq  extends tztActivityjyBase{
	private Spinner typeSpinner;
	private EditText codeEdit;
	String entrustType;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.getLayoutId(instance, "tzt_sb_hq"));
		
		setToolButtonDefault("查询", ToolbarConstants.TZTTBAR_LOCATION_1, ToolbarConstants.TZTTBAR_ACTION_YES);
		setToolButtonDefault("返回", ToolbarConstants.TZTTBAR_LOCATION_6, ToolbarConstants.TZTTBAR_ACTION_BACK);
		
		setDefaultTitle();
		
		typeSpinner = (Spinner)findViewById(AppConfig.getViewId(instance, "tzt_sbqh_spinner"));
		codeEdit = (EditText)findViewById(AppConfig.getViewId(instance, "tzt_code_edit"));
		
		// The code field takes no system input and no focus; the "NUM" tag and base listeners open
		// the numeric popup instead.
		codeEdit.setInputType(0);
		codeEdit.setFocusable(false);
		codeEdit.setTag("NUM");
		codeEdit.setOnFocusChangeListener(focusChangeListener);
		codeEdit.setOnClickListener(keyClickListener);
		codeEdit.setOnKeyListener(keyListener);
		
		keyboardAnchor = (LinearLayout) findViewById(AppConfig.getViewId(instance, "tztsbhq"));
		keyboardAnchor.setOnClickListener(keyClickListener);
		
		ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adapter.add("定价买入");
		adapter.add("定价卖出");
		adapter.add("意向买入");
		adapter.add("意向卖出");
		typeSpinner.setAdapter(adapter);
		typeSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
	          // Indices 0 to 3 map to OB, OS, HB, HS, with lastSeq set to 1, 0, 2 and 2.
	          public void onItemSelected(AdapterView arg0, View arg1,
						int index, long arg3) {
					if(index==0){
						entrustType = "OB";
						TztJyActivityBuySell.lastSeq = 1;
					}
					if(index==1){
						entrustType = "OS";
						TztJyActivityBuySell.lastSeq = 0;
					}
					if(index==2){
						entrustType = "HB";
						TztJyActivityBuySell.lastSeq = 2;
					}
					if(index==3){
						entrustType = "HS";
						TztJyActivityBuySell.lastSeq = 2;
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {
				}});
	      
		postRefresh();   
	}
	
	protected void onConfirm()
	{
		// An empty code or one of exactly six characters is sent; "60000", with five characters,
		// shows the error and posts nothing.
		if(codeEdit.getText().toString().length() > 0 && codeEdit.getText().toString().length()!=6)
		{
			showMessage("股票代码不正确");
		}
		else
		{
			MessageDispatcher.postMessage(4308, entrustType+"|"+codeEdit.getText().toString(), 0);
		}
		
	}
	
}
