/*
 * Shows the current version, the upgrade status, feature notes and contact details taken from the
 * application's cached AppUpdate, and starts AppUpgradeService when the user confirms an upgrade.
 * The data is reloaded on each resume, so a changed app.appUpdate shows up when the screen
 * returns. While the data is null the views keep their layout text and the upgrade button does
 * nothing. The same isUpdateNeeded check sets the button label and decides whether a click opens
 * the confirmation dialog.
 */
package com.stock.ui.accountset;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.AppUpdate;
import com.stock.service.AppUpgradeService;
import com.stock.utils.AppConfig;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于融易汇
 */
public class AboutUsActivity extends QiLuBaseActivity implements View.OnClickListener{

	private Button backButton = null;		//返回按钮
	private TextView versionText = null;	//当前版本
	private Button checkUpdateButton = null;//检查版本更新
	private TextView funcText = null;		//版本功能介绍
	private TextView websiteText = null;	//融易汇官网
	private TextView telText = null;		//融易汇热线
	
	private AlertDialog.Builder dialogBuilder = null;	//升级弹窗
	AppUpdate updateInfo;
	QLRYHAndroidApp app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_ryh);
		// 添加Activity到堆栈
		AppManager.getInstance().addActivity(this);
		initViews();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Must run before refreshUpdateInfo, because the refresh reads the updateInfo loaded here.
		loadAppData();
		refreshUpdateInfo();
		//友盟数据统计
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews(){
		backButton = (Button)findViewById(R.id.about_back);
		versionText = (TextView)findViewById(R.id.versionName);
		checkUpdateButton = (Button)findViewById(R.id.isNew);
		funcText = (TextView)findViewById(R.id.function);
		websiteText = (TextView)findViewById(R.id.website);
		telText = (TextView)findViewById(R.id.tel);
	}
	
	/**
	 * 获取应用数据
	 */
	private void loadAppData(){
		// The cast requires the application object to be a QLRYHAndroidApp.
		app = (QLRYHAndroidApp)getApplicationContext();
		updateInfo = app.appUpdate;
	}
	
	/**
	 * 刷新APP升级信息
	 */
	private void refreshUpdateInfo(){
		// With no update data nothing is refreshed, including the current version text.
		if(null != updateInfo) {
			// 是否需要升级
			boolean isNeedUpdate = CommonUtils.isUpdateNeeded(AboutUsActivity.this, updateInfo.getVersionCode());

			// 检查更新按钮显示内容
			if (isNeedUpdate) {
				checkUpdateButton.setText("升级到" + updateInfo.getVersionName() + "版本");
			} else {
				checkUpdateButton.setText("当前版本已经是最新版本");
			}

			// 显示版本号
			showVersionName();

			// 显示升级的功能点
			showFunctionText(isNeedUpdate);

			// 显示联系方式
			showContactInfo();
		}
	}
	
	/**
	 * 显示APP版本号
	 */
	private void showVersionName() {
		PackageManager manager = getPackageManager();
		try {
			// Looks up AppConfig.packageName rather than getPackageName(). If that package is not
			// found, the version text stays as it was.
			PackageInfo info = manager.getPackageInfo(AppConfig.packageName, 0);
			versionText.setText("当前版本:" + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示功能点
	 */
	private void showFunctionText(boolean isNeedUpdate) {
		if (isNeedUpdate) { // 需要升级
			funcText.setText(updateInfo.getNewFun());
		} else {
			// The eight-space indent is added only to the current-version feature text.
			String newFun = "        " + updateInfo.getOldFun();
			funcText.setText(newFun);
		}
	}
	
	/**
	 * 显示联系方式
	 */
	private void showContactInfo() {
		websiteText.setText("融易网："+ updateInfo.getNetAdddress());
		telText.setText("融易热线："+ updateInfo.getHotLine());
	}
	
	/**
	 * 为视图绑定监听
	 */
	private void bindListeners() {
		backButton.setOnClickListener(this);
		checkUpdateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_back:
			this.finish();
			break;
		case R.id.isNew:
			checkAndUpgrade();
			break;
		default:
			break;
		}
	}
	
	// 检查并执行升级
	private void checkAndUpgrade() {
		if(null != updateInfo){
			// 检查是否需要升级
			boolean isNeedUpgrade = CommonUtils.isUpdateNeeded(AboutUsActivity.this, updateInfo.getVersionCode());
			if (isNeedUpgrade) {// 若需要升级
				showUpgradeDialog();
			}
		}
	}
	
	/**
	 * 升级弹窗
	 */
	private void showUpgradeDialog(){
		if(null == dialogBuilder){
			// The builder is set to null right after show(), so this branch runs on every click
			// and builds a new dialog each time.
			dialogBuilder = new AlertDialog.Builder(this);
			// 设置标题
			dialogBuilder.setTitle("提示");
			// 设置信息
			dialogBuilder.setMessage("确定要升级吗");
			// 设置确认信息
			dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// 启动service进行升级检查
					Intent intent = new Intent(AboutUsActivity.this, AppUpgradeService.class);
					intent.putExtra("downloadUrl", updateInfo.getAppURL());
					// The version code string becomes the APK file name in the service, which
					// reuses an existing file with that name.
					intent.putExtra("version", String.valueOf(updateInfo.getVersionCode()));
					startService(intent);
				}
			});
			// 设置取消信息
			dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			// 显示警告信息
			dialogBuilder.show();
			dialogBuilder = null;
		}	
	}
}
