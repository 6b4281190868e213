/*
 * Shows a four-page first-run pager, three images followed by a page with a start button, with
 * four dots marking the current page. onCreate must bind the views, then build the pages, then the
 * listeners, since the button exists only after initPages inflates its layout. The button reads
 * the UserInfo preferences. With no stored user id it creates or reuses a tourist id and opens
 * TabHomeActivity; with an id but no mobile number it opens the phone verification web page;
 * otherwise it opens TabHomeActivity directly. The guide finishes in all three cases.
 */
package com.stock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class Guide extends QiLuBaseActivity {

	private LayoutInflater inflater;
	private GuidePagerAdapter pagerAdapter;
	private List<View> views = new ArrayList<View>();
	private SharedPreferences userPrefs;
	private QLRYHAndroidApp app;
	
	private ViewPager viewPager = null;
	private ImageView firstDot = null;
	private ImageView secondDot = null;
	private ImageView thirdDot = null;
	private ImageView fourthDot = null;
	Button useImmediatelyButton;
	
	/**
	 * Filled from preferences in enterApp; a userId of 0 means there was no earlier login.
	 */
	private String username = "";
	private String anonymousValue = "";
	private long userId = 0;
	private String touristId = "";
	
	private View useImmediatelyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_page);
		initViews();
		initApp();
		initPager();
		bindListeners();
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager_guide);
		firstDot = (ImageView) findViewById(R.id.dot1);
		secondDot = (ImageView) findViewById(R.id.dot2);
		thirdDot = (ImageView) findViewById(R.id.dot3);
		fourthDot = (ImageView) findViewById(R.id.dot4);
	}
	
	private void initApp() {
		app = (QLRYHAndroidApp) getApplicationContext();
	}

	/**
	 * The adapter keeps this same list object, so initPages must add the pages before the adapter
	 * is built.
	 */
	private void initPager() {
		views = new ArrayList<View>();
		inflater = getLayoutInflater();
		initPages();
		pagerAdapter = new GuidePagerAdapter(views);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private void initPages() {
		ImageView first = new ImageView(this);
		ImageView second = new ImageView(this);
		ImageView third = new ImageView(this);
		// Inflated here so that useImmediatelyButton is set before bindListeners runs.
		useImmediatelyView = inflater.inflate(R.layout.use_immediately, null);
		first.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.help0));
		second.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.help1));
		third.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.help2));
		useImmediatelyButton = (Button) useImmediatelyView.findViewById(R.id.use_immediately);
		views.add(first);
		views.add(second);
		views.add(third);
		views.add(useImmediatelyView);
	}
	

	
	private void bindListeners() {
		useImmediatelyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterApp();
			}
			
		});
	}
	
	/**
	 * Reuses the stored tourist id or, when it is absent or empty, generates a UUID and commits
	 * it, so the id stays the same across launches; either way app.userInfo receives it.
	 */
	private void initTouristId() {
		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (userPrefs != null) {
			touristId = userPrefs.getString("touristId", "");
			if (touristId == null || "".equals(touristId)) {
				touristId = CommonUtils.generateUuid();
				SharedPreferences.Editor editor = userPrefs.edit();
				editor.putString("touristId", touristId);
				editor.commit();
			}
		}
		app.userInfo.setTouristId(touristId);
	}
	
	private void enterApp() {
		userPrefs = getSharedPreferences("UserInfo", MODE_PRIVATE);
		if (userPrefs != null) {
			username = userPrefs.getString("username", null);
			anonymousValue = userPrefs.getString("", null);
			String mobile = userPrefs.getString("mobile", null); // 用户手机号，若有手机号，则已经完成了手机验证
			userId = userPrefs.getLong("userId", 0); // 如果用户Id不为0，说明之前已经登录过，否则，需要初始化游客Id
			
			app = (QLRYHAndroidApp) getApplicationContext();
			if (userId == 0) { // 说明之前没有登录过，初始化游客Id，并进入主页面
				initTouristId();
				final Intent enterApp = new Intent();
				enterApp.setClass(Guide.this,
						com.stock.activity.TabHomeActivity.class);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				startActivity(enterApp);
				finish();
			} else { // 说明之前已经登录过
				if (mobile == null || "".equals(mobile)) { // 但没有手机号，则进入手机验证页面
					final Intent enterApp = new Intent();
					app = (QLRYHAndroidApp) getApplicationContext();
					enterApp.putExtra("title", "");
					enterApp.putExtra("url", "https://reg.broker.example/userReg/android/VerifyPhone.aspx?ryhclienttoken="
							+ app.userInfo.getTokenValue());
					enterApp.setClass(Guide.this, InfoWebViewActivity.class);
					startActivity(enterApp);
				} else { // 已经拥有手机号，则认为已经完成了手机验证，直接进入主页面
					// Clears the static TabHomeActivity.exiting flag before the home tabs are
					// opened.
					TabHomeActivity.exiting = false;
					app = (QLRYHAndroidApp) getApplicationContext();
					final Intent enterApp = new Intent();
					enterApp.setClass(Guide.this,
							com.stock.activity.TabHomeActivity.class);
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					startActivity(enterApp);
				}
				finish();
			}
		}
	}

	/**
	 * The pages are the views themselves: instantiateItem adds the view and returns it as the key,
	 * and isViewFromObject compares by identity, so each key matches only its own view.
	 */
	public class GuidePagerAdapter extends PagerAdapter {

		public List<View> views;

		public GuidePagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View container, int arg1, Object arg2) {
			((ViewPager) container).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}

	public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/** Highlights the dot of the selected page. */
		@Override
		public void onPageSelected(int arg0) {
			// Positions outside 0 to 3 leave the dots unchanged.
			switch (arg0) {
			case 0:
				selectDot(firstDot);
				break;
			case 1:
				selectDot(secondDot);
				break;
			case 2:
				selectDot(thirdDot);
				break;
			case 3:
				selectDot(fourthDot);
				break;
			}
		}

	}

	/**
	 * All four dots are reset to guide_dot first, so only the selected one shows guide_dot_press.
	 */
	private void selectDot(final ImageView selected) {
		firstDot.setBackgroundResource(R.drawable.guide_dot);
		secondDot.setBackgroundResource(R.drawable.guide_dot);
		thirdDot.setBackgroundResource(R.drawable.guide_dot);
		fourthDot.setBackgroundResource(R.drawable.guide_dot);
		selected.setBackgroundResource(R.drawable.guide_dot_press);
	}

}
