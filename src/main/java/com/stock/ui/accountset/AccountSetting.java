/*
 * Runs the account settings screen for a signed-in user. It shows the account name, shows or hides
 * the binding and account-opening rows by user type, and sends each row click to a web page or
 * another screen. Logout and version checks run in AsyncTasks. Their ResultListener callbacks post
 * a Message to a Handler, so the result is handled on the main thread. A successful logout stops
 * app services, sends a notify payload when a fund account exists, wipes stored user data and
 * swaps this screen for the not-logged-in one. Before the account-opening page opens, a test image
 * is downloaded on its own thread while a Timer task checks for the saved file and shows a warning
 * dialog if the file is missing.
 */
package com.stock.ui.accountset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.stock.api.FileDownloader;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.AppUpdate;
import com.stock.data.UserInfo;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.SdCardNotFoundException;
import com.stock.utils.file.FileUtil;
import com.umeng.analytics.MobclickAgent;
import com.syvania.util.PrefsUtil;
import com.syvania.util.SessionManager;
import com.syvania.util.SessionStore;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with AppManager and serves as the click listener for every row. It is also the
 * NotifyCallback handed over with the logout payload, but its onNotify does nothing.
 */
public class AccountSetting extends QiLuBaseActivity implements
		View.OnClickListener, NotifyCallback {
	// 当前账号
	private TextView currentAccountText = null;
	// 我的开户
	private RelativeLayout kaihuLayout = null;
	// 修改密码
	private RelativeLayout changePwdLayout = null;
	// 绑定账号
	private RelativeLayout bindLayout = null;
	// 安全退出
	private RelativeLayout exitLayout = null;
	// 系统设置
	private RelativeLayout preferLayout = null;
	// 意见反馈
	private RelativeLayout suggestionLayout = null;
	// 关于
	private RelativeLayout aboutLayout = null;

	/**
	 * Shared by logout and the account-opening probe; showProgress and hideProgress check
	 * isShowing, so calling either twice does no harm.
	 */
	private ProgressDialog progressDialog;

	// 返回
	private Button backButton = null;
	// 更新标识
	private ImageView updateIcon = null;

	// 保存用户的信息
	private String token;
	/**
	 * Read from the client_preferences key xmpp_username, defaulting to an empty string, and sent
	 * with the token on logout; the name on screen comes from userInfo instead.
	 */
	private String username;
	/**
	 * Set again in refreshUserState and clearUserData; the other methods assume refreshUserState
	 * already ran in onCreate.
	 */
	private QLRYHAndroidApp app;
	private DeviceIdHelper deviceInfo;

	ServerApi tradeService;

	private NotifyCallback tradeCallback;

	// 退出响应
	private ResultListener logoutListener = new ResultListener() {
		@Override
		public void resultListener(final byte resultID, final Object object) {
			// The result ID becomes msg.what so logoutHandler can switch on it; the Handler was
			// created with the activity on the main thread, so the result is handled there.
			Message message = new Message();
			message.what = resultID;
			message.obj = object;
			logoutHandler.sendMessage(message);
		}
	};

	// 版本检测
	private ResultListener updateListener = new ResultListener() {
		@Override
		public void resultListener(final byte resultID, final Object object) {
			// Same hand-off as logoutListener, but to updateHandler, which acts only on result ID
			// 0.
			Message message = new Message();
			message.what = resultID;
			message.obj = object;
			updateHandler.sendMessage(message);
		}
	};

	/**
	 * Daemon timer created in onCreate and cancelled in onDestroy; imageCheckTask keeps the
	 * pending check so a repeat click can cancel it first.
	 */
	Timer timer;
	ImageCheckTask imageCheckTask;
	/**
	 * Lets ImageCheckTask, which runs on the timer thread, post its warning dialog back to the
	 * main thread.
	 */
	Handler uiHandler;

	@SuppressLint("HandlerLeak")
	Handler updateHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// ID 0 carries an AppUpdate, which is kept on app and decides the update badge; a null
			// payload and every other ID change nothing.
			case 0:
				Object object = msg.obj;
				if (object != null) {
					AppUpdate appUpdate = (AppUpdate) object;
					app.appUpdate = appUpdate;
					showUpdateIcon(appUpdate);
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
			// The dialog is hidden before the switch, so it closes for every result ID, including
			// unknown ones.
			hideProgress();
			switch (msg.what) {
			case 0:

				// Services are stopped and a test packet is sent before the logout notify below is
				// queued.
				app.stopServices();
				NotifyHandler.sendTestPacket();

				// Only a trade session with a fund account gets the notify; the payload is
				// CRLF-separated key=value lines holding the account and the user's mobile number.
				if (app.trade != null && app.trade.FundAccount != null) {

					StringBuilder payload = new StringBuilder();
					payload.append("key=3802\r\n");
					payload.append("JYAccount=" + app.trade.FundAccount + "\r\n");
					payload.append("MobileCode=" + app.userInfo.getMobile()
							+ "\r\n");

					NotifyHandler.handleNotify(payload.toString(), tradeCallback,AccountSetting.this);
				}

				// Both helpers write the "UserInfo" preferences: the first resets the login fields
				// and the second clears the added-favourites flag.
				clearUserData();
				clearAddZixuanFlag();
				
				app.quotations.clear();

				Intent intent = new Intent();
				intent.setClass(AccountSetting.this, AccountSettingNotLogin.class);
				startActivity(intent);
				// Finishing after starting the not-logged-in screen keeps Back from returning to a
				// settings page with no user.
				finish();

				break;
			case 1:
				CommonUtils.showToast(AccountSetting.this, "由于网络原因登出失败,请稍后重试");
				break;
			// 112 is handled as a time-out and shows the time_out string; code 1 means the network
			// failed.
			case 112:
				CommonUtils.showToast(AccountSetting.this, getResources()
						.getString(R.string.time_out));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account_setting);

		AppManager.getInstance().addActivity(AccountSetting.this);

		tradeCallback = this;

		initViews();

		// Created on the main thread for ImageCheckTask; Timer(true) runs on a daemon thread, so
		// it does not keep the process alive.
		uiHandler = new Handler();
		timer = new Timer(true);

		tradeService = ServerApi.getInstance();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);

		setClickListeners();
		// Runs here so the row visibility is right before the first frame; onResume runs it again
		// to catch changes made on other screens.
		refreshUserState();
	}

	protected void onResume() {
		super.onResume();
		refreshUserState();
		showUserName();
		// A version check is started on every resume, so the update badge tracks the latest server
		// reply.
		checkUpdate();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		// Dismissing on pause keeps the progress dialog from staying up after the screen leaves
		// the foreground.
		hideProgress();
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer also drops any ImageCheckTask that has not run yet.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The background step only hands the token and updateListener to checkUpdate; the result
	 * arrives through updateHandler, and onPostExecute just hides progress.
	 */
	class UpdateCheckTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return requestLogin(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onTaskDone(result);
		}

		protected Void requestLogin(Void... params) {
			tradeService.checkUpdate(AccountSetting.this, token, updateListener);
			return null;
		}

		protected void onTaskDone(Void result) {
			super.onPostExecute(result);
			hideProgress();
		}
	}

	private void initViews() {
		currentAccountText = (TextView) findViewById(R.id.current_account);
		changePwdLayout = (RelativeLayout) findViewById(R.id.changepwd_layout);
		kaihuLayout = (RelativeLayout) findViewById(R.id.kaihu_layout);
		exitLayout = (RelativeLayout) findViewById(R.id.exit_layout);
		preferLayout = (RelativeLayout) findViewById(R.id.prefer_layout);
		suggestionLayout = (RelativeLayout) findViewById(R.id.suggestion_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_ryh);
		backButton = (Button) findViewById(R.id.account_back);
		updateIcon = (ImageView) findViewById(R.id.update_icon);
		bindLayout = (RelativeLayout) findViewById(R.id.bind_layout);
	}

	private void refreshUserState() {
		app = (QLRYHAndroidApp) getApplicationContext();
		// Only a "frontuser" type shows the bind and account-opening rows; any other type hides
		// both, and the token is cached here for the later calls.
		if (app != null && app.userInfo != null) {
			// 获得token值
			token = app.userInfo.getTokenValue();
			// 获得用户名
			username = PrefsUtil.getString2(AccountSetting.this,
					"client_preferences", "xmpp_username","");
			// 如果为前台用户 则显示绑定账号和我要开户项
			String usertype = app.userInfo.getUsertype();
			if (usertype.equals("frontuser")) {// 前台用户
				bindLayout.setVisibility(View.VISIBLE);
				kaihuLayout.setVisibility(View.VISIBLE);
			} else {
				bindLayout.setVisibility(View.GONE);
				kaihuLayout.setVisibility(View.GONE);
			}
		}
	}

	// 显示用户名
	private void showUserName() {

		UserInfo z = app.userInfo;
		// With no userInfo the account label keeps whatever text it already had.
		if (z != null) {
			currentAccountText.setText(z.getUsername());
		}
	}

	// 绑定单击事件
	private void setClickListeners() {

		changePwdLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		preferLayout.setOnClickListener(this);
		suggestionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		bindLayout.setOnClickListener(this);
		kaihuLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.account_back:

			finish();

			break;
		case R.id.bind_layout:// 绑定账号

			openBindAccount();
			
			break;
		case R.id.changepwd_layout:
			openChangePassword();
			break;
		case R.id.exit_layout:
			logout();
			break;
		case R.id.prefer_layout:
			openPreference();
			break;
		case R.id.suggestion_layout:
			openFeedback();
			break;
		case R.id.about_ryh:
			openAbout();
			break;
		case R.id.kaihu_layout: // 我要开户

			// GPRS, CDMA and EDGE count as a poor network; with no active network goToKaihu also
			// stays false, so an offline user gets the same warning dialog.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo aNetwork = cm.getActiveNetworkInfo();

			boolean goToKaihu = false;

			if (aNetwork != null) {
				int subtype = aNetwork.getSubtype();
				// 2G 网络下提示网络较差
				switch (subtype) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EDGE:
					goToKaihu = false;
					break;
				default:
					goToKaihu = true;
					break;
				}
			}

			if (goToKaihu) {
				showProgress();

				// Deleting the old test.jpg makes the later existence check reflect only this
				// download; any error here is ignored.
				try {
					File picFile = new File(QLRYHAndroidApp.instance
							.getPicDir() + File.separator + "test.jpg");
					if (picFile.exists()) {
						picFile.delete();
					}
				} catch (Exception e) {
				}

				// The first check runs 1 s after the click and then every 1 s; with a countdown of
				// 2 the decision is made on the second run, about 2 s after the click.
				if (timer != null) {
					if (imageCheckTask != null)
						imageCheckTask.cancel();

					imageCheckTask = new ImageCheckTask();

					timer.schedule(imageCheckTask, 1000L, 1000L);
				}

				new ImageDownloadThread().start();
			} else {
				// "继续开户" still opens the account-opening page despite the warning; "知道了" only
				// closes the dialog.
				new AlertDialog.Builder(this)
						.setTitle("建议")
						.setMessage(
								"当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
						.setNegativeButton("继续开户",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
										openKaihu();
									}
								})
						.setPositiveButton("知道了",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 打开绑定账号页面
	 */
	private void openBindAccount() {
		// The bind page URL carries the token, the device MAC id and the app version as query
		// parameters, and connectFundAccount tells InfoWebViewActivity which mode to use.
		DeviceIdHelper deviceHelper = new DeviceIdHelper(this);
		Intent intent = new Intent();
		intent.putExtra("title", "关联示例账号");
		intent.putExtra("connectFundAccount", true);
		intent.putExtra("url", "https://trade.broker.example/webtrade/app/android/login.jsp?KHT=1&ryhclienttoken="
				+ app.userInfo.getTokenValue() + "&ryhclientmacid="
				+ deviceHelper.getMacId() + "&version="
				+ CommonUtils.getAppVersionName(this));
		intent.setClass(AccountSetting.this, InfoWebViewActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开我要开户页面
	 */
	private void openKaihu() {
		// Created once on first use and kept for later account-opening calls.
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		Intent intent = new Intent();
		intent.putExtra("title", "示例证券开户");
		intent.putExtra("url", "https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken="
				+ app.userInfo.getTokenValue() + "&version="
				+ CommonUtils.getAppVersionName(this) + "&ryhclientmacid="
				+ deviceInfo.getMacId());
		intent.setClass(AccountSetting.this, KaihuWebViewActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开关于页面
	 */
	private void openAbout() {

		Intent intent = new Intent();

		intent.setClass(AccountSetting.this, AboutUsActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开修改密码页面
	 */
	private void openChangePassword() {

		Intent intent = new Intent();
		// The URL stops at the token parameter name; the token and version go as separate extras
		// for InfoWebViewActivity.
		intent.putExtra("url", "https://reg.broker.example/userreg/android/ChangePassword.aspx?ryhclienttoken=");
		intent.putExtra("token", token);
		intent.putExtra("title", "修改密码");
		intent.putExtra("version", CommonUtils.getAppVersionName(this));
		intent.setClass(AccountSetting.this, InfoWebViewActivity.class);
		startActivity(intent);

	}

	/**
	 * 退出登陆
	 */
	private void logout() {

		// With no network the click does nothing and shows no message.
		if (CommonUtils.isNetworkAvailable(this)) {
			LogoutTask logoutTask = new LogoutTask();
			logoutTask.execute();
		}
	}

	class LogoutTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress is shown before the request and hidden by logoutHandler when the result
			// arrives, not in onPostExecute.
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {

			return requestLogout(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onLogoutDone(result);
		}

		protected Void requestLogout(Void... params) {
			tradeService.logout(token, username, logoutListener);
			return null;
		}

		protected void onLogoutDone(Void result) {
			super.onPostExecute(result);
		}
	}

	/*
	 * 清除已添加自选标识
	 */
	private void clearAddZixuanFlag() {
		// commit writes synchronously, so the flag is cleared before the next screen starts.
		SharedPreferences userInfo = getSharedPreferences("UserInfo",
				MODE_PRIVATE);// 存放用户的信息
		if (userInfo != null) {
			SharedPreferences.Editor edit = userInfo.edit();
			edit.putBoolean("hasAddZixuan", false);
			edit.commit();
		}
	}

	/**
	 * 打开系统设置页面
	 */
	private void openPreference() {

		Intent intent = new Intent();

		intent.setClass(AccountSetting.this, SystemPreferenceSetting.class);
		startActivity(intent);
	}

	/**
	 * 打开意见反馈页面
	 */
	private void openFeedback() {

		Intent intent = new Intent();
		intent.putExtra("url", "https://hd.broker.example/ybs/androidclient/Feedback.aspx?ryhclienttoken=");
		intent.putExtra("token", token);
		intent.putExtra("title", "意见反馈");
		intent.putExtra("version", CommonUtils.getAppVersionName(this));
		intent.setClass(AccountSetting.this, InfoWebViewActivity.class);
		startActivity(intent);
	}

	private void clearUserData() {
		app = (QLRYHAndroidApp) getApplicationContext();
		app.userInfo.clearAllUserInfo();
		// The same fresh UUID goes into the in-memory userInfo and the stored prefs, so both hold
		// the same tourist identity after logout.
		String touristId = CommonUtils.generateUuid();
		app.userInfo.setTouristId(touristId);
		app.userInfo.setInWhiteList(false);
		SharedPreferences sp = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("username", "");
			edit.putString("pwd", "");
			edit.putString("usertype", "");
			// Login fields are reset to empty strings and userId to 0 rather than removed, so
			// later reads get these values instead of their defaults.
			edit.putLong("userId", 0L);
			edit.putString("token", "");

			edit.putString("touristId", touristId);
			edit.commit();
		}
		
		try {
			// The current session is saved after the reset; an SdCardNotFoundException is only
			// printed, so logout still continues.
			SessionStore.save(SessionManager.getInstance().getSession());
		} catch (SdCardNotFoundException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 版本检查
	 */
	private void checkUpdate() {
		UpdateCheckTask updateCheckTask = new UpdateCheckTask();
		updateCheckTask.execute();
	}

	/**
	 * 有新版本时显示更新标识
	 * 
	 * @param appUpdate
	 */
	private void showUpdateIcon(AppUpdate appUpdate) {
		// Compares the server's versionCode with the installed app through CommonUtils; the badge
		// shows only when an update is needed.
		boolean updateNeeded = CommonUtils.isUpdateNeeded(this,
				appUpdate.getVersionCode());
		if (updateNeeded) {
			updateIcon.setVisibility(View.VISIBLE);
		} else {
			updateIcon.setVisibility(View.GONE);
		}
	}

	private void showProgress() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public void onNotify(String jshandler, int bizno, Activity activity) {

	}

	class ImageDownloadThread extends Thread {
		@Override
		public void run() {
			// Only PNG or JPEG responses are accepted by the handler.
			String[] types = { "image/png", "image/jpeg" };

			FileDownloader
					.download("http://reg.broker.example/red5/2014/download/ts.jpg",
							null,
							new BinaryHttpResponseHandler(types) {
								@Override
								public void onSuccess(byte[] response) {
									super.onSuccess(response);
									System.out.println("成功下载");

									// On success the bytes are decoded and saved as test.jpg, the
									// name ImageCheckTask looks for in the pic directory; a failed
									// download leaves no file, so the check shows the warning.
									if (response != null) {
										Bitmap bitmap = BitmapFactory
												.decodeByteArray(response, 0,
														response.length);
										try {
											FileUtil.saveBitmap(bitmap,
													"test.jpg");
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							});
		}
	}

	class ImageCheckTask extends TimerTask {
		/**
		 * Goes down by one on each run: 2 becomes 1 on the first run and 0 on the second, which
		 * triggers the decision.
		 */
		private int countdown = 2;

		@Override
		public void run() {
			--countdown;

			if (countdown == 0) {
				// Cancelling stops further runs, so the decision happens once per click.
				cancel();
				hideProgress();

				try {
					boolean downloaded = false;
					try {
						File picFile = new File(QLRYHAndroidApp.instance
								.getPicDir() + File.separator + "test.jpg");
						// If the file exists, the account-opening page opens at once; any
						// exception while checking counts as not downloaded.
						downloaded = picFile.exists();
						if (downloaded) {
							openKaihu();
						}
					} catch (Exception e) {
						downloaded = false;
					}
					if (!downloaded) {
						// The dialog is built on the main thread through uiHandler because this
						// code runs on the timer thread.
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(AccountSetting.this)
										.setTitle("建议")
										.setMessage(
												"当前网络环境差，强烈建议您到稳定的wifi环境下继续操作，或使用电脑登录网站（broker.example）开户")
										.setNegativeButton(
												"继续开户",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
														openKaihu();
													}
												})
										.setPositiveButton(
												"知道了",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.cancel();
													}
												}).show();
							}
						});
					}
				} catch (Exception e) {

				}
			}
		}
	}
}
