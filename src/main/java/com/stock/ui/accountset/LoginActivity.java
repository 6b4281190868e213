/*
 * Shows an account and password login screen, runs the login call on a background task, and on
 * success stores the returned user in the application object and in the "UserInfo" shared
 * preferences before moving to the next screen. The launching intent drives the flow. "needSave"
 * decides whether the activity stack is cleared on entry and on back, and "aimIndex" picks where
 * to go after login. The API reports through resultCallback, which wraps the result code and
 * payload in a Message for handler, so saving and navigation run on the main thread. isLoading
 * blocks a second submit while a request is pending.
 */
package com.stock.ui.accountset;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.StockApi;
import com.stock.activity.QiLuBaseActivity;
import com.stock.activity.TabHomeActivity;
import com.stock.data.ProductBean;
import com.stock.data.UserInfo;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.product.CommitOrder;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.TradeQueryHelper;
import com.tencent.mm.sdk.platformtools.Log;
import com.umeng.analytics.MobclickAgent;
import com.syvania.util.SessionManager;

public class LoginActivity extends QiLuBaseActivity {
	private EditText userNameInput = null;
	private EditText passwordInput = null;
	private Button loginButton = null;
	private Button registerButton = null;
	private Button backButton = null;
	private ProgressDialog progressDialog;
	private TextView forgetPassView = null;
	private SharedPreferences prefs;
	private QLRYHAndroidApp app;
	/**
	 * Raised just before a LoginTask starts and cleared both when the task's background call
	 * returns and when handler gets a result, whichever comes first.
	 */
	private boolean isLoading = false;
	private DeviceIdHelper deviceInfo;
	/**
	 * True when the caller asked to keep the existing activity stack. The stack is then not
	 * cleared on entry or on back, and the back button is shown.
	 */
	private boolean needSave = false;
	/**
	 * Post-login destination taken from the intent. The default of -1 opens TabHomeActivity; other
	 * values are routed by dispatchAimIndex.
	 */
	private int aimIndex = -1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		// Extras must be read before the reset below, because needSave decides whether the reset
		// happens at all.
		readIntentExtras();
		if (!needSave) {
			resetHomeState();
		}

