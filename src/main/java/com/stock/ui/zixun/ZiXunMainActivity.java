/*
 * Serves as a menu screen whose rows each open another screen. Clicks on all six views go to the
 * single onClick. The first three rows start ViewInfoListActivity with an info_type of 1, 2 or 3.
 * The next two rows open InfoWebViewActivity with a fixed page address and title, and the back
 * button finishes this activity.
 */
package com.stock.ui.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.utils.AppManager;

/**
 * 资讯页的主Activty
 */
public class ZiXunMainActivity extends QiLuBaseActivity implements View.OnClickListener {

	private RelativeLayout guLayout = null;
	private RelativeLayout hangyeLayout = null;
	private RelativeLayout marketLayout = null;
	private RelativeLayout hongguanLayout = null;
	private RelativeLayout aroundLayout = null;
	private Button backButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_main);
        AppManager.getInstance().addActivity(this);
		bindViews();
		// Must follow bindViews, since setListeners uses the fields bindViews fills.
		setListeners();
	}

	private void bindViews() {
		guLayout = (RelativeLayout) findViewById(R.id.info_layout_gegu);
		hangyeLayout = (RelativeLayout) findViewById(R.id.info_layout_hangye);
		marketLayout = (RelativeLayout) findViewById(R.id.info_layout_market);
		hongguanLayout = (RelativeLayout) findViewById(R.id.info_layout_hongguan);
		aroundLayout = (RelativeLayout) findViewById(R.id.info_layout_around);
		backButton = (Button) this.findViewById(R.id.zixun_back);
	}

	private void setListeners() {
		guLayout.setOnClickListener(this);
		hangyeLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		hongguanLayout.setOnClickListener(this);
		aroundLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views with any other id match no case and do nothing.
		switch (v.getId()) {
		case R.id.info_layout_gegu:
			startInfoActivity(ViewInfoListActivity.class, 1);
			break;
		case R.id.info_layout_hangye:
			startInfoActivity(ViewInfoListActivity.class, 2);
			break;
		case R.id.info_layout_market:
			startInfoActivity(ViewInfoListActivity.class, 3);
			break;
		case R.id.info_layout_hongguan:
			Intent macroDataIntent = new Intent();
			// url and title are the extras the web view screen receives for the page to load and
			// the heading to show.
			macroDataIntent.putExtra("url", "http://info.example/news/mobile/hgsj.aspx");
			macroDataIntent.putExtra("title", "宏观数据");
			macroDataIntent.setClass(this, InfoWebViewActivity.class);
			startActivity(macroDataIntent);
			break;
		case R.id.info_layout_around:
			Intent nearbyMarketsIntent = new Intent();
			nearbyMarketsIntent.putExtra("url", "http://info.example/news/mobile/zbzx.aspx");
			nearbyMarketsIntent.putExtra("title", "周边市场");
			nearbyMarketsIntent.setClass(this, InfoWebViewActivity.class);
			startActivity(nearbyMarketsIntent);
			break;
		case R.id.zixun_back:
			ZiXunMainActivity.this.finish();
			break;
		}
	}

	private void startInfoActivity(Class c, int info_type) {
		Intent intent = new Intent();
		// Carries the number chosen in onClick (1, 2 or 3) to the started activity, which tells
		// the three list rows apart.
		intent.putExtra("info_type", info_type);
		intent.setClass(this, c);
		startActivity(intent);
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
	}
}
