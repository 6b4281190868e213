/*
 * Settings screen that shows the size of the app's cache directory, clears cached data on request,
 * opens HangqingRefresh, and shows the device push state. onClick routes taps on the three bound
 * rows. The push display only changes when onComplete is called through LoginManager.Callback.
 * That call flips the local flag and posts to pushStateHandler, so the app-wide state and the
 * on/off images are updated together.
 */
package com.stock.ui.accountset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.utils.CacheUtils;
import com.umeng.analytics.MobclickAgent;
import com.syvania.base.BaseActivity;
import com.syvania.LoginManager;
import com.syvania.engine.data.DataEngine;

public class SystemPreferenceSetting extends BaseActivity implements
		View.OnClickListener, LoginManager.Callback {
	private Button backButton = null;
	private RelativeLayout refreshLayout = null;
	private LinearLayout pushStateLayout = null;
	private ImageView switchOnView = null;
	private ImageView switchOffView = null;
	private TextView pushStateText = null;
	private RelativeLayout clearCacheLayout = null;
	private TextView cacheSizeText = null;
	private DataEngine dataEngine;
	/**
	 * Read once when the activity object is constructed, so later changes to the app-wide state
	 * made elsewhere are not seen by this screen.
	 */
	private boolean pushEnabled = QLRYHAndroidApp.getDevicePushState();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_preference);
		bindViews();
		setListeners();
		showCacheSize();
	}

	private void bindViews() {
		backButton = (Button) findViewById(R.id.preference_back);
		refreshLayout = (RelativeLayout) findViewById(R.id.refresh_layout);
		pushStateLayout = (LinearLayout) findViewById(R.id.push_state);
		clearCacheLayout = (RelativeLayout) findViewById(R.id.clearcache_layout);
		cacheSizeText = (TextView) findViewById(R.id.cache);
		switchOnView = (ImageView) findViewById(R.id.on);
		switchOffView = (ImageView) findViewById(R.id.off);
		pushStateText = (TextView) findViewById(R.id.push_stateText);
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		clearCacheLayout.setOnClickListener(this);
	}

	/**
	 * Creates a new DataEngine on every call, including after each clear. The label shows the raw
	 * number from CacheUtils with no unit added.
	 */
	private void showCacheSize() {
		dataEngine = new DataEngine(this);
		cacheSizeText.setText(CacheUtils.getCacheSize(getCacheDir()) + "");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.preference_back:
			finish();
			break;
		case R.id.refresh_layout:
			openRefresh();
			break;
		case R.id.clearcache_layout:
			clearCache();
			break;
		default:
			break;
		}
	}

	/**
	 * Both stores are cleared before the size is read again, so the label shows the value after
	 * clearing.
	 */
	private void clearCache() {
		DataEngine.clearData(this);
		CacheUtils.clearCache(this);
		showCacheSize();
	}

	private void openRefresh() {
		Intent intent = new Intent();
		intent.setClass(this, HangqingRefresh.class);
		startActivity(intent);
	}


	@Override
	public void onComplete() {
		// pushEnabled starts from the app-wide state and is only toggled here.
		pushEnabled = !pushEnabled;
		// 999 only wakes the handler, since handleMessage ignores msg.what. Posting makes the view
		// changes run on the thread that created the activity, whichever thread calls onComplete.
		pushStateHandler.sendEmptyMessage(999);
	}

	private final Handler pushStateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The new state is stored app-wide first. Exactly one of the two switch images is
			// visible afterwards.
			QLRYHAndroidApp.setDevicePushState(pushEnabled);
			if (pushEnabled) {
				switchOnView.setVisibility(View.VISIBLE);
				switchOffView.setVisibility(View.INVISIBLE);
				pushStateText.setText("(已开启)");
			} else {
				switchOffView.setVisibility(View.VISIBLE);
				switchOnView.setVisibility(View.INVISIBLE);
				pushStateText.setText("(未开启)");
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}

}
