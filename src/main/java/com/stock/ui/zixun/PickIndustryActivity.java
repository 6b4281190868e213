/*
 * Shows a bottom-anchored wheel of industry names and returns the chosen industry's code to the
 * caller. onCreate sets up the window, picks a wheel text size from the screen resolution, binds
 * the buttons and fills the wheel with industryNames. Submit maps the wheel index into
 * industryCodes and puts that code under the "search" key of the result intent before finishing.
 * Cancel finishes with no result set.
 */
package com.stock.ui.zixun;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.ScreenInfo;
import com.stock.ui.view.widget.ArrayWheelAdapter;
import com.stock.ui.view.widget.WheelView;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

public class PickIndustryActivity extends QiLuBaseActivity {
	private WheelView wheelView;
	private Button submitButton;
	private Button cancelButton;

	/**
	 * Parallel to industryCodes: the name at index i belongs to the code at index i, so both
	 * arrays must keep the same order and length of 14.
	 */
	private String industryNames[] = { "所有行业", "农、林、牧、渔业", "采矿业", "制造业",
			"电力、煤气及水的生产和供应业", "建筑业", "交通运输、仓储业", "信息技术业", "批发和零售贸易",
			"金融、保险业", "房地产业", "社会服务业", "传播与文化产业", "综合类" };
	private String industryCodes[] = { "all", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onewheel);
        AppManager.getInstance().addActivity(this);
        getWindow().setGravity(Gravity.BOTTOM);
        setTheme(android.R.style.Theme_Dialog);
        // itemSize and textSize are static, so these values hold for every WheelView in the
        // process, not only this one.
        WheelView.itemSize = 300;

        applyScreenSize();
        
		// 设置控件
		initViews();
		setupWheel();
	}
	
	private void applyScreenSize() {
		ScreenInfo si = CommonUtils.getScreenInfo(this);
		// The key is height*width, so a 1280-high, 720-wide screen gives "1280*720" and text size
		// 40; any resolution not listed falls back to 35.
		String screenSize = si.screenHeight + "*" + si.screenWidth;
		if (screenSize.equals("480*320")) {
			WheelView.textSize = 20;
		} else if (screenSize.equals("1280*720")) {
			WheelView.textSize = 40;
		} else if (screenSize.equals("800*480")) {
			WheelView.textSize = 30;
		} else if (screenSize.equals("854*480")) {
			WheelView.textSize = 30;
		} else if (screenSize.equals("1776*1080")) {
			WheelView.textSize = 40;
		} else if (screenSize.equals("1920*1080")) {
			WheelView.textSize = 40;
		} else if (screenSize.equals("1280*800")) {
			WheelView.textSize = 40;
		} else {
			WheelView.textSize = 35;
		}
	}

	private void initViews() {
		wheelView = (WheelView) this.findViewById(R.id.wheel_1);
		submitButton = (Button)this.findViewById(R.id.submit);
		cancelButton = (Button)this.findViewById(R.id.cancel);
		submitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int currentItem = wheelView.getCurrentItem();
				Intent intent = new Intent();
				intent.setClass(PickIndustryActivity.this,
						ViewInfoListActivity.class);
				Bundle bundle = new Bundle();
				// The wheel index selects the code, so the first row sends "all".
				bundle.putString("search", industryCodes[currentItem]);
				intent.putExtras(bundle);
				PickIndustryActivity.this.setResult(RESULT_OK, intent);
				PickIndustryActivity.this.finish();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the caller's result as cancelled.
				PickIndustryActivity.this.finish();
			}
		});
	}

	private void setupWheel() {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				industryNames);
		wheelView.setAdapter(adapter);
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
