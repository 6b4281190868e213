/*
 * Shows a splash screen, then, after a delay, routes the launch to one of several screens based on
 * a launch extra and on values stored in the "UserInfo" preferences. For one distribution channel,
 * onCreate may first show a tip dialog, and only its confirm button starts the delayed routing.
 * The delayed runnable chooses between the login screen, the first-run guide, and goToHome, which
 * picks the home tab or a phone-binding web page. The prefs and app fields are reassigned by
 * several helpers. goToHome sets app before initTouristId reads it.
 */
package com.stock.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.service.AppInfoService;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.SdCardNotFoundException;
import com.stock.utils.file.FileUtil;

public class SplashPage extends QiLuBaseActivity {

	/**
	 * Opened in onCreate and reopened by each helper that reads or writes "UserInfo".
	 */
	private SharedPreferences prefs;
	
	private QLRYHAndroidApp app;
	
	protected boolean _active = true;
	
	Intent startIntent;
	
	private String[] logFiles;
	
	private long userId = 0;
	
	private String touristId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		startIntent = this.getIntent();
		// Registering here lets clearActivities in the delayed runnable close this stack too.
		AppManager.getInstance().addActivity(this); // 添加该Activity到管理队列
		com.umeng.a.a_2.a(true);
		prefs = this.getSharedPreferences("UserInfo",  MODE_PRIVATE);

		// 是否显示中兴提示框
		if (prefs.getBoolean("ztefreetip", true) && "zteself".equals(CommonUtils.getChannelId(this))) {
			final View textEntryView = getLayoutInflater().inflate(R.layout.dialog_zte_free_tip, (ViewGroup) findViewById(R.id.mydialog));
			final CheckBox zteCheckBox = (CheckBox) textEntryView.findViewById(R.id.checkBox);
			new AlertDialog.Builder(this)
				.setTitle("系统提示")
				.setView(textEntryView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						if (zteCheckBox.isChecked()) {
							// 不再显示这个提示框
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("ztefreetip", false);
							editor.commit();
						}
						// 500ms后执行一些操作
						navigateAfterDelay(500);
					}
				})
				.setNegativeButton("退出", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
						// Exit finishes without scheduling navigation, so no screen follows.
						finish();
					}
				})
				.show();
		} else {
			// 1000ms后执行一些操作
			navigateAfterDelay(1000);
		}
	}
	
	private void navigateAfterDelay(int millis) {
		// Wait given period of time
		Handler handler = new Handler();
		// The Handler is created on the UI thread in onCreate, so the runnable also runs there
		// after millis milliseconds.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle bundle = startIntent.getExtras();
				boolean fromMobileCsm = false;
				if (bundle != null) {
					// 从手机客服跳转，进入用户登录
					fromMobileCsm = bundle.getBoolean("fromMobileCsm");
				}
				// A missing extras bundle, or a missing key, leaves this false and falls through
				// to the normal first-use and home routing.
				if (fromMobileCsm) {
					userId = prefs.getLong("userId", 0);
					app = (QLRYHAndroidApp) getApplicationContext();
					// 清空所有登陆用户数据
					app.userInfo.clearAllUserInfo();
					AppManager.getInstance().clearActivities();
					
					Intent intent=new Intent();
					intent.putExtra("needSave", true);
					intent.putExtra("aimIndex", 3);
					intent.setClass(SplashPage.this, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					if (isFirstUse()) {	// 首次使用
						CommonUtils.generateUuid();
						// 进入新手指引页
						Intent intent = new Intent();
						intent.setClass(SplashPage.this, Guide.class);
						// The flag is written before the guide starts, so later launches skip the
						// guide.
						markFirstUseDone();
						startActivity(intent);
						finish();
					} else {
						goToHome();
					}
				}
			}
		}, millis);
	}
	
	/**
	 * 根据返回的sharedpreferences判断是否是首次使用
	 */
	private boolean isFirstUse() {
		boolean isFirstUse = true;
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (prefs != null){
			// Defaults to true when the key was never written, which is the case on a fresh
			// install.
			isFirstUse = prefs.getBoolean("firstUse_120", true);
		}
		return isFirstUse;
	}
	
	/**
	 * 标记首次使用已完成
	 */
	private void markFirstUseDone(){
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("firstUse_120",false);
			editor.commit();
		}
	}
	
	/**
	 * 初始化touristId
	 */
	private void initTouristId() {
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (prefs != null) {
			touristId = prefs.getString("touristId", "");
			// An empty stored value is treated like a missing one, so one id is generated and then
			// reused on later launches.
			if (touristId == null || "".equals(touristId)) {
				System.out.println("生成新的touristid了==============");
				// 生成UUID
				touristId = CommonUtils.generateUuid();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("touristId", touristId);
				editor.commit();
			}
		}
		// Requires app to be set already; goToHome assigns it just before calling this.
		if (app.userInfo != null) {
			app.userInfo.setTouristId(touristId);
		}
	}
	
	private void goToHome() {
		String mobile = null;
		prefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (prefs != null) {
			userId = prefs.getLong("userId", 0);
			mobile = prefs.getString("mobile", null);
			app = (QLRYHAndroidApp) getApplicationContext();
			// A stored userId of 0, the default when no login was saved, means a tourist session.
			if (userId == 0) {
				initTouristId();
				// 若用户没有登陆过
				Intent intent=new Intent();
				// 跳转到首页
				intent.setClass(SplashPage.this, TabHomeActivity.class);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(intent);
				finish();
			} else {
				// A logged-in user without a saved mobile number is sent to the phone-binding page
				// instead of home.
				if ( mobile!=null && !"".equals(mobile)) {
					TabHomeActivity.exiting = false;
					app = (QLRYHAndroidApp) getApplicationContext();
					Intent intent=new Intent();
					// 跳转到首页
					intent.setClass(SplashPage.this, TabHomeActivity.class);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					startActivity(intent);
				} else {
					Intent intent=new Intent();
					app = (QLRYHAndroidApp) getApplicationContext();
					intent.putExtra("title", "绑定手机号");
					// The page receives the current token from userInfo as a query parameter.
					String phoneUrl = "https://reg.stockapp.example/userReg/android/VerifyPhone.aspx?ryhclienttoken="+app.userInfo.getTokenValue();
					intent.putExtra("url", phoneUrl);
					intent.setClass(SplashPage.this, InfoWebViewActivity.class);
					startActivity(intent);
				}
				// Placed after both branches, so the splash page closes whether the user goes home
				// or to phone binding.
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.a_2.b(this);
		// If the card is missing, the exception is printed and logFiles keeps its previous value,
		// which is null on the first resume.
		try {
			logFiles = FileUtil.listFilesWithSuffix(((QLRYHAndroidApp)this.getApplication()).getAppInfoDir(), ".log");
		} catch (SdCardNotFoundException e) {
			e.printStackTrace();
		}
		// The service starts only when at least one ".log" file was found.
		if (logFiles != null && logFiles.length > 0) {
			Intent logServiceIntent = new Intent(SplashPage.this, AppInfoService.class);
			logServiceIntent.setAction("app_info_action");
			startService(logServiceIntent);
		}
	}
	
}
