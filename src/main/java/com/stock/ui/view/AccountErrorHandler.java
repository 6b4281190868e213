/*
 * Shows a non-cancelable alert as soon as an instance is constructed, so creating the object is
 * its whole use. The alert's single confirm button pauses the application's services and blanks
 * the saved login in preferences. It then clears the in-memory user and quotation data and opens
 * LoginActivity.
 */
package com.stock.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.ui.accountset.LoginActivity;
import com.stock.utils.SdCardNotFoundException;
import com.syvania.util.SessionManager;
import com.syvania.util.SessionStore;

public class AccountErrorHandler {
	Context context;
	private AlertDialog.Builder dialogBuilder = null;
	QLRYHAndroidApp app;
	
	public AccountErrorHandler(Context c){
		context = c;
		// The cast requires the application object to be a QLRYHAndroidApp; the button listener
		// later uses this reference for services, user info and quotations.
		app = (QLRYHAndroidApp) context.getApplicationContext();
		showErrorDialog();
	}
	
	/**
	 * Blanks the username, password, user type, id and token in the private UserInfo preferences,
	 * then persists the current session. commit writes synchronously, so the values are cleared
	 * before the login screen is started.
	 */
	private void clearLoginState() {
		this.app.userInfo.clearAllUserInfo();
		SharedPreferences setting = context.getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		if (setting != null) {
			SharedPreferences.Editor editor = setting.edit();
			editor.putString("username", "");
			editor.putString("pwd", "");
			editor.putString("usertype", null);
			editor.putLong("userId", 0);
			editor.putString("token", null);
			editor.commit();
		}

		try {
			SessionStore.save(SessionManager.getInstance().getSession());
		} catch (SdCardNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void showErrorDialog(){
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle("提示");
			dialogBuilder.setMessage("您的账号信息有误，请重新登录");
			dialogBuilder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							app.pauseServices();
							clearLoginState();
							AccountErrorHandler.this.app.userInfo.clearAllUserInfo();
							AccountErrorHandler.this.app.quotations.clear();
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							// callers outside a screen hand in the application context
							if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
			dialogBuilder.show();
			dialogBuilder = null;
		}
	}
}
