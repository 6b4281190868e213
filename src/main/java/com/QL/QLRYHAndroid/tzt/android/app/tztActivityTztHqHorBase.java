/*
 * Quote screen base that logs its kind and display type on each resume and requests a refresh
 * then, unless a network check has just run.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.os.Bundle;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.protocol.DisplayType;

public class tztActivityTztHqHorBase extends tztActivityTztHqBase {
	int retryCount = 0;
	long refreshInterval = 1000;

	UIBaseView  currentView = null;
	DisplayType displayType = DisplayType.TDisNone;

	boolean  pendingRequest = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the global retryCount again, after the parent class already did so.
		int originalRetryCount = AppConfig.retryCount;
		AppConfig.retryCount = 0;
	}

	public void initView() {
		Logger.log("OnRequestHor", "InitView:" + hashCode() + ":" + activityKind+":"+displayType.ordinal());
	}

	@Override
	protected void onResume() {
		super.onResume();
		initView();
		// The refresh is skipped once after a network check, then the flag is cleared so the next
		// resume refreshes.
		if (!networkChecked){
			onRefresh();	
		}
		networkChecked = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
