/*
 * Lets the user pick the automatic refresh interval for the stock ranking: none (-1), 10, 30, 60,
 * 300 or 1800. Each choice, tapped on a row or on its icon, is written to the application object
 * and the UserInfo preferences, and then only the chosen icon is highlighted. On creation, the
 * current application value is read back to highlight its icon. Views and the app reference must
 * exist before listeners are bound and before the selection is restored, which is the order
 * onCreate follows.
 */
package com.stock.ui.accountset;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.umeng.a.a_2;

public class HangqingRefresh extends QiLuBaseActivity implements View.OnClickListener {
	
	private Button backButton = null;
	private RelativeLayout noAutoRefreshLayout = null;
	private RelativeLayout refresh10sLayout = null;
	private RelativeLayout refresh30sLayout = null;
	private RelativeLayout refresh1minLayout = null;
	private RelativeLayout refresh5minLayout = null;
	private RelativeLayout refresh30minLayout = null;
	private ImageView notAutoRefreshIcon = null;
	private ImageView autoRefresh10sIcon = null;
	private ImageView autoRefresh30sIcon = null;
	private ImageView autoRefresh1minIcon = null;
	private ImageView autoRefresh5minIcon = null;
	private ImageView autoRefresh30minIcon = null;
	
	private int refreshInterval = -1;
	
	/**
	 * Holds stockRankingRefreshTime, which this screen reads on start and overwrites on every
	 * choice.
	 */
	QLRYHAndroidApp app;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.refreshtime);
		initViews();
		initApp();
		bindListeners();
		// Must follow initApp because it reads app; it also writes the same value back to
		// preferences.
		restoreSelection();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}
	
	private void initApp() {
		app = (QLRYHAndroidApp) getApplicationContext();
	}
	
	private void initViews() {
		backButton = (Button) findViewById(R.id.refresh_back);
		refresh10sLayout = (RelativeLayout) findViewById(R.id.refresh_10s_layout);
		refresh30sLayout = (RelativeLayout) findViewById(R.id.refresh_30s_layout);
		refresh1minLayout = (RelativeLayout) findViewById(R.id.refresh_1min_layout);
		refresh5minLayout = (RelativeLayout) findViewById(R.id.refresh_5min_layout);
		refresh30minLayout = (RelativeLayout) findViewById(R.id.refresh_30min_layout);
		noAutoRefreshLayout = (RelativeLayout) findViewById(R.id.noauto_refresh_layout);
		notAutoRefreshIcon = (ImageView) findViewById(R.id.not_auto_refresh);
		autoRefresh10sIcon = (ImageView) findViewById(R.id.auto_refresh_10s);
		autoRefresh30sIcon = (ImageView) findViewById(R.id.auto_refresh_30s);
		autoRefresh1minIcon = (ImageView) findViewById(R.id.auto_refresh_1min);
		autoRefresh5minIcon = (ImageView) findViewById(R.id.auto_refresh_5min);
		autoRefresh30minIcon = (ImageView) findViewById(R.id.auto_refresh_30min);
	}
	
	private void bindListeners() {
		backButton.setOnClickListener(this);
		refresh10sLayout.setOnClickListener(this);
		refresh30sLayout.setOnClickListener(this);	
		refresh1minLayout.setOnClickListener(this);
		refresh5minLayout.setOnClickListener(this);
		refresh30minLayout.setOnClickListener(this);
		noAutoRefreshLayout.setOnClickListener(this);
		notAutoRefreshIcon.setOnClickListener(this);
		autoRefresh10sIcon.setOnClickListener(this);
		autoRefresh30sIcon.setOnClickListener(this);
		autoRefresh1minIcon.setOnClickListener(this);
		autoRefresh5minIcon.setOnClickListener(this);
		autoRefresh30minIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Rows and their icons map in pairs to one interval, so a tap on either gives the same
		// result; for example, the 1-minute pair stores 60 and the 30-minute pair stores 1800.
		switch (v.getId()) {
			case R.id.refresh_back:
				finish();
				break;
			case R.id.noauto_refresh_layout:
				setRefreshInterval(-1);
				highlightOption(notAutoRefreshIcon);
				break;
			case R.id.not_auto_refresh:
				setRefreshInterval(-1);
				highlightOption(notAutoRefreshIcon);
				break;
			case R.id.refresh_10s_layout:
				setRefreshInterval(10);
				highlightOption(autoRefresh10sIcon);
				break;
			case R.id.auto_refresh_10s:
				setRefreshInterval(10);
				highlightOption(autoRefresh10sIcon);
				break;
			case R.id.refresh_30s_layout:
				setRefreshInterval(30);
				highlightOption(autoRefresh30sIcon);
				break;
			case R.id.auto_refresh_30s:
				setRefreshInterval(30);
				highlightOption(autoRefresh30sIcon);
				break;
			case R.id.refresh_1min_layout:
				setRefreshInterval(60);
				highlightOption(autoRefresh1minIcon);
				break;
			case R.id.auto_refresh_1min:
				setRefreshInterval(60);
				highlightOption(autoRefresh1minIcon);
				break;
			case R.id.refresh_5min_layout:
				setRefreshInterval(300);
				highlightOption(autoRefresh5minIcon);
				break;
			case R.id.auto_refresh_5min:
				setRefreshInterval(300);
				highlightOption(autoRefresh5minIcon);
				break;
			case R.id.refresh_30min_layout:
				setRefreshInterval(1800);
				highlightOption(autoRefresh30minIcon);
				break;
			case R.id.auto_refresh_30min:
				setRefreshInterval(1800);
				highlightOption(autoRefresh30minIcon);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Resets all six icons to the empty marker before marking the given one, so exactly one option
	 * among the six appears selected.
	 */
	private void highlightOption(ImageView highLightImageView) {
		notAutoRefreshIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		autoRefresh10sIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		autoRefresh30sIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		autoRefresh1minIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		autoRefresh5minIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		autoRefresh30minIcon.setBackgroundResource(R.drawable.xuanzhe_kong);
		
		highLightImageView.setBackgroundResource(R.drawable.xuanzhe);
	}
	
	/**
	 * The in-memory value is set first, so code reading app.stockRankingRefreshTime sees it at
	 * once, then it is persisted.
	 */
	private void setRefreshInterval(int interval) {
		app.stockRankingRefreshTime = interval;
		saveRefreshInterval(interval);
	}
	
	private void saveRefreshInterval(int interval) {
		// Uses key stock_ranking_refreshtime in the same private UserInfo preferences file that
		// holds the login fields; commit blocks until the write is done.
		prefs = getSharedPreferences("UserInfo", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("stock_ranking_refreshtime", interval);
            editor.commit();
        }
	}
	
	private void restoreSelection() {
		// A value among the six intervals is re-saved and its icon highlighted; any other value,
		// such as 0 or 15, matches no case, so nothing is saved and no icon is marked.
		switch (app.stockRankingRefreshTime) {
			case -1:
				setRefreshInterval(-1);
				highlightOption(notAutoRefreshIcon);
				break;
			case 10:
				setRefreshInterval(10);
				highlightOption(autoRefresh10sIcon);
				break;
			case 30:
				setRefreshInterval(30);
				highlightOption(autoRefresh30sIcon);
				break;				
			case 60:
				setRefreshInterval(60);
				highlightOption(autoRefresh1minIcon);
				break;	
			case 300:
				setRefreshInterval(300);
				highlightOption(autoRefresh5minIcon);
				break;	
			case 1800:
				setRefreshInterval(1800);
				highlightOption(autoRefresh30minIcon);
				break;	
			default:
				break;
		}
	}
}
