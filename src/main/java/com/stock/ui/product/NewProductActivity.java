/*
 * Product home screen with two radio tabs that swap the content of one container: a
 * RongyiLicaiView for the finance tab and a ProductHomeView for the tool tab, each built fresh on
 * every switch. In onCreate, bindListeners checks the finance tab after the listener is set, which
 * builds a RongyiLicaiView. showDefaultPage then adds another one and checks the tool tab, which
 * clears the container and shows a ProductHomeView, so the screen opens on the tool tab. onResume
 * reloads that view's data when its lists are missing or empty.
 */
package com.stock.ui.product;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.ui.exclusive.ExclusiveActivity;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;

import java.util.HashMap;
import java.util.Map;

public class NewProductActivity extends QiLuBaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private Button backButton = null; // 返回按钮
	private Button refreshButton;
	private RadioGroup tabGroup = null; //切换卡
	private LinearLayout contentLayout; 
	private RadioButton financeTab; //融易理财
	private RadioButton toolTab; //投资工具	
	private LayoutInflater inflater;
	private RongyiLicaiView rongyiView;
	private ProductHomeView productHomeView;
	/**
	 * Static map keyed by class-name strings, read here only in onDestroy to finish the listed
	 * screens.
	 */
	public static Map<String, Activity> activityRegistry = new HashMap<String,Activity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newproduct);
		AppManager.getInstance().addActivity(this);
		inflater = this.getLayoutInflater();
		bindViews();
		bindListeners();
		showDefaultPage();
	}	
	
	private void showDefaultPage(){
		rongyiView = new RongyiLicaiView(this);
		contentLayout.addView(rongyiView.getView());
		// Checking the tool tab fires onCheckedChanged, which replaces the view just added.
		toolTab.setChecked(true);
	}

	private void bindViews() {
		refreshButton = (Button)findViewById(R.id.refresh);
		backButton = (Button) findViewById(R.id.chanpin_back);
		tabGroup = (RadioGroup)findViewById(R.id.newchanpinRadiogroup);
		financeTab = (RadioButton) findViewById(R.id.rongyilicai);
		toolTab = (RadioButton) findViewById(R.id.touzigongju);
		contentLayout = (LinearLayout) findViewById(R.id.chanpin_content);
	}
	
	private void bindListeners() {
		refreshButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
		// The listener is already set, so this check runs the finance branch of onCheckedChanged.
		financeTab.setChecked(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Since && binds tighter than ||, a reload happens when the tool tab is checked and
		// topProducts is null, or when products is null, or when either list is empty.
		if(productHomeView != null && (toolTab.isChecked() && productHomeView.topProducts == null || productHomeView.products == null || 
				productHomeView.topProducts.size() == 0 || productHomeView.products.size() == 0)) {
			productHomeView.loadData();
		}
	}
	
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rongyilicai:
			financeTab.setTextColor(getResources().getColor(R.color.jinsezi));
			toolTab.setTextColor(getResources().getColor(R.color.white));
			// Each switch drops the old content and builds a new view, so nothing on the other
			// tab's view is kept.
			contentLayout.removeAllViews();
			rongyiView = new RongyiLicaiView(this);
			contentLayout.addView(rongyiView.getView());
			refreshButton.setVisibility(View.GONE);
			break;	
		case R.id.touzigongju:
			toolTab.setTextColor(getResources().getColor(R.color.jinsezi));
			financeTab.setTextColor(getResources().getColor(R.color.white));
			contentLayout.removeAllViews();
			// The refresh button is shown only for this tab.
			productHomeView = new ProductHomeView(this);
			contentLayout.addView(productHomeView.getRootView());
			refreshButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.chanpin_back:
			finish();
			break;
		case R.id.refresh:
			// Refresh rebuilds ProductHomeView from scratch rather than reloading the current one.
			contentLayout.removeAllViews();
			productHomeView = new ProductHomeView(this);
			contentLayout.addView(productHomeView.getRootView());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Finishes each of the three screens found in the registry so none outlives this one;
		// absent entries are skipped.
		InfoWebViewActivity safeActivity = (InfoWebViewActivity) activityRegistry.get("InfoWebViewActivity"); 
		if(safeActivity != null) {
			safeActivity.finish();
		}
		ExclusiveActivity exclusiveActivity = (ExclusiveActivity) activityRegistry.get("ExclusiveActivity");
		if(exclusiveActivity != null) {
			exclusiveActivity.finish();
		}
		
		CommitOrder commitOrder = (CommitOrder) activityRegistry.get("CommitOrder");
		if(commitOrder != null) {
			commitOrder.finish();
		}
	}
}
