package com.stock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;
import com.stock.api.NetworkManager;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.api.StockApi;
import com.stock.data.AppUpdate;
import com.stock.data.Trade;
import com.stock.location.LocationUploader;
import com.stock.ui.accountset.AboutUsActivity;
import com.stock.ui.accountset.AccountSetting;
import com.stock.ui.accountset.AccountSettingNotLogin;
import com.stock.ui.accountset.LoginActivity;
import com.stock.ui.exclusive.ExclusiveActivity;
import com.stock.ui.kaihu.KaihuWebViewActivity;
import com.stock.ui.product.ToolsActivity;
import com.stock.ui.stocklist.CommandSenderThread;
import com.stock.ui.stocklist.StockListActivity;
import com.stock.ui.view.MessageDialog;
import com.stock.ui.view.widget.QuickActionGrid;
import com.stock.ui.view.widget.QuickActionItem;
import com.stock.ui.view.widget.QuickActionWidget;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.ui.zixun.ZiXunMainActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.TradeQueryHelper;
import com.syvania.LoginManager;
import com.syvania.notification.MessageFetcher;
import com.syvania.util.SessionManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class TabHomeActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener, NotifyCallback {
	// activity
	private Intent exclusiveIntent;
	private Intent stockListIntent;
	private Intent toolsIntent;
	private Intent drIntent;
	private QuickActionWidget quickAction;
	private int currentTab = -1;
	private TabHost tabHost;
	boolean needRefresh = false;
	// tab 类别标志
	private final String tabTagOne = "1";
	private final String tabTagTwo = "2";
	private final String tabTagThree = "3";
	private final String tabTagFour = "4";
	private final String tabTagFive = "5";
	private RadioGroup radioGroup;
	public static boolean exiting = false;
	private AlertDialog.Builder dialogBuilder = null;
	QLRYHAndroidApp app;
	LocationUploader pushManager;
	private TextView ybsNewCountView = null;
	private NotifyCallback tradeListener;
	RefreshReceiver refreshReceiver;
	IntentFilter receiverFilter;
	NetworkManager configManager = NetworkManager.getInstance();
	int ybsIndex = -1;
	private DeviceIdHelper deviceInfo;
	private QuickActionWidget.OnActionClickListener quickActionListener = new QuickActionWidget.OnActionClickListener() {

		@Override
		public void onActionClick(QuickActionWidget widget, int position) {
			Intent intent;
			switch (position) {
			case 0:
				intent = new Intent(TabHomeActivity.this, InfoWebViewActivity.class);
				String token = "";
				if(app != null && app.userInfo != null && app.userInfo.getTokenValue() != null){
					token = app.userInfo.getTokenValue();
				}
				String url = "http://finance.example/lcproduct/products.aspx?ryhclienttoken=" + token;
				intent.putExtra("url", url);
				intent.putExtra("title", "示例理财");
				startActivity(intent);
				break;
			case 1:
				if (app.userInfo.getUserId() == 0) {

					TradeQueryHelper.getInstance().init(app, "", TabHomeActivity.this, tradeListener);
					startLoginForTab(10);
					break;
				}
				else if (app.userInfo.getUsertype().equals("frontuser") && app.trade != null
						&& app.trade.FundAccount != null) {
					NotifyHandler.sendTestPacket();
					NotifyHandler.handleNotify("key=3802\r\nJYAccount=" + app.trade.FundAccount
							+ "\r\nMobileCode=" + app.userInfo.getMobile() + "\r\n", tradeListener,
							TabHomeActivity.this);
				}
				NotifyHandler.handleNotify("key=3817\r\nFundAccountState=" + getFundAccountState()
						+ "\r\nMobileCode=" + app.userInfo.getMobile() + "\r\n", tradeListener, TabHomeActivity.this);
				break;
			case 2:
				Intent zixunIntent = new Intent(TabHomeActivity.this, ZiXunMainActivity.class);
				startActivity(zixunIntent);
				break;
			case 3:
				Intent accountIntent = new Intent();
				if (app.userInfo.getUserId() == 0) {
					accountIntent.setClass(TabHomeActivity.this, AccountSettingNotLogin.class);
				}
				else {
					accountIntent.setClass(TabHomeActivity.this, AccountSetting.class);
				}
				startActivity(accountIntent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablehost);
		app = (QLRYHAndroidApp) getApplicationContext();
		AppManager.getInstance().clearActivities();
		AppManager.getInstance().addActivity(this);

		exiting = false;
		if (app.userInfo.getUserId() != 0) {
			app.startServices();
			LoginManager.getInstance().updateLoginStatus(this, true);

			MessageFetcher fetcher = MessageFetcher.getInstance(this);
			fetcher.requestActiveMessages();
		}
		initQuickAction();

		tradeListener = this;
		receiverFilter = new IntentFilter();
		receiverFilter.addAction("com.TabHomeActivity.RefreshReceiver");
		refreshReceiver = new RefreshReceiver();
		this.registerReceiver(refreshReceiver, receiverFilter);
		initRadioGroup();
		createTabIntents();
		setupTabs();
		selectInitialTab();
		startBackgroundServices();
		startStatusFetch();
		ybsIndex = getIntent().getIntExtra("ybsIndex", -1);

		pushManager = LocationUploader.getInstance(this);
		pushManager.requestLocation();
	}

	/**
	 * 初始化快捷菜单
	 */
	private void initQuickAction() {
		quickAction = new QuickActionGrid(this);
		quickAction.addItem(new QuickActionItem(this, R.drawable.touzigongju_selector));
		quickAction.addItem(new QuickActionItem(this, R.drawable.jiaoyi_selector));
		quickAction.addItem(new QuickActionItem(this, R.drawable.zixun_selector));
		quickAction.addItem(new QuickActionItem(this, R.drawable.kehuzhongxin_selector));
		quickAction.setOnActionClickListener(quickActionListener);
	}

	private void startLoginForTab(int aimIndex) {
		Intent loginIntent = new Intent();
		loginIntent.putExtra("needSave", true);
		loginIntent.putExtra("aimIndex", aimIndex);
		loginIntent.setClass(this, LoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			needRefresh = false;
			selectTab(currentTab);
		}

		if (ybsIndex != -1) {
			selectTab(ybsIndex);
			ybsIndex = -1;
		}
		refreshUnreadCount();

	}

	private void startBackgroundServices() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					app.kLineHolder = new CommandSenderThread(app.socket, TabHomeActivity.this);
					app.kLineHolder.start();

					app.minLineHolder = new CommandSenderThread(app.socket, TabHomeActivity.this);
					app.minLineHolder.start();

					app.stockCache = new Hashtable();

					StockApi.syncStockList(app.stockCache);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * tab界面单选按钮组初始化
	 */
	private void initRadioGroup() {
		ybsNewCountView = (TextView) findViewById(R.id.ybs_newcount);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		RadioButton moreButton = (RadioButton) findViewById(R.id.radio_button4);
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				needRefresh = true;
				quickAction.show(v);
			}
		});
	}

	/**
	 * 根据启动参数选择tab
	 */
	private void selectInitialTab() {
		int tabIndex = getIntent().getIntExtra("tabIndex", 0);
		selectTab(tabIndex);
	}

	private void createTabIntents() {
		exclusiveIntent = new Intent(this, ExclusiveActivity.class);
		stockListIntent = new Intent(this, com.stock.ui.stocklist.StockListActivity.class);
		toolsIntent = new Intent(this, ToolsActivity.class);
		drIntent = new Intent(this, DrEActivity.class);
	}

	private void setupTabs() {
		tabHost = getTabHost();

		tabHost.addTab(createTabSpec(tabTagOne, "1", exclusiveIntent));
		tabHost.addTab(createTabSpec(tabTagTwo, "2", stockListIntent));
		tabHost.addTab(createTabSpec(tabTagThree, "3", toolsIntent));

		tabHost.addTab(createTabSpec(tabTagFour, "4", drIntent));
	}

	/**
	 * 选择标签
	 * 
	 * @param tag
	 *            标签
	 */
	public void selectTab(int tag) {
		switch (tag) {
		case 0:
			onCheckedChanged(radioGroup, R.id.radio_button0);
			currentTab = 0;
			break;
		case 1:
			onCheckedChanged(radioGroup, R.id.radio_button1);
			currentTab = 1;
			break;
		case 2:
			onCheckedChanged(radioGroup, R.id.radio_button2);
			currentTab = tag;
			break;
		case 3:
			onCheckedChanged(radioGroup, R.id.radio_button3);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建标签
	 * 
	 * @param tag
	 *            标签标示
	 * @param label
	 *            标签
	 * @param activityIntent
	 *            要包括进tab的activityIntent
	 * @return TabSpec tab界面
	 */
	private TabHost.TabSpec createTabSpec(String tag, String label, Intent activityIntent) {
		return tabHost.newTabSpec(tag).setIndicator(label).setContent(activityIntent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_button0:
			currentTab = 0;
			tabHost.setCurrentTabByTag("1");
			break;
		case R.id.radio_button1:
			currentTab = 1;
			tabHost.setCurrentTabByTag("2");
			break;
		case R.id.radio_button2:
			currentTab = 2;
			tabHost.setCurrentTabByTag("3");
			break;
		case R.id.radio_button3:
			currentTab = 3;
			tabHost.setCurrentTabByTag("4");
			break;
		default:
			break;
		}

		RadioButton radButton = (RadioButton) findViewById(checkedId);
		radButton.setChecked(true);
	}

	@Override
	public void finish() {
		if (exiting) {

			releaseResources();
			super.finish();
		}
		else {
			try {
				showExitDialog();
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void releaseResources() {

		app.foregroundCheckEnabled = false;
		if (app.timer != null) {
			app.timer.cancel();
		}
		if (pushManager != null) pushManager.stopLocation();
		try {
			if (refreshReceiver != null) {
				unregisterReceiver(refreshReceiver);
				refreshReceiver = null;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void showExitDialog() {
		String chn = CommonUtils.getChannelId(this);

		if ("zteself".equals(chn)) {
			View tv = getLayoutInflater().inflate(R.layout.mydialog, (ViewGroup) findViewById(R.id.mydialog));
			final CheckBox checkBox = (CheckBox) tv.findViewById(R.id.checkBox);
			new AlertDialog.Builder(this).setTitle("退出").setView(tv)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();

							if (checkBox.isChecked()) {
								exitAndKillProcess();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
							else exitApp();
						}

					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
		else {

			if (dialogBuilder == null) {
				dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle("提示");
				dialogBuilder.setMessage("确定要退出示例通?");
				dialogBuilder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						exitApp();
					}
				});
				dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				if (!isFinishing()) {
					dialogBuilder.show();
				}
				dialogBuilder = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (refreshReceiver != null) {
			try {
				unregisterReceiver(refreshReceiver);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			refreshReceiver = null;
		}
		super.onDestroy();
	}

	private void exitApp() {
		exiting = true;

		app.pauseServices();
		app.foregroundCheckEnabled = false;
		releaseResources();
		AppManager.getInstance().clearActivities();
		finish();
	}

	private void exitAndKillProcess() {
		exiting = true;

		app.stopServices();
		app.foregroundCheckEnabled = false;
		releaseResources();
		AppManager.getInstance().clearActivities();
		finish();
	}

	public void refreshUnreadCount() {
		radioGroup.setVisibility(View.VISIBLE);
		app.updateUnreadMessageCount();
		int cnt = app.getUnreadCount();
		if (cnt > 0) {
			ybsNewCountView.setVisibility(View.VISIBLE);
			ybsNewCountView.setText("" + cnt);
		}
		else {
			ybsNewCountView.setText("0");
			ybsNewCountView.setVisibility(View.GONE);
		}
	}

	private void startStatusFetch() {
		new BindStatusTask().execute();
	}

	private void showUpgradeDialog() {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("升级提示");
			dialogBuilder.setMessage("检测到新版本，是否升级？");
			dialogBuilder.setPositiveButton("去升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(TabHomeActivity.this, AboutUsActivity.class);
					startActivity(intent);
				}
			});
			dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			if (!isFinishing()) {
				dialogBuilder.show();
			}
			dialogBuilder = null;
		}
	}

	private void showForceUpgradeDialog() {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setCancelable(false);
			dialogBuilder.setTitle("升级提示");
			dialogBuilder.setMessage("您当前的版本过低，请升级！");
			dialogBuilder.setPositiveButton("去升级", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					Intent intent = new Intent();
					intent.setClass(TabHomeActivity.this, AboutUsActivity.class);
					startActivity(intent);
					exiting = true;
					finish();
				}
			});
			dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					String chn = CommonUtils.getChannelId(TabHomeActivity.this);
					if (chn.contains("zte")) return;

					exiting = true;
					app.pauseServices();
					AppManager.getInstance().clearActivities();
					finish();
				}
			});
			if (!isFinishing()) {
				dialogBuilder.show();
			}
			dialogBuilder = null;
		}
	}

	ServerApi tradeService = ServerApi.getInstance();
	private int bindRetryCount = 0;
	private int bindTradeRetryCount = 0;

	class BindStatusTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			tradeService.checkUpdate(TabHomeActivity.this, app.userInfo.getTokenValue(), mainCallback);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	ResultListener mainCallback = new ResultListener() {

		@Override
		public void resultListener(byte respType, Object o) {
			Message message = new Message();
			message.what = respType;
			message.obj = o;
			mainHandler.sendMessage(message);
		}

	};

	@SuppressLint("HandlerLeak")
	Handler mainHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 10:
				System.out.println("hahahaha");
				break;
			case 1:
				System.out.println("haha");
				break;
			case 0:
				Object o = msg.obj;
				if (o != null) {
					AppUpdate appUpdate = (AppUpdate) o;
					app.appUpdate = appUpdate;
					boolean isNeeded = CommonUtils.isUpdateNeeded(TabHomeActivity.this,
							appUpdate.getVersionCode());
					boolean forceNeeded = CommonUtils.isVersionInRange(TabHomeActivity.this,
							appUpdate.getVersionCode(), appUpdate.getMinVersionCode());
					if (isNeeded && !forceNeeded) showUpgradeDialog();
					else if (forceNeeded) {
						showForceUpgradeDialog();
					}
				}
				break;

			case 112:
				// retry the status request up to three times
				bindRetryCount++;
				if (bindRetryCount < 3) {
					startStatusFetch();
				}
				break;
			default:
				break;
			}
		}

	};

	ResultListener tradeCallback = new ResultListener() {

		@Override
		public void resultListener(byte respType, Object o) {
			Message message = new Message();
			message.what = respType;
			message.obj = o;
			tradeHandler.sendMessage(message);
		}

	};

	@SuppressLint("HandlerLeak")
	Handler tradeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 112:
				tradeService.bindTrade(app.trade.KHBranch, app.trade.UserCode, app.trade.UserName,
						app.trade.FundAccount, app.userInfo.getTokenValue(), tradeCallback);

				break;

			case 1:
				Object o = msg.obj;
				if (o != null) {
					new MessageDialog(TabHomeActivity.this, o.toString());
				}
				else {
					CommonUtils.showToast(TabHomeActivity.this, "绑定失败");

					bindTradeRetryCount++;
					if (bindTradeRetryCount < 3) {
						tradeService.bindTrade(app.trade.KHBranch, app.trade.UserCode, app.trade.UserName,
								app.trade.FundAccount, app.userInfo.getTokenValue(), tradeCallback);
					}
				}
				break;

			case 0:
				CommonUtils.showToast(TabHomeActivity.this, "绑定账号成功");
				String newToken = (String) msg.obj;
				app.userInfo.setTokenValue(newToken);
				app.userInfo.setUsertype("tradeuser");
				saveUserInfo();
				if (currentTab == 0) ((ExclusiveActivity) getCurrentActivity()).refreshLoginState();

				break;

			default:
				break;
			}
		}

	};

	private String getFundAccountState() {
		if (app.userInfo.getUsertype().equals("tradeuser")) return "0";
		else return "1";
	}

	@Override
	public void onNotify(String notice, int ridx, Activity ctx) {
		String[] sp = notice.split("\r\n");
		String key = "";
		Map<String, String> hm = new HashMap();
		for (int i = 0; i < sp.length; i++) {
			String[] p = sp[i].split("=", -1);
			if (p.length < 2) continue;
			hm.put(p[0], p[1]);
			if (sp[i].contains("key")) key = p[1];
		}

		if (key.equals("3801")) {
			app.trade = new Trade();
			app.trade.FundAccount = hm.get("FundAccount");
			app.trade.KHBranch = hm.get("KHBranch");
			app.trade.UserCode = hm.get("UserCode");
			app.trade.UserName = hm.get("UserName");
			if (app.userInfo.getUsertype().equals("frontuser")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showAssociateDialog();
					}
				});
			}
		}
		else if (key.equals("3816")) {
			openKaihuPage();
		}

	}

	/**
	 * 打开开户页面
	 */
	private void openKaihuPage() {
		if (deviceInfo == null) {
			deviceInfo = new DeviceIdHelper(this);
		}
		Intent intent = new Intent();
		intent.putExtra("title", "示例证券开户");
		String url = "https://account.example/open/android/m_introduce.aspx?ryhclienttoken=" + app.userInfo.getTokenValue() + "&version="
				+ CommonUtils.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()) + "&ryhclientmacid="
				+ deviceInfo.getDeviceId();
		intent.putExtra("url", url);
		intent.setClass(this, KaihuWebViewActivity.class);
		startActivity(intent);
	}

	private void showAssociateDialog() {
		if (dialogBuilder == null) {
			dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle("关联提示");
			dialogBuilder.setCancelable(false);
			dialogBuilder.setMessage("您的资金账号还没有与示例通账号关联，要关联吗");
			dialogBuilder.setPositiveButton("关联", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					bindTradeRetryCount = 0;
					new BindAccountTask().execute();
				}
			});
			dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			if (!isFinishing()) {
				dialogBuilder.show();
			}
			dialogBuilder = null;
		}

	}

	class BindAccountTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {

			tradeService.bindTrade(app.trade.KHBranch, app.trade.UserCode, app.trade.UserName,
					app.trade.FundAccount, app.userInfo.getTokenValue(), tradeCallback);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void saveUserInfo() {
		// 保存用户信息
		SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("token", app.userInfo.getTokenValue());
			editor.putString("usertype", app.userInfo.getUsertype());
			editor.putLong("userId", app.userInfo.getUserId());
			editor.commit();
		}

		try {
			SessionManager.getInstance().setToken(app.userInfo.getTokenValue());
		}
		catch (Exception ex) {
		}
	}

	public class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadCount();
		}

	}
}
