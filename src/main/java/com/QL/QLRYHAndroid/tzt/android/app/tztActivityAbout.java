/*
 * Shows an about screen: it fills in the app version and build tag, turns the phone text into a
 * tap-to-call control that asks for confirmation first, and makes the link text open a web
 * address. The layout, every view and every string are looked up by resource name through
 * AppConfig against instance, not through generated R constants.
 */
package com.QL.QLRYHAndroid.tzt.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppVersion;

public class tztActivityAbout extends tztActivityBaseDialog {

	private TextView phoneView;
	private TextView backupPhoneView;
	private TextView hrefView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name at runtime, so a renamed layout file is not caught at
		// compile time.
		setContentView(AppConfig.getLayoutId(instance, "tzt_infoabout"));
		setDefaultTitle();

		this.hrefView=(Button)findViewById(AppConfig.getViewId(instance, "tzt_companyinfo_href_text"));
		
		backupPhoneView = null;		
		
		this.phoneView=(Button)findViewById(AppConfig.getViewId(instance, "tzt_companyinfo_phone_text"));			
		this.phoneView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read from the view when it is clicked, and it is captured as final
				// so the positive-button listener can use the same value.
				final String phoneText =phoneView.getText().toString();			
				new AlertDialog.Builder(tztActivityAbout.this)  
				.setTitle("温馨提示")  
				.setMessage("      确定拨打客服热线:"+phoneText+"?")  
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
					@Override  
					public void onClick(DialogInterface dialog, int which) {  
						// ACTION_CALL places the call directly instead of opening the dialer, so
						// this dialog is the user's only chance to back out; it also needs the
						// CALL_PHONE permission.
						Intent phoneIntent =  new Intent("android.intent.action.CALL",Uri.parse("tel:" + phoneText));
						//启动  
						startActivity(phoneIntent);
					}  
				})  
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
					// An empty handler is enough here, because the dialog closes itself when a
					// button is pressed.
					@Override  
					public void onClick(DialogInterface dialog, int which) {  

					}  
				}).show();
			}
		});		

		if(backupPhoneView !=null)
		{
			this.backupPhoneView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final String phoneText =backupPhoneView.getText().toString();			
					new AlertDialog.Builder(tztActivityAbout.this)  
					.setTitle("温馨提示")  
					.setMessage("      确定拨打客服热线:"+phoneText+"?")  
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  
							Intent phoneIntent =  new Intent("android.intent.action.CALL",Uri.parse("tel:" + phoneText));
							//启动  
							startActivity(phoneIntent);
						}  
					})  
					.setNegativeButton("取消",new DialogInterface.OnClickListener() {  
						@Override  
						public void onClick(DialogInterface dialog, int which) {  

						}  
					}).show();
				}
			});
		}
		TextView tvAppVersionNum=(TextView)findViewById(AppConfig.getViewId(instance, "tzt_CompanyInfo_NameNum"));
		// The null checks let layouts that leave out either version view still load without a
		// crash.
		if(tvAppVersionNum !=null)
		{
			tvAppVersionNum.setText(AppConfig.appVersion);
		}

		// The build tag is shown next to the public version string so that builds carrying the
		// same version number can be told apart.
		String inner_release_name=AppVersion.buildTag;
		TextView tvInNameNum=(TextView)findViewById(AppConfig.getViewId(instance, "tzt_CompanyInfo_InNameNum"));
		if(tvInNameNum!=null)
		{
			tvInNameNum.setText(inner_release_name);
		}		
		hrefView.setText(getResources().getString(AppConfig.getStringId(instance, "tzt_CompanyInfo_Href")));
		hrefView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The URL is a separate string resource from the visible link text, and it is read
				// again on each click.
				String urlstr =   getResources().getString(AppConfig.getStringId(instance, "tzt_CompanyInfo_HrefUrl"));
				Uri uri = Uri.parse(urlstr);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}}	
		);
	}
}
