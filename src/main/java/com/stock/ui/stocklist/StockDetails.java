/*
 * Shows the detail screen for one stock or index as three pages: a time-division (minute line)
 * chart, a K-line chart and an info list. The pages can be chosen from the top radio tabs or, in
 * landscape, by swiping the pager. onCreate binds the views, builds the pager from its own XML
 * children plus the info page, scales chart text for the screen height and applies the layout for
 * the current rotation. Quote data is read from the application object by the code in
 * app.lastQuery, and updateQuote copies it into both the portrait and the landscape header views.
 * Landscape hides the portrait bars and lets the charts handle touches themselves, while portrait
 * sends chart touches through a GestureDetector.
 */
package com.stock.ui.stocklist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.StockData;
import com.stock.ui.view.IndicatorPopup;
import com.stock.ui.view.MyViewPager;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own gesture listener, its own click listener for the back and search
 * buttons, and its own checked-change listener for the three page tabs.
 */
public class StockDetails extends QiLuBaseActivity implements
		OnGestureListener, View.OnClickListener,
		OnCheckedChangeListener
{



	private Button backButton = null;

	private TextView stockNameView = null;

	private TextView stockCodeView = null;

	private Button searchButton = null;

	private RadioGroup tabGroup = null;

	private RadioButton timeDivisionRadio;

	private RadioButton klineRadio;

	private RadioButton infoRadio;

	private GestureDetector gestureDetector;

	/**
	 * Set by enterLandscape and exitLandscape; onKeyDown reads it to decide whether key presses
	 * reach the base activity.
	 */
	private boolean isLandscape = false;

	private LayoutInflater layoutInflater;

	/**
	 * Holds the pager pages by index: 0 is the time-division chart, 1 is the K-line chart, 2 is
	 * the info list. The adapter reads the same list, so the order here is the page numbering used
	 * everywhere else.
	 */
	private List<View> pages = new ArrayList<View>();

	private MyViewPager viewPager = null;

	private StockPagerAdapter pagerAdapter;


	private MinLineView minLine;

	private RelativeLayout topLayout = null;

	private LinearLayout middleLayout = null;

	private LinearLayout bottomBar;

	private TextView nowPriceView;

	private TextView changeView;

	private TextView rateView;

	private TextView turnoverView;

	private TextView volumeView;

	private TextView floatSharesView;

	private TextView riseCountView;

	private TextView flatCountView;

	private TextView fallCountView;


	private KLineView klineView;

	private LinearLayout klineTopLayout;

	private TextView klineDateView;

	private RadioGroup klineRadioGroup;
	private RadioButton daykRadio;

	private RadioButton weekkRadio;

	private RadioButton monthkRadio;

	private TextView klinePrevCloseView;

	private TextView klineHighView;

	private TextView klineLowView;

	private TextView klineCloseView;

	private TextView klineChangeView;

	private TextView klineOpenView;

	private TextView klineRateView;

	private TextView klineVolumeView;

	Button indicatorButton;
	Button refreshButton;
	RadioButton fenshiRadio;

	Button fuquanButton;


	TextView landscapeStockName;
	TextView landscapeStockCode;
	TextView landscapeCurPrice;
	TextView landscapeChange;
	TextView landscapeChangeRate;

	TextView landscapeOpen;
	TextView landscapeHigh;
	TextView landscapeVolume;

	TextView landscapeLow;
	TextView landscapeTurnover;
	TextView landscapeAmplitude;



	public QLRYHAndroidApp app;

	private LinearLayout firstInfoLayout;
	private LinearLayout secondInfoLayout;
	private LinearLayout thirdInfoLayout;
	public InfoListController infoPage = null;

	RelativeLayout landscapeBottomLayout;


	/**
	 * Does nothing when clicked; it is given to fuquanButton.
	 */
	private OnClickListener noopClickListener = new OnClickListener()
	{
		public void onClick(View v) {
		}
	};

	/**
	 * Switches to the time-division page only if another page is showing. It hides the indicator
	 * button because that button is only shown with the K-line page.
	 */
	private OnClickListener showTimeDivisionListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (viewPager.getCurrentItem() != 0)
			{
				viewPager.setCurrentItem(0);
				hideIndicator();
			}
		}
	};

	/**
	 * On page 0 it asks the minute chart to refresh. On page 1 it resets the K-line period,
	 * empties the stock's dayKLine and reloads. The second showLoading call does nothing when the
	 * dialog is already up, because showLoading checks isShowing first.
	 */
	private OnClickListener refreshListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			showLoading();

			if (viewPager.getCurrentItem() == 0)
			{
				minLine.refreshIfEnabled();
			}

			else if (viewPager.getCurrentItem() == 1)
			{
				klineView.resetPeriod();
				// The K-line reload only runs when the application still has a StockData for the
				// current code.
				StockData stock = app.findStockByCode(String.valueOf(app.lastQuery));
				if (stock != null)
				{
					stock.dayKLine.clear();
					showLoading();
					klineView.reloadIfEnabled();
					klineView.invalidate();
				}
			}
		}
	};

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, and
	 * runnables posted to it run on that thread.
	 */
	Handler handler = new Handler();
	/**
	 * Shared by quoteWaiter and updateQuote; each of them replaces it with a fresh lookup by
	 * app.lastQuery.
	 */
	StockData stockData = null;
	// Retries every 500 ms until the index quote is available, then fills the header
	Runnable quoteWaiter = new Runnable()
	{

		@Override
		public void run()
		{
			// A missing stock and a stock without index data both reschedule this same runnable,
			// so the wait goes on until both are present.
			stockData = app.findStockByCode(app.lastQuery);
			if (stockData != null)
			{
				if (stockData.zhishu == null)
				{
					handler.postDelayed(this, 500);
				}
				else
				{
					updateQuote();
				}
			}
			else
			{
				handler.postDelayed(this, 500);
			}
		}
	};

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout has to be set before bindViews, because every findViewById in the later steps
		// depends on it.
		setContentView(R.layout.stockdetail);
		try
		{

			// The order matters. initBase creates the app reference that showStockHeader reads.
			// The pager must exist before the listeners and the orientation code use it.
			// readCurrentIndex comes last so that it overrides the page 0 chosen in initPager. Any
			// exception stops the remaining steps and is only printed.
			bindViews();
			initBase();
			showStockHeader();
			initPager();
			bindListeners();
			adjustTextSizeForScreen();
			adjustOrientation();
			readCurrentIndex();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void readCurrentIndex()
	{
		// The extra is 1-based and defaults to 1, so a missing extra opens page 0. For example, a
		// value of 2 opens the K-line page, index 1.
		int i = getIntent().getIntExtra("currentIndex", 1);
		this.viewPager.setCurrentItem(i - 1);
	}

	// Applies the landscape or portrait layout matching the current display rotation
	private void adjustOrientation()
	{
		// getRotation is only read on FROYO or later. On older versions neither landscape nor
		// portrait is applied here, and the layout stays as inflated.
		android.view.WindowManager wm = getWindowManager();
		if (CommonUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO)
		{
			int result = wm.getDefaultDisplay().getRotation();
			// Rotation values 0 to 3 are quarter turns from the device's natural orientation. A
			// tablet counts 0 and 2 as landscape, while a phone counts 1 and 3 as landscape,
			// matching the natural orientation each kind of device is expected to have.
			if (CommonUtils.isTablet(this))
			{
				switch (result)
				{
					case 0:
						enterLandscape();
						break;
					case 1:
						exitLandscape();
						break;
					case 2:
						enterLandscape();
						break;
					case 3:
						exitLandscape();
						break;
				}
			}
			else
			{
				switch (result)
				{
					case 0:
						exitLandscape();
						break;
					case 1:
						enterLandscape();
						break;
					case 2:
						exitLandscape();
						break;
					case 3:
						enterLandscape();
						break;
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	private void bindViews()
	{
		topLayout = (RelativeLayout) findViewById(R.id.top);
		bottomBar = (LinearLayout) findViewById(R.id.bottom);
		middleLayout = (LinearLayout) findViewById(R.id.middle_timedivsion);
		klineTopLayout = (LinearLayout) findViewById(R.id.ll_kline_top);
		landscapeKlineTop = (LinearLayout) findViewById(R.id.ll_landscape_kline_top);

		backButton = (Button) findViewById(R.id.hangqing_back);
		stockCodeView = (TextView) findViewById(R.id.stockCode);
		stockNameView = (TextView) findViewById(R.id.stockName);
		searchButton = (Button) findViewById(R.id.search);
		viewPager = (MyViewPager) findViewById(R.id.viewPager_stockdetail);

		minLine = (MinLineView) findViewById(R.id.minlineview);

		klineView = (KLineView) findViewById(R.id.klineview);

		// Gives both charts a back-reference to this activity and leaves their timeActivity empty,
		// so they report to this screen.
		minLine.stockDetails = this;
		klineView.stockDetails = this;

		minLine.timeActivity = null;
		klineView.timeActivity = null;

		// This runs before initBase creates progressDialog. Any showLoading or hideLoading call
		// reached from here finds the dialog null and skips it.
		minLine.refreshIfEnabled();
		klineView.reloadIfEnabled();

		tabGroup = (RadioGroup) findViewById(R.id.stockdetail_radioGroup);
		timeDivisionRadio = (RadioButton) findViewById(R.id.radio_timedivion);
		klineRadio = (RadioButton) findViewById(R.id.radio_kline);
		infoRadio = (RadioButton) findViewById(R.id.radio_info);

		nowPriceView = (TextView) findViewById(R.id.now_price);
		changeView = (TextView) findViewById(R.id.tv_updown);
		rateView = (TextView) findViewById(R.id.rate);
		turnoverView = (TextView) findViewById(R.id.chengjiaoe);
		volumeView = (TextView) findViewById(R.id.chengjiaoliang);
		floatSharesView = (TextView) findViewById(R.id.liutong);
		riseCountView = (TextView) findViewById(R.id.shangzhang);
		flatCountView = (TextView) findViewById(R.id.pingpan);
		fallCountView = (TextView) findViewById(R.id.xiadie);

		indicatorButton = (Button) findViewById(R.id.zhibiao);
		refreshButton = (Button) findViewById(R.id.refresh);
		fenshiRadio = (RadioButton) findViewById(R.id.fenshi);

		fuquanButton = (Button) findViewById(R.id.fuquan);

		landscapeStockName = (TextView) findViewById(R.id.landscape_top_stockname);
		landscapeStockCode = (TextView) findViewById(R.id.landscape_top_stockcode);
		landscapeCurPrice = (TextView) findViewById(R.id.landscape_top_curprice);
		landscapeChange = (TextView) findViewById(R.id.landscape_top_zhangdie);
		landscapeChangeRate = (TextView) findViewById(R.id.landscape_top_zhangfu);
		landscapeVolume = (TextView) findViewById(R.id.landscape_top_deal);
		landscapeHigh = (TextView) findViewById(R.id.landscape_top_highest);
		landscapeLow = (TextView) findViewById(R.id.landscape_top_lowest);
		landscapeTurnover = (TextView) findViewById(R.id.landscape_top_huanshou);
		landscapeAmplitude = (TextView) findViewById(R.id.landscape_top_zhenfu);
		landscapeOpen = (TextView) findViewById(R.id.landscape_top_kaipan);


		firstInfoLayout = (LinearLayout) findViewById(R.id.layout1);
		secondInfoLayout = (LinearLayout) findViewById(R.id.layout2);
		thirdInfoLayout = (LinearLayout) findViewById(R.id.layout3);

		// Only two of the three info rows are shown. Each gets weight 3 / 2f, which is a float
		// division giving 1.5, where 3 / 2 would have been the integer 1.
		thirdInfoLayout.setVisibility(View.GONE);
		firstInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 3 / 2f));
		secondInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3 / 2f));

		klineRadioGroup = (RadioGroup) findViewById(R.id.klineRadioGroup);
		daykRadio = (RadioButton) findViewById(R.id.dayk);
		weekkRadio = (RadioButton) findViewById(R.id.weekk);
		monthkRadio = (RadioButton) findViewById(R.id.monthk);
		klineCloseView = (TextView) findViewById(R.id.tv_kline_cprice);
		klineChangeView = (TextView) findViewById(R.id.tv_kline_updown);
		klineRateView = (TextView) findViewById(R.id.tv_kline_updownrate);
		klinePrevCloseView = (TextView) findViewById(R.id.tv_kline_preclose);
		klineOpenView = (TextView) findViewById(R.id.tv_kline_open);
		klineHighView = (TextView) findViewById(R.id.tv_kline_high);
		klineLowView = (TextView) findViewById(R.id.tv_kline_low);
		klineVolumeView = (TextView) findViewById(R.id.tv_kline_vol);
		klineDateView = (TextView) findViewById(R.id.tv_kline_date);

		landscapeBottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);

	}

	/**
	 * Used by enterLandscape and exitLandscape to switch between this K-line header and the
	 * portrait klineTopLayout.
	 */
	private LinearLayout landscapeKlineTop;

	private void initBase()
	{
		// The dialog cannot be dismissed by touching outside it. It is closed only through
		// hideLoading or the back key.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);
		app = (QLRYHAndroidApp) getApplicationContext();
		// Resets the shared sub-chart indicator on the application object to VOL each time a
		// detail screen opens.
		app.subChartIndex = "VOL";

		gestureDetector = new GestureDetector(this);
	}

	private void showStockHeader()
	{
		// The header text comes from application fields that must already hold the selected
		// stock's name and code.
		stockNameView.setText(app.filterText);
		stockCodeView.setText(app.lastQuery);
	}

	private void initPager()
	{

		// The chart pages are declared as children of the pager in XML. They are collected in that
		// order, then removed, and the info page is added as the last page.
		pages = new ArrayList<View>();
		for(int i=0;i<viewPager.getChildCount();i++){
			pages.add(viewPager.getChildAt(i));
		}
		// the adapter adds each page back to the pager
		viewPager.removeAllViews();

		layoutInflater = getLayoutInflater();
		initInfoPage();

		pagerAdapter = new StockPagerAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(0);
	}

	private void initInfoPage()
	{
		// The info page's view is built in code by InfoListController rather than taken from the
		// layout, which is why it is added after the XML pages.
		infoPage = new InfoListController(this);
		View infoView = infoPage.getRootView();
		pages.add(infoView);
	}

	private void bindListeners()
	{
		tabGroup.setOnCheckedChangeListener(this);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		fuquanButton.setOnClickListener(noopClickListener);
		indicatorButton.setOnClickListener(indicatorListener);

		fenshiRadio.setOnClickListener(showTimeDivisionListener);

		refreshButton.setOnClickListener(refreshListener);

		// Each K-line period button moves to the K-line page if needed and loads that period's
		// data.
		klineRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				switch (checkedId)
				{
					case R.id.dayk:
						showDayKline();
						break;
					case R.id.weekk:
						showWeekKline();
						break;
					case R.id.monthk:
						showMonthKline();
						break;
				}
			}
		});
	}

	public void adjustTextSizeForScreen()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int height = dm.heightPixels;

		// The height bands are checked in order, each with an exclusive lower bound. For example,
		// a height of 1080 falls in the band above 960 and below 1280, giving yScale 2.25 and
		// zoomScale 1.5. At 480 or less only the K-line chart is set, and only heights of 1280 or
		// more change xScale.
		if (height <= 480)
		{
			klineView.yScale = 1.0;
			klineView.zoomScale = 1.0;

		}
		else if (480 < height && height <= 854)
		{
			minLine.yScale = 1.5;
			minLine.zoomScale = 1.25f;

			klineView.yScale = 1.5;
			klineView.zoomScale = 1.25;

		}
		else if (854 < height && height <= 960)
		{
			minLine.yScale = 2;
			minLine.zoomScale = 1.5f;

			klineView.yScale = 2;
			klineView.zoomScale = 1.5f;

		}
		else if (960 < height && height < 1280)
		{
			minLine.yScale = 2.25;
			minLine.zoomScale = 1.5f;

			klineView.yScale = 2.25;
			klineView.zoomScale = 1.5f;

		}
		else if (height >= 1280)
		{
			minLine.yScale = 3;
			minLine.xScale = 2;
			minLine.zoomScale = 1.5f;

			klineView.yScale = 3;
			klineView.xScale = 2;
			klineView.zoomScale = 1.5f;

		}

		// Text size is taken from the unscaled padding before padding is multiplied by yScale.
		// For a height of 800 with padding 10, the text size is 10 × 1.25 = 12.5 and padding
		// becomes rint(10 × 1.5) = 15. A second call would compound padding. The sharedPaint
		// objects are static, so every chart view of each type shares this size.
		MinLineView.sharedPaint.setTextSize((float) (minLine.padding * minLine.zoomScale));
		minLine.padding = (int) Math.rint(minLine.padding * minLine.yScale);

		KLineView.sharedPaint.setTextSize((float) (klineView.padding * klineView.zoomScale));
		klineView.padding = (int) Math.rint(klineView.padding * klineView.yScale);

	}

	/**
	 * The three period methods differ only in the app.timeRange code (1 day, 2 week, 3 month) and
	 * in which cache of klineView they use.
	 */
	private void showDayKline()
	{
		if (viewPager.getCurrentItem() != 1)
		{
			viewPager.setCurrentItem(1);
		}
		showIndicator();
		klineView.resetPeriod();
		app.timeRange = 1;
		StockData stock = app.findStockByCode(String.valueOf(app.lastQuery));
		if (stock != null)
		{
			if (klineView.cacheOne != null && klineView.cacheOne.size() > 0)
			{
				// A non-empty cache is copied into a new list, so clearing dayKLine later does not
				// empty the cache. With no cache the list is cleared and reloaded behind the
				// loading dialog.
				stock.dayKLine = new ArrayList<>(klineView.cacheOne);

			}
			else
			{
				stock.dayKLine.clear();
				showLoading();
				klineView.reloadIfEnabled();
			}

			klineView.invalidate();

		}
	}

	private void showWeekKline()
	{
		if (viewPager.getCurrentItem() != 1)
		{
			viewPager.setCurrentItem(1);
		}
		showIndicator();
		klineView.resetPeriod();
		app.timeRange = 2;
		StockData stock = app.findStockByCode(String.valueOf(app.lastQuery));
		if (stock != null)
		{
			if (klineView.cacheTwo != null && klineView.cacheTwo.size() > 0)
			{
				stock.dayKLine = new ArrayList<>(klineView.cacheTwo);
			}
			else
			{
				stock.dayKLine.clear();
				showLoading();
				klineView.reloadIfEnabled();
			}

			klineView.invalidate();
		}
	}

	private void showMonthKline()
	{
		if (viewPager.getCurrentItem() != 1)
		{
			viewPager.setCurrentItem(1);
		}
		showIndicator();
		klineView.resetPeriod();
		app.timeRange = 3;
		StockData stock = app.findStockByCode(String.valueOf(app.lastQuery));
		if (stock != null)
		{

			if (klineView.cacheThree != null && klineView.cacheThree.size() > 0)
			{
				stock.dayKLine = new ArrayList<>(klineView.cacheThree);
			}
			else
			{
				stock.dayKLine.clear();
				showLoading();
				klineView.reloadIfEnabled();
			}

			klineView.invalidate();
		}
	}

	/**
	 * Repeats the lookup, so a caller can run it at any time. Without both the stock and its index
	 * data it changes nothing. Every price field is coloured by pickColor from nowv against
	 * preclose.
	 */
	public void updateQuote()
	{
		this.stockData = app.findStockByCode(app.lastQuery);
		if (stockData != null && stockData.zhishu != null)
		{
			nowPriceView.setText(StockUtil.formatNumber(
					stockData.zhishu.nowv, 2));
			changeView.setText((stockData.zhishu.Updown));
			rateView.setText(stockData.zhishu.UpdownRate);

			turnoverView.setText("成交额:" + stockData.zhishu.liTotalValueTrade);
			volumeView.setText("成交:" + stockData.zhishu.liTotalVolumeTrade);
			floatSharesView.setText("流通:" + stockData.zhishu.cantransactionvalue);
			riseCountView.setText("上涨:" + stockData.zhishu.UpCount);
			flatCountView.setText("平盘:" + stockData.zhishu.MidCount);
			fallCountView.setText("下跌:" + stockData.zhishu.downCount);

			nowPriceView.setTextColor(pickColor(stockData.zhishu.nowv,
							stockData.zhishu.preclose));

			changeView.setTextColor(pickColor(stockData.zhishu.nowv,
							stockData.zhishu.preclose));

			rateView.setTextColor(pickColor(stockData.zhishu.nowv,
							stockData.zhishu.preclose));

			klineCloseView.setText(StockUtil.formatNumber(
					stockData.zhishu.nowv, 2));
			klineChangeView.setText(StockUtil.formatNumber(stockData.zhishu.nowv
									- stockData.zhishu.preclose,
							2));
			// The rate is the change as a percentage of the previous close. For example, nowv 10.5
			// and preclose 10.0 give 0.5 / 10.0 × 100, shown as 5.00%.
			klineRateView.setText(StockUtil.formatNumber(
							(stockData.zhishu.nowv - stockData.zhishu.preclose)
									/ stockData.zhishu.preclose * 100, 2)
							+ "%");
			klinePrevCloseView.setText("收："
							+ StockUtil.formatNumber(
							stockData.zhishu.preclose, 2));
			klineOpenView.setText("开："
							+ StockUtil.formatNumber(stockData.zhishu.openp,
							2));
			klineHighView.setText("高："
							+ StockUtil.formatNumber(stockData.zhishu.highp,
							2));
			klineLowView.setText("低："
							+ StockUtil.formatNumber(stockData.zhishu.lowp, 2));
			klineVolumeView.setText("总："
							+ stockData.zhishu.liTotalVolumeTrade);
			// The date label uses the last bar in dayKLine and prints its numeric date as is. It
			// is left unchanged when the list is empty or the last entry is null.
			if (stockData != null && stockData.dayKLine != null
					&& stockData.dayKLine.size() > 0)
			{
				if (stockData.dayKLine.get(stockData.dayKLine.size() - 1) != null)
					klineDateView.setText(Long
							.toString(stockData.dayKLine
									.get(stockData.dayKLine.size() - 1).date));
			}

			klineCloseView.setTextColor(pickColor(
					stockData.zhishu.nowv,
					stockData.zhishu.preclose));
			klineChangeView.setTextColor(pickColor(
					stockData.zhishu.nowv,
					stockData.zhishu.preclose));

			klineRateView.setTextColor(pickColor(
					stockData.zhishu.nowv,
					stockData.zhishu.preclose));
			updateLandscapeQuote();
		}
	}

	/**
	 * Called only from updateQuote after its null checks, so stockData and its index data are
	 * present when it runs.
	 */
	private void updateLandscapeQuote()
	{
		landscapeStockName.setText(app.filterText);
		landscapeStockName.setTextColor(app.stockListHelper.textColor);

		landscapeStockCode.setText(app.lastQuery);
		landscapeStockCode.setTextColor(app.stockListHelper.textColor);

		landscapeCurPrice.setText(StockUtil.formatNumber(stockData.zhishu.nowv,
				2));
		landscapeChange
				.setText(StockUtil.formatNumber(stockData.zhishu.nowv
						- stockData.zhishu.preclose, 2));
		landscapeChangeRate.setText(StockUtil.formatNumber(
				(stockData.zhishu.nowv - stockData.zhishu.preclose)
						/ stockData.zhishu.preclose * 100, 2)
				+ "%");

		landscapeCurPrice.setTextColor(pickColor(
				stockData.zhishu.nowv,
				stockData.zhishu.preclose));

		landscapeChange.setTextColor(pickColor(
				stockData.zhishu.nowv,
				stockData.zhishu.preclose));

		landscapeChangeRate.setTextColor(pickColor(
				stockData.zhishu.nowv,
				stockData.zhishu.preclose));

		landscapeVolume.setText("成交:"
				+ stockData.zhishu.liTotalVolumeTrade);
		landscapeHigh.setText("最高:" + stockData.zhishu.highp);
		landscapeTurnover.setText("换手:--");

		landscapeLow.setText("最低:" + stockData.zhishu.lowp);
		landscapeOpen.setText("开盘:" + stockData.zhishu.openp);
		landscapeAmplitude.setText("昨收:" + stockData.zhishu.preclose);
	}

	/**
	 * Orientation changes on this screen reach here instead of rebuilding the activity, so the
	 * views bound in onCreate are reused. The same two methods are called that adjustOrientation
	 * uses at startup.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			enterLandscape();
		}
		else
		{
			exitLandscape();
		}
	}

	private void enterLandscape()
	{
		isLandscape = true;
		// Swiping between pages is turned on only in landscape; exitLandscape turns it off again.
		viewPager.swipeEnabled = true;
		landscapeBottomLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);
		middleLayout.setVisibility(View.GONE);
		klineTopLayout.setVisibility(View.GONE);
		landscapeKlineTop.setVisibility(View.VISIBLE);

		// Removes the gesture routing set in portrait and turns on the charts' own touch handling,
		// so a touch on a chart drives the chart itself.
		minLine.setOnTouchListener(null);
		klineView.setOnTouchListener(null);
		minLine.trackingTouch = true;
		klineView.touchEnabled = true;

		// The info page has no landscape form, fall back to the time-division chart
		if (viewPager.getCurrentItem() == 2)
		{
			viewPager.setCurrentItem(0);
			hideIndicator();
		}

		// The indicator button belongs to the K-line page, so it is shown only when page 1 is
		// current after the fallback above.
		if (viewPager.getCurrentItem() == 1)
		{
			showIndicator();
		}
		else
		{
			hideIndicator();
		}
	}

	private void exitLandscape()
	{
		isLandscape = false;
		viewPager.swipeEnabled = false;
		landscapeBottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);
		bottomBar.setVisibility(View.VISIBLE);
		middleLayout.setVisibility(View.VISIBLE);
		klineTopLayout.setVisibility(View.VISIBLE);
		landscapeKlineTop.setVisibility(View.GONE);

		// Every gesture callback in this activity returns false or nothing, so the listener
		// reports touches as unhandled and each chart's own onTouchEvent still runs.
		klineView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});

		minLine.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return gestureDetector.onTouchEvent(event);
			}
		});

		// Turns off chart touch tracking and clears any selection or cursor left from landscape,
		// so no crosshair stays visible in portrait.
		minLine.trackingTouch = false;
		minLine.clearSelection();
		klineView.touchEnabled = false;
		klineView.clearCursor();
	}

	/**
	 * Fills the landscape header from values supplied by the caller. The numbers are joined with
	 * plain float-to-string conversion, not StockUtil.formatNumber, so 10.5f shows as 10.5 with no
	 * fixed two decimals.
	 */
	public void updateTimeDivisionInfo(float currentPrice, float prevclose, float zd,
									   float fd,
									   String totalTrade)
	{
		landscapeVolume.setText("成交:" + totalTrade);

		landscapeCurPrice.setText(currentPrice + "");
		landscapeChange.setText(zd + "");
		landscapeChangeRate.setText(fd + "%");

		landscapeCurPrice.setTextColor(pickColor(currentPrice, prevclose));
		landscapeChange.setTextColor(pickColor(currentPrice, prevclose));
		landscapeChangeRate.setTextColor(pickColor(currentPrice, prevclose));

	}

	/**
	 * Writes a K-line bar's values into the landscape header. The colour comes from
	 * pickColor(prev, current), which compares the prev argument against current.
	 */
	public void updateKlineInfo(float zhangdie, float zhangfu, float current,
								float prev,
								String high, String low, String vol)
	{
		landscapeVolume.setText("成交:" + vol);
		landscapeHigh.setText("最高:" + high);
		landscapeOpen.setText("开盘:" + current);
		landscapeLow.setText("最低:" + low);
		landscapeCurPrice.setText(prev + "");
		landscapeChange.setText(zhangdie + "");
		landscapeChangeRate.setText(zhangfu + "%");

		landscapeCurPrice.setTextColor(pickColor(prev, current));
		landscapeChange.setTextColor(pickColor(prev, current));
		landscapeChangeRate.setTextColor(pickColor(prev, current));

	}

	/**
	 * Both methods check for null and for the current state, so repeated show or hide calls, or
	 * calls made before initBase, do nothing.
	 */
	public void showLoading()
	{
		if (progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}

	public void hideLoading()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * All gesture callbacks in the activity do nothing and report the event as not consumed.
	 */
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}


	private void hideIndicator()
	{
		indicatorButton.setVisibility(View.GONE);
	}

	private void showIndicator()
	{
		indicatorButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Moving the pager fires PageChangeListener, which checks the matching radio again. A button
	 * that is already checked raises no new change event, so the two listeners do not loop.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.radio_timedivion:
				viewPager.setCurrentItem(0);
				break;
			case R.id.radio_kline:
				viewPager.setCurrentItem(1);
				break;
			case R.id.radio_info:
				viewPager.setCurrentItem(2);
				// The info list is loaded only while it is null or empty, so going back to the tab
				// does not reload it.
				if (infoPage != null
						&& (infoPage.infoItems == null || infoPage.infoItems
						.size() == 0))
				{
					infoPage.loadPage();
				}
				break;
		}
	}

	/**
	 * Chooses a colour by comparing two prices: above the previous price gives upColor, below
	 * gives downColor, equal gives the plain text colour. For example, 10.5 against 10.0 gives
	 * upColor.
	 */
	int pickColor(float current, float prev)
	{
		return current > prev ? app.stockListHelper.upColor : (current < prev ? app.stockListHelper.downColor
				: app.stockListHelper.textColor);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search:
			{
				Intent intent = new Intent();
				// Opens the search screen and finishes this one, so this detail screen is not left
				// on the back stack behind the search.
				intent.setClass(StockDetails.this, LocalSearchActivity.class);
				startActivity(intent);
				finish();
				break;
			}

			case R.id.hangqing_back:
				finish();
				break;
		}
	}

	private LinearLayout.OnClickListener indicatorListener = new LinearLayout.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// The popup is attached to the clicked button and is used to pick a chart indicator.
			new IndicatorPopup(StockDetails.this, v).showAt();
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the info page's data when the activity is destroyed; the null check covers an
		// onCreate that failed before initPager.
		if (infoPage != null)
			infoPage.clearData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// In landscape every key press returns false without calling the base handler, so keys
		// such as back get none of the activity's default handling.
		return (isLandscape) ? false : super.onKeyDown(keyCode, event);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@Override
		public void onPageSelected(int page)
		{

			// Checks the tab that matches the new page and colours it jinsezi while the other two
			// turn white. The info page also loads its list here when the list is empty, which
			// covers reaching it by swiping.
			switch (page)
			{
				case 0:
					timeDivisionRadio.setChecked(true);
					timeDivisionRadio.setTextColor(getResources().getColor(
							R.color.jinsezi));
					klineRadio.setTextColor(getResources().getColor(
							R.color.white));
					infoRadio.setTextColor(getResources().getColor(
							R.color.white));
					break;
				case 1:
					klineRadio.setChecked(true);
					klineRadio.setTextColor(getResources().getColor(
							R.color.jinsezi));
					timeDivisionRadio.setTextColor(getResources().getColor(
							R.color.white));
					infoRadio.setTextColor(getResources().getColor(
							R.color.white));
					break;
				case 2:
					infoRadio.setChecked(true);
					infoRadio.setTextColor(getResources().getColor(
							R.color.jinsezi));
					klineRadio.setTextColor(getResources().getColor(
							R.color.white));
					timeDivisionRadio.setTextColor(getResources().getColor(
							R.color.white));
					if (infoPage != null
							&& (infoPage.infoItems == null || infoPage.infoItems
							.size() == 0))
					{
						infoPage.loadPage();
					}
					break;
				default:
					break;
			}
		}
	}

	public class StockPagerAdapter extends PagerAdapter
	{

		/**
		 * The same list object as the activity's pages field, so indices in the adapter match the
		 * page numbers used by the activity.
		 */
		public List<View> pages;

		public StockPagerAdapter(List<View> views)
		{
			pages = views;
		}

		/**
		 * Removes the view from the pager but keeps it in the list, so instantiateItem can add the
		 * same view again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the adapter saves no state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}
}
