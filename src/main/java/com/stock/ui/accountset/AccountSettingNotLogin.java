/*
 * Shows the account settings screen for a visitor who is not logged in, and sends taps on its rows
 * to the login, registration, preferences, feedback and about screens. On every resume it reloads
 * the token from the application object and starts a background update check. That check's result
 * comes back through updateListener and updateHandler, which may reveal the new-version icon.
 * Before account opening, the network is judged first. No active network, or a GPRS, CDMA or EDGE
 * subtype, shows an advice dialog at once. Any other network starts a test image download and a
 * one-second timer task, which later checks for the image file and either continues to login or
 * shows the same dialog.
 */
package com.stock.ui.accountset;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.FileDownloader;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.AppUpdate;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.SdCardNotFoundException;
import com.stock.utils.file.FileUtil;
import com.umeng.a.a_2;
import com.syvania.util.PrefsUtil;
import com.syvania.util.SessionManager;
import com.syvania.util.SessionStore;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AccountSettingNotLogin extends QiLuBaseActivity implements View.OnClickListener {
	
	private TextView touristTextView = null;
	
	private RelativeLayout loginNowLayout = null;
	private RelativeLayout registerLayout = null;
	private RelativeLayout preferLayout = null;
	private RelativeLayout openAccountLayout = null;
	private RelativeLayout suggestionLayout = null;
	private RelativeLayout aboutLayout = null;
	private Button backButton = null;
	private ImageView updateIcon = null; //检测新版本
	
	/**
	 * Daemon timer (built with true) that runs CountdownTask off the UI thread; it is created once
	 * in onCreate and reused for every account-opening check.
	 */
	Timer timer;
	/**
	 * Bound to the main thread when onCreate runs; CountdownTask posts the advice dialog through
	 * it, because it cannot build views on the timer thread.
	 */
	Handler uiHandler;
	
	private QLRYHAndroidApp app;
	/**
	 * Shared ServerApi instance; in this class it is used only for the update check in
	 * SessionRequestTask.
	 */
	ServerApi sessionManager;
	
	/**
	 * Shown while the test image download runs, and dismissed by the countdown, by
	 * SessionRequestTask, by logoutHandler or by onPause.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Filled by loadUser from the application's user info and passed to the feedback page; it
	 * stays null while there is no user info.
	 */
	private String token;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.account_setting_for_tourist);
		
		AppManager.getInstance().addActivity(this);
		
		initViews();
		
		uiHandler = new Handler();
		timer = new Timer(true);
		
		sessionManager = ServerApi.getInstance();		
		progressDialog = new ProgressDialog(this);		
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		
		bindListeners();
		
		loadUser();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up user info that changed while another screen was in
		// front.
		loadUser();
		refreshGreeting();
		
		// Starts an update check on each resume; the result arrives later on updateHandler, not
		// here.
		requestSession();
		
		a_2.b(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here stops the progress dialog from staying up after the screen leaves the
		// foreground.
		hideProgress();
		
		a_2.a(this);
	}
	
	private void initViews() {
		touristTextView = (TextView) findViewById(R.id.touristText);		
		
		loginNowLayout = (RelativeLayout) findViewById(R.id.layout_login_rightnow);
		openAccountLayout = (RelativeLayout) findViewById(R.id.layout_kaihu);
		preferLayout = (RelativeLayout) findViewById(R.id.prefer_layout);
		suggestionLayout = (RelativeLayout) findViewById(R.id.suggestion_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_ryh);
		backButton = (Button) findViewById(R.id.account_back);
		updateIcon = (ImageView) findViewById(R.id.update_icon);
		registerLayout = (RelativeLayout) findViewById(R.id.layout_register);
	}
	
	private void loadUser() {
		// The cast requires the application class to be QLRYHAndroidApp, otherwise it throws
		// ClassCastException; refreshGreeting relies on app being set here first.
		app = (QLRYHAndroidApp) getApplicationContext();
		if (app != null && app.userInfo != null) {
			// With no user info, both token and username keep whatever values they held before.
			token = app.userInfo.getTokenValue();
			username = PrefsUtil.getString2(this, "client_preferences", "xmpp_username", "");
		}
	}
	
	private void refreshGreeting() {
		// The greeting text is set only when user info exists; otherwise the layout's text is left
		// as it is.
		if (app.userInfo != null) {
			touristTextView.setText("游客，你好");
		}
	}
	
	private void bindListeners() {
		loginNowLayout.setOnClickListener(this);
		preferLayout.setOnClickListener(this);
		suggestionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		registerLayout.setOnClickListener(this);
		openAccountLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_back:
				finish();
				break;
			case R.id.prefer_layout: 
				openPreferences();
				break;
			case R.id.suggestion_layout:
				openFeedback();
				break;
			case R.id.about_ryh: 
				openAbout();
				break;
			case R.id.layout_login_rightnow:
				openLogin();	
				break;
			case R.id.layout_register:
				openRegister();
				break;
			case R.id.layout_kaihu:
				// The active network decides between an immediate advice dialog and a timed
				// download test before the account-opening login opens.
				ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				// No active network: the negative button still goes on to login with aimIndex 3,
				// and the positive button only closes the dialog.
				if (info==null) { //未知
					AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle("建议")
					.setMessage("当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
					.setNegativeButton("继续开户", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.cancel();
	                    	openLoginForAccount();
	                    }
	                }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	dialog.cancel();
	                    	
	                    }
	                }).show();
					
				} else {
					// GPRS, CDMA and EDGE subtypes get the same advice dialog straight away; any
					// other subtype falls through to the download test.
					switch (info.getSubtype()) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
						{
							AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("建议")
							.setMessage("当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
							.setNegativeButton("继续开户", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	openLoginForAccount();
			                    }
			                }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	
			                    }
			                }).show();
							break;
						}
						case TelephonyManager.NETWORK_TYPE_CDMA:
						{
							AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("建议")
							.setMessage("当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
							.setNegativeButton("继续开户", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	openLoginForAccount();
			                    }
			                }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	
			                    }
			                }).show();
							break;
						}
						case TelephonyManager.NETWORK_TYPE_EDGE:
						{
							AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("建议")
							.setMessage("当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
							.setNegativeButton("继续开户", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	openLoginForAccount();
			                    }
			                }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface dialog, int which) {
			                    	dialog.cancel();
			                    	
			                    }
			                }).show();
							break;
						}
						default:
						{
							//先下载一张测试图片，检测网络状况
							showProgress();
							//将老文件delete掉
							try {
								// Deleting any earlier test.jpg means the later existence check
								// reflects only this download; any exception here is swallowed, so
								// the test still starts.
								File json = new File(QLRYHAndroidApp.instance.getPicDir() + File.separator +  "test.jpg");
								if (json != null && json.exists()) {
									json.delete();
								}
						      } catch( Exception e ) {}
							
							// A pending countdown is cancelled before a new one is scheduled, so
							// repeated taps leave a single check; the task first runs after 1000
							// ms, then every 1000 ms.
							if (timer != null) {
								if (countdownTask != null) {
									countdownTask.cancel();
								}
								countdownTask = new CountdownTask();
								timer.schedule(countdownTask, 1000, 1000);
							}
							
							// The download runs on its own thread and the countdown does not wait
							// for it; on the second tick, about two seconds in, it only looks for
							// the file.
							new TestImageDownloadThread().start();
							break;
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Opens the registration page in the in-app web view, with a URL assembled by CommonUtils and
	 * a flag marking that it was opened from settings.
	 */
	private void openRegister() {
	
		CommonUtils.hideKeyboard(this);
		
		Intent intent = new Intent();
		//需要拼装url
		intent.putExtra("url", CommonUtils.buildRegistrationUrl(this));
		intent.putExtra("title", "注册");
		intent.putExtra("isRegisterPageFromSetting", true);
		intent.setClass(this, InfoWebViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Differs from openLoginForAccount only in passing aimIndex 1 instead of 3.
	 */
	private void openLogin() {
		Intent intent = new Intent();
		intent.putExtra("needSave", true);
		intent.putExtra("aimIndex", 1);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	
	private void openLoginForAccount() {
		Intent intent = new Intent();
		intent.putExtra("needSave", true);
		intent.putExtra("aimIndex", 3);
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
	}
	
	private void openAbout() {
		Intent intent = new Intent();
		intent.setClass(this, AboutUsActivity.class);
		startActivity(intent);
	}
	
	private void openPreferences() {
		Intent intent = new Intent();
		intent.setClass(this, SystemPreferenceSetting.class);
		startActivity(intent);
	}
	
	private void openFeedback() {
		Intent intent = new Intent();
		
		// The URL ends in an empty token parameter; the token travels as a separate extra,
		// together with the app version name, and may be null.
		intent.putExtra("url", "http://hd.broker.example/ybs/androidclient/Feedback.aspx?ryhclienttoken=");
		intent.putExtra("token", token);
		intent.putExtra("title", "意见反馈");
		intent.putExtra("version", CommonUtils.getAppVersionName(this));
		intent.setClass(this, InfoWebViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Forwards a logout result to logoutHandler as a Message, with the result code in what and the
	 * payload in obj, so the handling runs on the main thread.
	 */
	private ResultListener logoutListener = new ResultListener() {
		@Override
		public void resultListener(byte resultCode, Object data) {
			Message msg = new Message();
			msg.what = resultCode;
			msg.obj = data;
			logoutHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Same forwarding as logoutListener, but to updateHandler, which was created on the main
	 * thread with the activity and can touch views.
	 */
	private ResultListener updateListener = new ResultListener() {
		@Override
		public void resultListener(byte resultCode, Object data) {
			Message msg = new Message();
			msg.what = resultCode;
			msg.obj = data;
			updateHandler.sendMessage(msg);
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case 0:
					if (msg.obj != null) {
						AppUpdate update = (AppUpdate)msg.obj;
						app.appUpdate = update;
						showUpdateBadge(update);
					}
					break;
				default:
					break;
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			hideProgress();
			
			switch (msg.what) {
					case 0:					
						app.pauseServices();
						logout();
						app.userInfo = null;
						app.quotations.clear();
						
						Intent i = new Intent();
						i.setClass(AccountSettingNotLogin.this, LoginActivity.class);
	    				startActivity(i);
						break;
					case 112:
						CommonUtils.showToast(AccountSettingNotLogin.this, getResources().getString(R.string.time_out));
						break;
					case 1:
						CommonUtils.showToast(AccountSettingNotLogin.this, "由于网络原因登出失败,请稍后重试");
						break;
			}
		}
	};
	
	/**
	 * Runs checkUpdate off the main thread; onPostExecute dismisses the progress dialog once
	 * checkUpdate returns.
	 */
	class SessionRequestTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {			
			sessionManager.checkUpdate(AccountSettingNotLogin.this, "" , updateListener);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			hideProgress();
		}
	}
	
	/**
	 * Blanks the saved username, password, user type, id and token in the UserInfo preferences. It
	 * uses commit, so the write finishes before the session is saved. A missing SD card during the
	 * save only prints a stack trace.
	 */
	private void logout() {
		app = (QLRYHAndroidApp) getApplicationContext();		
		app.userInfo = null;
		SharedPreferences userStorage = getSharedPreferences("UserInfo", 0);
		if (userStorage != null) {
			SharedPreferences.Editor editor = userStorage.edit();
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
	
	private void requestSession() {
		new SessionRequestTask().execute();
	}
	
	private void showUpdateBadge(final AppUpdate update) {
		// Shows the icon when CommonUtils.isUpdateNeeded accepts the offered version code, and
		// hides it otherwise, so a later check can also remove it.
		if (CommonUtils.isUpdateNeeded(this, update.getVersionCode())) {
			updateIcon.setVisibility(View.VISIBLE);			
		} else {
			updateIcon.setVisibility(View.GONE);
		}
	}
	
	private void showProgress() {
		// Both this method and hideProgress check isShowing first, so a second call has no further
		// effect.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}
	
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Holds only the most recently scheduled task, so the next tap can cancel it.
	 */
	CountdownTask countdownTask;

	//两秒后检查测试图片是否已下载
	class CountdownTask extends TimerTask {
		/**
		 * Decremented once per second: 2 becomes 1, then 0, which triggers the check and cancels
		 * the task, so the check runs once.
		 */
		private int countdown = 2;

		@Override
		public void run() {
			countdown--;			
			
			if (countdown == 0) {
				cancel();
				hideProgress();
				
				try {
					boolean downloaded = false;
					try {
						File fFile = new File(QLRYHAndroidApp.instance.getPicDir() + File.separator +  "test.jpg");
						downloaded = fFile.exists();
						if (downloaded) {
							openLoginForAccount();
						}
					} catch (Exception e) {
						downloaded = false;
					}
					if (!downloaded) {
						// Dialogs must be built on the main thread, so the dialog is posted
						// through uiHandler rather than built here on the timer thread.
						uiHandler.post(new Runnable(){

							@Override
							public void run() {
								AlertDialog alertDialog = new AlertDialog.Builder(AccountSettingNotLogin.this)
								.setTitle("建议")
								.setMessage("当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
								.setNegativeButton("继续开户", new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	dialog.cancel();
				                    	openLoginForAccount();
				                    }
				                }).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
				                    @Override
				                    public void onClick(DialogInterface dialog, int which) {
				                    	dialog.cancel();
				                    	
				                    }
				                }).show();
							}
						});
						
					}
			      } catch( Exception e ) {}
			}
		}
	}
	
	/**
	 * Downloads a test image, accepting only PNG or JPEG responses, then decodes it and saves it
	 * as test.jpg, the file CountdownTask looks for; without onSuccess, no file is written.
	 */
	class TestImageDownloadThread extends Thread {
		
		@Override
		public void run() {
			String[] mediatypes = {"image/png", "image/jpeg"};
			FileDownloader.download("http://reg.broker.example/red5/2014/download/ts.jpg",
					null, new BinaryHttpResponseHandler(mediatypes) {
						@Override
						public void onSuccess(byte[] data) {
							super.onSuccess(data);
							System.out.println("成功下载");
							if (data != null) {
								Bitmap icon = BitmapFactory.decodeByteArray(
										data, 0, data.length);
								try {
									FileUtil.saveBitmap(icon,
											"test.jpg");
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	}
}
