/*
 * Dialog-style screen that loads the tzt_infocontent layout and, when created, fills its single
 * text view with the text returned by DataFile.readLog.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;

/**
 * 查看日志（Activity界面）
 */
public class tztActivityShowLog extends tztActivityBaseDialog 
{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		this.setContentView(AppConfig.getLayoutId(tztActivityShowLog.instance, "tzt_infocontent"));
		
		this.setDefaultTitle();
		
		TextView info = (TextView) findViewById(AppConfig.getViewId(tztActivityShowLog.instance, "tzt_ic_text"));
		 
		// The log is read once in onCreate and is not refreshed while the screen stays open.
		info.setText(DataFile.readLog());
				
	}
	
}