		AppManager.getInstance().addActivity(this);
		app = (QLRYHAndroidApp) getApplicationContext();
		// Views and listeners are set up only when there is no user or the user id is 0. Otherwise
		// nothing is bound and the activity is unregistered and finished.
		if (app.userInfo == null || 0L == app.userInfo.getUserId()) {
			bindViews();
			setupProgressDialog();
			setClickListeners();
		} else {
			// 已经有登录账号， 无需再显示页面
			AppManager.getInstance().removeActivity(this);
			finish();
		}
	}

	/**
	 * Marks TabHomeActivity as exiting and clears every activity AppManager tracks.
	 * saveUserAndNavigate sets the flag back to false after a successful login.
	 */
	private void resetHomeState() {
		TabHomeActivity.exiting = true;
		AppManager.getInstance().clearActivities();
	}

	/**
	 * Missing extras fall back to false for needSave and -1 for aimIndex.
	 */
	private boolean readIntentExtras() {
		needSave = this.getIntent().getBooleanExtra("needSave", false);
		aimIndex = this.getIntent().getIntExtra("aimIndex", -1);
		return needSave;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both fields are emptied on every resume, so coming back from the register or
		// forgot-password pages shows a blank form.
		clearInputs();

		MobclickAgent.onResume(this);
	}

	private void bindViews() {
		userNameInput = (EditText) findViewById(R.id.userName);
		passwordInput = (EditText) findViewById(R.id.pwd);
		loginButton = (Button) findViewById(R.id.login);
		registerButton = (Button) findViewById(R.id.register);
		forgetPassView = (TextView) findViewById(R.id.forget_pass);
		backButton = (Button) findViewById(R.id.login_back);
	}

	private void setupProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		// Relies on bindViews having run first. The back button is only made visible when the
		// caller keeps the stack, since only then is there a screen to return to.
		if (needSave) {
			backButton.setVisibility(View.VISIBLE);
		}
	}

	private void clearInputs() {
		userNameInput.setText("");
		passwordInput.setText("");
	}

	private void setClickListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps during a pending login are ignored. With no network nothing happens. An
				// empty account or password shows an inline error on that field instead of
				// submitting.
				if (!isLoading) {
					hideKeyboard();
					if (CommonUtils.isNetworkAvailable(LoginActivity.this)) {
						String userName = userNameInput.getText().toString();
						String password = passwordInput.getText().toString();
						if (userName == null || "".equals(userName)) {
							CommonUtils.showEditError(LoginActivity.this,
									userNameInput, "请输入账号");
						} else if (password == null || "".equals(password)) {
							CommonUtils.showEditError(LoginActivity.this,
									passwordInput, "请输入密码");
						} else {
							// The flag is set before execute so that a fast second tap cannot
							// start another task.
							isLoading = true;
							new LoginTask().execute(userName, password);
						}
					}
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		// Opens the registration page in InfoWebViewActivity with a URL built by CommonUtils and a
		// register extra set to true.
		registerButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideKeyboard();
				Intent intent = new Intent();
				intent.putExtra("url",
						CommonUtils.buildRegistrationUrl(LoginActivity.this));
				intent.putExtra("title", "注册");
				intent.putExtra("register", true);
				intent.setClass(LoginActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
		});
		forgetPassView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideKeyboard();
				Intent intent = new Intent();
				intent.putExtra("url",
						"https://reg.broker.example/userreg/android/ForgotPassword.aspx");
				intent.putExtra("title", "忘记密码");
				intent.setClass(LoginActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
		});
	}

	private void hideKeyboard() {
		CommonUtils.hideKeyboard(this);
	}

	private void showProgress() {
		// Back can cancel the dialog but a touch outside cannot. The isShowing check keeps
		// repeated calls from showing it twice.
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Builds a fresh UserInfo on the application object instead of keeping the parsed one. The
	 * username comes from the input field, the tourist id is blanked, and the other fields are
	 * copied from the server result.
	 */
	private void saveUserAndNavigate(UserInfo user) {
		// 记录用户信息
		app = (QLRYHAndroidApp) getApplicationContext();
		app.userInfo = new UserInfo();
		app.userInfo.setUsername(userNameInput.getText().toString());
		app.userInfo.setUserId(user.getUserId());
		app.userInfo.setTokenValue(user.getTokenValue());
		app.userInfo.setUsertype(user.getUsertype());
		app.userInfo.setMobile(user.getMobile());
		app.userInfo.setActiveMode(user.getActiveMode());
		app.userInfo.setTouristId("");

		// 保存用户名///
		saveUserPrefs();
		// 即将恢复登录状态
		TabHomeActivity.exiting = false;
		// Branches on activeMode. "2" goes home when aimIndex is -1 and otherwise to the requested
		// destination. "1" and "0" open the phone-binding page with the token in the query string
		// and leave this activity open. Any other value navigates nowhere.
		if (app.userInfo.getActiveMode().equals("2")) {
			// 普通登录
			// 打开主页
			if (aimIndex == -1) {
				openHome();
				finish();
			} else {
				dispatchAimIndex();
			}
		} else if (app.userInfo.getActiveMode().equals("1")
				|| app.userInfo.getActiveMode().equals("0")) {
			// 用户没有绑定手机
			Intent intent = new Intent();
			intent.putExtra("title", "绑定手机号");
			intent.putExtra("url",
					"https://reg.broker.example/userReg/android/VerifyPhone.aspx?ryhclienttoken="
							+ app.userInfo.getTokenValue());
			intent.setClass(LoginActivity.this, InfoWebViewActivity.class);
			startActivity(intent);
		}
	}

	private void openHome() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, TabHomeActivity.class);
		startActivity(intent);
	}

	/**
	 * Used for aimIndex 8. It clears the tracked stack first, then starts TabHomeActivity with
	 * tabIndex 3.
	 */
	private void openHomeWithTab() {
		resetHomeState();
		Intent intent = new Intent();
		intent.putExtra("tabIndex", 3);
		intent.setClass(LoginActivity.this, TabHomeActivity.class);
		startActivity(intent);
	}

	/**
	 * deviceInfo is created lazily and shared with the other account-opening methods. The URL
	 * carries the session token, app version and device MAC id. The tracked stack is reset only
	 * after the new page has been started.
	 */
	private void openAccountOpening() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		Intent intent = new Intent();
		intent.putExtra("title", "示例证券开户");
		intent.putExtra("tourist", true);
		intent.putExtra("url",
				"https://reg.broker.example/open/android/m_introduce.aspx"
						+ "?ryhclienttoken=" + app.userInfo.getTokenValue()
						+ "&version=" + CommonUtils.getAppVersionName(this)
						+ "&ryhclientmacid=" + deviceInfo.getMacId());
		
		intent.setClass(LoginActivity.this, KaihuWebViewActivity.class);
		startActivity(intent);
		resetHomeState();
	}

	/** 关联资金账号 */
	private void openFundAccountConnect() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		// Only a "frontuser" gets the linking page. For a "tradeuser" or any other type nothing is
		// started, and dispatchAimIndex finishes this activity either way.
		if (!app.userInfo.getUsertype().equals("tradeuser")
				&& app.userInfo.getUsertype().equals("frontuser")) {
			Intent intent = new Intent();
			DeviceIdHelper idHelper = new DeviceIdHelper(this);
			intent.putExtra("title", "关联示例账号");
			intent.putExtra("connectFundAccount", true);
			// 打开通行证绑定界面
			intent.putExtra("url",
			        "https://trade.broker.example/webtrade/app/android/"
			                + "login.jsp?KHT=1"
			                + "&ryhclienttoken=" + app.userInfo.getTokenValue()
			                + "&ryhclientmacid=" + idHelper.getMacId()
			                + "&version=" + CommonUtils.getAppVersionName(this));
			
			intent.setClass(LoginActivity.this, InfoWebViewActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Same page as openAccountOpening plus the "branchid" extra from the launching intent as
	 * branchcode. A missing extra is concatenated as the text "null". This variant finishes itself
	 * instead of resetting the stack.
	 */
	private void openBranchAccountOpening() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		String branchCode = this.getIntent().getStringExtra("branchid");
		Intent intent = new Intent();
		intent.putExtra("title", "示例证券开户");
		intent.putExtra(
				"url",
				"https://reg.broker.example/open/android/m_introduce.aspx?ryhclienttoken="
						+ app.userInfo.getTokenValue() + "&version="
						+ CommonUtils.getAppVersionName(this)
						+ "&branchcode=" + branchCode
						+ "&ryhclientmacid=" + deviceInfo.getMacId());
		intent.setClass(LoginActivity.this, KaihuWebViewActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 根据界面索引所需发送消息
	 * */
	private void dispatchAimIndex() {
		// Cases 1 and 2 both open home without finishing. Cases 4, 5, 7 and 10 fire a
		// TradeQueryHelper request and close. Case 11 returns result code 1 to the caller. Case 13
		// just closes. Unknown values leave this screen open.
		switch (aimIndex) {
		case 1:
			openHome();
			break;
		case 2:
			openHome();
			break;
		case 3:
			openAccountOpening();
			break;
		case 4:
			TradeQueryHelper.getInstance().requestStockOrderAlt();
			finish();
			break;
		case 5:
			TradeQueryHelper.getInstance().requestStockOrderInfo();
			finish();
			break;
		case 6:
			openCommitOrder();
			break;
		case 7:
			TradeQueryHelper.getInstance().requestStockCode();
			finish();
			break;
		case 8:
			openHomeWithTab();
			break;
		case 9:
			openBranchAccountOpening();
			break;
		case 10:
			TradeQueryHelper.getInstance().requestFundState();
			finish();
			break;
		case 11:
			// 成功返回
			setResult(1);
			InfoWebViewActivity.freeExpUsed = true;
			finish();
			break;
		case 12:
			openFundAccountConnect();
			finish();
			break;
		case 13:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Passes the product bundle from the launching intent on to CommitOrder under the same key.
	 * When the bundle or its product is absent, an empty ProductBean is sent instead, so
	 * CommitOrder always receives one.
	 */
	private void openCommitOrder() {
		Bundle pBundle = getIntent().getBundleExtra("product");
		ProductBean product = null;
		if (pBundle != null) {
			product = (ProductBean) pBundle.getSerializable("product");
		}
		if (product == null) {
			product = new ProductBean();
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);
		intent.putExtra("product", bundle);

		intent.setClass(LoginActivity.this, CommitOrder.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the hasAddZixuan flag from the same "UserInfo" preferences file. It is called from
	 * doInBackground, so it runs off the main thread, and the result goes to StockApi.login.
	 */
	private boolean hasAddedZixuan() {
		prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if (prefs != null) {
			return prefs.getBoolean("hasAddZixuan", false);
		}
		return false;
	}

	/**
	 * Must run after saveUserAndNavigate has filled app.userInfo. The mobile number is kept only
	 * when activeMode is "2"; otherwise an empty string overwrites any stored one. commit writes
	 * synchronously.
	 */
	private void saveUserPrefs() {
		app = (QLRYHAndroidApp) getApplicationContext();
		prefs = getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("username", userNameInput.getText().toString());
			editor.putString("token", app.userInfo.getTokenValue());
			editor.putString("usertype", app.userInfo.getUsertype());
			editor.putLong("userId", app.userInfo.getUserId());
			editor.putString("touristId", "");
			if (app.userInfo.getActiveMode().equals("2")) {
				editor.putString("mobile", app.userInfo.getMobile());
			} else {
				editor.putString("mobile", "");
			}
			editor.commit();
		}

		// Any exception from setting the session token is swallowed, so a failure there does not
		// stop the navigation that follows.
		try {
			// 设置全局token
			SessionManager.getInstance().setToken(app.userInfo.getTokenValue());

		} catch (Exception e) {
		}
	}

	/**
	 * params[0] is the account and params[1] the password. The outcome arrives through
	 * resultCallback, not through the task's result, which is always null.
	 */
	class LoginTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();

		}

		@Override
		protected Void doInBackground(String... params) {
			StockApi.login(LoginActivity.this, params[0], params[1],
					resultCallback, hasAddedZixuan());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isLoading = false;
		}

	}

	/**
	 * Turns each login result into a Message: the byte code is widened to int in what, and the
	 * payload goes in obj. This lets handler touch views on the main thread.
	 */
	private ResultListener resultCallback = new ResultListener() {

		@Override
		public void resultListener(byte resultCode, Object result) {
			Message msg = new Message();
			msg.what = resultCode;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgress();
			isLoading = false;
			// Code 0 carries a UserInfo and code 1 an error string, which may be null. Other codes
			// only dismiss the dialog and clear isLoading.
			switch (msg.what) {
			case 0:

				UserInfo user = (UserInfo) msg.obj;
				saveUserAndNavigate(user);

				Log.i("userinfo", "userid==" + user.getUserId() + "");
				break;
			case 1:
				String errorInfo = (String) msg.obj;
				if (errorInfo != null) {
					CommonUtils.showToast(LoginActivity.this, errorInfo);
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without needSave, back acts like leaving the app: exiting is set and the tracked stack
		// is cleared. The default key handling still runs afterwards in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK && !needSave) {
			TabHomeActivity.exiting = true;
			AppManager.getInstance().clearActivities();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}
}
