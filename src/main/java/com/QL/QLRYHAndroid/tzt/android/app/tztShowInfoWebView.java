/*
 * Shows a page in a WebView: the ShowInfoURL intent extra if it is non-empty, else the bundled
 * error page in the app assets. Nothing loads if the layout has no tzt_browser view.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

/**
 * 简单的信息展示窗，采用WebView来展示内容
 */

public class tztShowInfoWebView extends tztActivityBaseDialog {

	private WebView webView = null;
	private String url   =  "file:///android_asset/tzt_errorpage.html";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(AppConfig.getLayoutId(instance, "tzt_showinfo"));
		
		this.setDefaultTitle();
		
		webView = (WebView)findViewById(AppConfig.getViewId(instance,"tzt_browser"));
		
		if (webView != null ){
			Intent intent = this.getIntent();
			String u = intent.getStringExtra("ShowInfoURL");
			if (u != null){
				if (u.length() > 0){
					url = u;
				}
			}
			
			// Transparent, so the window background shows through.
			webView.setBackgroundColor(0);
			webView.loadUrl(url);
		}
	}



}
