/*
 * Base activity that, on creation, registers with the WeChat SDK, records whether WeChat is
 * installed, and caches the inflater, context, application instance and an empty TextView list;
 * the other lifecycle overrides only call the superclass.
 */
package com.stock.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.activity.QiLuBaseActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class BaseActivity extends QiLuBaseActivity {
	QLRYHAndroidApp qlApp;//global QLRYHAndroid App
	public ArrayList<TextView> textViews;

	private Context context;
	private LayoutInflater inflater;
	private Boolean wxInstalled;
	private IWXAPI wxApi;
	private String cachedText = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		// The install check runs before registerApp, and its result is stored once for the
		// activity's whole life.
		wxInstalled = wxApi.isWXAppInstalled();		
		wxApi.registerApp("YOUR_WX_APP_ID");
		
		inflater = LayoutInflater.from(this);
		context = this;
		qlApp = QLRYHAndroidApp.instance;
		
		// A new empty list is created on each onCreate, so it holds only views added by this
		// instance.
		textViews = new ArrayList<TextView>();	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
