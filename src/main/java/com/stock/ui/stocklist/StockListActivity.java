/*
 * Shows a sortable, paged list of quotes for the chosen block in two side-by-side ListViews that
 * share one row list, plus a flipper of ticker views. Loads go through PageLoadTask, which calls
 * dataService.fetchRiseFall with blockId, a row range, sortOrder and sortField. requestCallback
 * passes the result to uiHandler, which pads stockItems with null placeholders and writes the page
 * in through applyPageData. loadEnabled is cleared while a fetch runs, and later tasks skip theirs
 * until it is set again. Touch and scroll listeners use activeTouchView and scrollSyncView to keep
 * both lists on the same row.
 */
package com.stock.ui.stocklist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.StockBean;
import com.stock.ui.stocklist.adapter.RankListAdapter;
import com.stock.ui.stocklist.adapter.StockListAdapter;
import com.stock.ui.view.StockRankCustomControl;
import com.stock.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the Runnable that refreshThread runs; the timed refresh loop is in run().
 */
public class StockListActivity extends QiLuBaseActivity implements Runnable {

	/** 正在被触摸的ListView */
	public static View activeTouchView;
	public static boolean listSyncing = false;
	// 板块ID
	public static int blockId = 252;

	// 现价 箭头
	private ImageView nowArrow;
	// 升跌 箭头
	private ImageView updownArrow;
	// 涨跌幅 箭头
	private ImageView updownRateArrow;
	// 换手率 箭头
	private ImageView turnoverRateArrow;
	// 总量 箭头
	private ImageView totalVolumeArrow;
	// 总金額箭头
	private ImageView totalValueArrow;
	// 量比 箭头
	private ImageView qRatioArrow;
	// 涨速(5分钟涨跌幅) 箭头
	private ImageView raiseRateArrow;
	// 振幅 箭头
	private ImageView amplitudeArrow;
	// 昨收 箭头
	private ImageView precloseArrow;
	// 累计值 箭头
	private ImageView leijingzhiArrow;
	// 基金截止日期 箭头
	private ImageView endDateArrow;

	// 股票板块加载进度
	private ProgressDialog loadingDialog;
	// Flater 类
	LayoutInflater mInflater;
	// 刷新线程
	private Thread refreshThread;
	// 跑马灯数据源
	private PmdListLoader rankLoader;
	// 查询结果
	List<StockBean> pageData;
	/** 正在被滚动的ListView */
	public View scrollSyncView;
	// 核心数据
	List<StockBean> stockItems;
	// 空元素集合
	List<StockBean> placeholderItems;
	// 外容器
	StockRankCustomControl rankControl;
	// 核心行情
	View stockPageView;

	// 核心数据适配器
	private StockListAdapter stockAdapter;
	// 基金，板块数据适配器
	private RankListAdapter rankAdapter;

	/**
	 * Both adapters are built on the same stockItems instance, so row i shows the same stock in
	 * this list and in rankListView.
	 */
	private ListView stockListView = null;
	// 排行列表
	private ListView rankListView = null;
	// 搜索按钮
	private ImageView searchIcon = null;
	// 切换市场
	private Button marketButton = null;

	//排行列表跑马灯
	private ViewFlipper rankFlipper = null;

	// 现价
	private RelativeLayout nowTitleLayout = null;
	// 升跌
	private RelativeLayout updownTitleLayout = null;
	// 涨跌幅
	private RelativeLayout updownRateTitleLayout = null;
	// 换手率
	private RelativeLayout turnoverRateTitleLayout = null;
	// 总量
	private RelativeLayout totalVolumeTitleLayout = null;
	// 总金额total value
	private RelativeLayout totalValueTitleLayout = null;
	// 量比QRatio
	private RelativeLayout qRatioTitleLayout = null;
	// 涨速（5分钟涨跌幅）
	private RelativeLayout raiseRateTitleLayout = null;
	// 振幅
	private RelativeLayout amplitudeTitleLayout = null;
	// 昨收
	private RelativeLayout precloseTitleLayout = null;
	// 市盈率
	private RelativeLayout shiyinglvTitleLayout = null;
	// 涨跌
	private RelativeLayout topUpdownTitleLayout = null;
	// 市净率
	private RelativeLayout shijinglvTitleLayout = null;
	// 累计值
	private RelativeLayout leijingzhiTitleLayout = null;
	// 基金截止日期
	private RelativeLayout endDateTitleLayout = null;
	// 基金净值
	private RelativeLayout lastPriceTitleLayout = null;
	// 基金净值箭头
	private ImageView lastPriceArrow = null;

	// 最后一条记录下标
	private int lastVisiblePos = 0;
	// 收盘     1 = 收盘    0 = 开盘
	private String marketOpenStatus = "1";
	// 数据
	private ServerApi dataService = ServerApi.getInstance();
	// 排序类型 1=降序 ； 0=升序；默认=降序
	private int sortOrder = 1;
	// 默认涨跌幅
	private int sortField = 15;
	// 核心数据条数
	private int totalCount = 1;
	// 是否第一次加载
	private boolean firstLoad = true;
	// 请求起始位置(可见第一条)
	private int firstVisiblePos = 0;
	// 可见区域结束位置
	private int visibleEndPos = 0;
	// 开启加载更多
	private boolean loadEnabled = true;
	// 缓存区域开始
	private int pageStart = 0;
	// 结束位置
	private int pageEnd = 0;
	// 请求开始位置
	private int requestStart = 0;
	// 备用下标
	private int spareIndex = 0;
	// 开启自动刷新
	private boolean autoRefreshing = false;
	// 自动刷新被暂停或滚动打断的次数
	private int refreshHoldCount = 0;

	// 加载数据更新UI - 加载跑马灯
	private PmdListLoader.DataListener rankDataListener = new PmdListLoader.DataListener() {
		// Rebuilds the flipper from the loader's current views on every update. When getViews()
		// returns null, the flipper keeps whatever it showed before.
		@Override
		public void onDataUpdated() {
			if (rankLoader.getViews() != null) {
				rankFlipper.removeAllViews();
				for (int i = 0; i < rankLoader.getViews().size(); i++) {
					// 添加view到Flipper显示
					rankFlipper.addView(rankLoader.getViews().get(i));
				}
				return;
			}
		}
	};

	/** 股票板块异步请求回调函数 */
	private ResultListener requestCallback = new ResultListener() {

		// Only status 0 with a non-null arg updates totalCount; every other result keeps the
		// previous total. Every status, failures included, is forwarded as msg.what with arg as
		// msg.obj.
		@Override
		public void resultListener(byte statusCode, int total, Object arg) {

			switch (statusCode) {
			case 0:
				// arg不为空更新总数
				if (arg != null) {
					totalCount = total;
				}
				break;
			default:
				break;
			}

			// uiHandler was created on the main thread with the activity, so the message is
			// handled there whichever thread calls this callback.
			Message msg = new Message();
			msg.what = statusCode;
			msg.obj = arg;
			// 发送处理结果
			uiHandler.sendMessage(msg);
		}
	};

	/**
	 * Handles every fetch result on the main thread: it closes the loading dialog, then rebuilds
	 * or extends stockItems and shows the page, or shows a toast for a failure code.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 关闭加载进度
			hideLoading();
			// 清空请求结果（一次请求30）
			if (pageData != null) {
				// This clears the list object that the previous success delivered. pageData is
				// therefore always null or empty when the check below runs, so each success
				// message enters that branch.
				pageData.clear();
			}
			// 根据请求结果刷新
			switch (msg.what) {
			// 更新股票核心行情界面
			case 0:
				Object obj = msg.obj;
				// firstLoad is true after resetList, so the first success after every reset or
				// re-sort makes a fresh stockItems list and fresh adapters. bindListeners is
				// called here, which means the header, tap and scroll listeners are attached only
				// once the first data has arrived.
				if (firstLoad) {
					// 绑定组件
					bindListeners();
					firstLoad = false;
					// 初始化核心数据(此时所有数据行都为空)
					stockItems = new ArrayList<StockBean>();

					// 添加空行
					if (placeholderItems.size() > totalCount) {
						// With fewer than 30 rows in total, the placeholder list is cut to
						// totalCount (e.g. 12 rows gives 12 nulls) for this first fill, then
						// refilled to a full page for the later page padding.
						placeholderItems.clear();
						for (int i = 0; i < totalCount; i++) {
							placeholderItems.add(null);
						}
					}
					// Example: with totalCount 500, stockItems starts with 30 nulls; with
					// totalCount 12, it starts with 12 nulls.
					stockItems.addAll(placeholderItems);
					// The loop puts placeholderItems back to 30 entries, because the branch below
					// appends it whole as one page.
					while (placeholderItems.size() < 30) {
						placeholderItems.add(null);
					}
					// 初始化adapter
					stockAdapter = new StockListAdapter(StockListActivity.this, stockItems);
					stockListView.setAdapter(stockAdapter);
					// 第二列表适配器 数据源一致
					rankAdapter = new RankListAdapter(StockListActivity.this, stockItems);
					rankListView.setAdapter(rankAdapter);
				}

				if (pageData == null || pageData.size() == 0) {
					// 更新原数据项
					if (stockItems.size() < totalCount) {
						if ((stockItems.size() + 30) > totalCount) { // 最后一页处理
							int missing = totalCount - stockItems.size();
							for (int j = 0; j < missing; j++) {
								stockItems.add(null);
							}
						} else {
							stockItems.addAll(placeholderItems);
						}
					}

					// The page received; applyPageData writes it into stockItems starting at
					// requestStart, not at the range the task asked for.
					pageData = (List<StockBean>) obj;
					// 数据展示
					applyPageData(requestStart, pageData.size());
					// 开盘时开启数据动态刷新：onResume 启动的线程在首页数据到达前已结束
					if (marketOpenStatus.equals("0") && (refreshThread == null || !refreshThread.isAlive())) {
						refreshThread = new Thread(StockListActivity.this);
						refreshThread.start();
					}
				}
				break;
			// Failure codes only show a toast; stockItems and the adapters are left as they were.
			case 1:
				CommonUtils.showToast(StockListActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(StockListActivity.this, "暂无数据");
				break;
			case 112:
				CommonUtils.showToast(StockListActivity.this, getResources().getString(R.string.time_out));
				break;
			default:
				break;
			}
		}

	};

	int spareCount = 0;

	// 表头排序点击监听
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		// Each header maps to the sortField code that fetchRiseFall receives. updateSortArrow then
		// flips that column's arrow, sets sortOrder and reloads from row 0. Headers not listed
		// here change nothing.
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.nowv_title_layout:
				sortField = 4;
				updateSortArrow(nowArrow);
				break;
			case R.id.UpdownRate_title_layout:
				sortField = 15;
				updateSortArrow(updownRateArrow);
				break;
			case R.id.Updown_title_layout:
				sortField = 14;
				updateSortArrow(updownArrow);
				break;
			case R.id.TurnoverRate_title_layout:
				sortField = 25;
				updateSortArrow(turnoverRateArrow);
				break;
			case R.id.liTotalVolumeTrade_title_layout:
				sortField = 5;
				updateSortArrow(totalVolumeArrow);
				break;
			case R.id.liTotalValueTrade_title_layout:
				sortField = 6;
				updateSortArrow(totalValueArrow);
				break;
			case R.id.qRatio_title_layout:
				sortField = 21;
				updateSortArrow(qRatioArrow);
				break;
			case R.id.raiseRate_title_layout:
				sortField = 16;
				updateSortArrow(raiseRateArrow);
				break;
			case R.id.amplitude_title_layout:
				sortField = 17;
				updateSortArrow(amplitudeArrow);
				break;
			case R.id.leijingzhi_title_layout:
				sortField = 29;
				updateSortArrow(leijingzhiArrow);
				break;
			case R.id.endDate_title_layout:
				sortField = 30;
				updateSortArrow(endDateArrow);
				break;
			case R.id.lastPrice_title_layout:
				sortField = 31;
				updateSortArrow(lastPriceArrow);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order matters: initViews inflates stockPageView before bindStockViews looks inside it.
	 * initLoadingDialog builds placeholderItems, which uiHandler needs on the first success.
	 * setupSortTags needs the arrows that bindStockViews found. No data is requested here; the
	 * first request comes from onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hangqing_custom_stock_main);
		// 组件初始化
		initViews();
		initData();
		// 组件子view查找
		bindStockViews();
		// 添加股票视图
		attachContent();
		// 初始化进度条
		initLoadingDialog();
		// 初始化Over Scroll
		configureOverScroll();
		// 初始化排序箭头
		setupSortTags();
		// 初始化跑马灯
		initLoader();
		// 主题名称
		showBlockTitle(blockId);
	}

	// 重新绑定监听器
	private void refreshAll() {
		// Called after rebuildView swaps the layout, because the newly found header and list views
		// carry no tags or listeners yet.
		configureOverScroll();
		// 初始化排序箭头
		setupSortTags();
		// 绑定组件
		bindListeners();
	}

	private void initData() {
	}

	/**
	 * 请求最前30条数据
	 */
	private void loadFirstPage() {
		// Without a network connection nothing happens, with no toast. Otherwise the list is reset
		// and rows 0 to 29 (30 rows) are requested.
		if (CommonUtils.isNetworkAvailable(this)) {
			resetList();
			showLoading();
			new PageLoadTask().execute(0, 29);
		}
	}

	/**
	 * 请求指定区间数据
	 * @param start 开始下标
	 * @param end   结束下标
	 */
	private void requestPage(int start, int end) {
		// While no rows exist yet, such as on the first onResume or after resetContentView emptied
		// the list, this turns into a full first-page load rather than a range load.
		if (CommonUtils.isNetworkAvailable(this)) {
			// 已有数据则请求该区间
			if (stockItems != null && stockItems.size() != 0) {
				new PageLoadTask().execute(start, end);
			//首次加载
			} else {
				this.loadFirstPage();
			}
		}
	}

	/** 初始化跑马灯 */
	private void initLoader() {
		// The loader is created once here. onResume starts it on a new thread and onPause stops it
		// through setRunning.
		rankLoader = new PmdListLoader(this);
		rankLoader.setListener(rankDataListener);
	}

	@Override
	protected void onResume() {
		// On resume, the window that starts at the last first-visible row is requested again.
		super.onResume();
		// 请求数据
		requestPage(firstVisiblePos, firstVisiblePos + 29);
		// 开启数据动态刷新
		if (!autoRefreshing) {
			autoRefreshing = true;
			refreshThread = new Thread(this);
			refreshThread.start();
		}
		// 启动跑马灯列表刷新
		if (rankLoader != null) {
			rankLoader.setRunning(true);
			new Thread(rankLoader).start();
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Raising refreshHoldCount keeps a PageLoadTask that is still running from switching
		// autoRefreshing back on in onPostExecute. run() then exits at its next check.
		autoRefreshing = false;
		refreshHoldCount++;
		hideLoading();
		// 停止跑马灯列表刷新
		if (rankLoader != null) {
			rankLoader.setRunning(false);
		}
		MobclickAgent.onPause(this);
	}

	/** 绑定股票相关View控件 */
	private void bindStockViews() {
		// Finds the header and arrow views of the full stock layout inside the current
		// stockPageView, so it must run after stockPageView has been inflated or replaced.
		stockListView = (ListView) stockPageView.findViewById(R.id.listview);
		nowTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.nowv_title_layout);
		updownTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.Updown_title_layout);
		updownRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.UpdownRate_title_layout);
		turnoverRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.TurnoverRate_title_layout);
		totalVolumeTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.liTotalVolumeTrade_title_layout);
		totalValueTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.liTotalValueTrade_title_layout);
		qRatioTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.qRatio_title_layout);
		raiseRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.raiseRate_title_layout);
		amplitudeTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.amplitude_title_layout);
		precloseTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.preclose_title_layout);
		nowArrow = (ImageView) stockPageView.findViewById(R.id.nowv_upordown);
		updownArrow = (ImageView) stockPageView.findViewById(R.id.Updown_upordown);
		updownRateArrow = (ImageView) stockPageView.findViewById(R.id.UpdownRate_upordown);
		turnoverRateArrow = (ImageView) stockPageView.findViewById(R.id.TurnoverRate_upordown);
		totalVolumeArrow = (ImageView) stockPageView.findViewById(R.id.liTotalVolumeTrade_upordown);
		totalValueArrow = (ImageView) stockPageView.findViewById(R.id.liTotalValueTrade_upordown);
		qRatioArrow = (ImageView) stockPageView.findViewById(R.id.qRatio_upordown);
		raiseRateArrow = (ImageView) stockPageView.findViewById(R.id.raiseRate_upordown);
		amplitudeArrow = (ImageView) stockPageView.findViewById(R.id.amplitude_upordown);
		precloseArrow = (ImageView) stockPageView.findViewById(R.id.preclose_upordown);
	}

	// 绑定行业、概念和地区板块的view
	private void bindRankViews() {
		// Finds the views of the sector layout used for blocks 14 to 16. Fields not assigned here
		// keep the references they held before.
		stockListView = (ListView) stockPageView.findViewById(R.id.listview);
		nowTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.nowv_title_layout);
		updownTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.Updown_title_layout);
		updownRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.UpdownRate_title_layout);
		turnoverRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.TurnoverRate_title_layout);
		totalVolumeTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.liTotalVolumeTrade_title_layout);
		totalValueTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.liTotalValueTrade_title_layout);
		precloseTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.preclose_title_layout);
		nowArrow = (ImageView) stockPageView.findViewById(R.id.nowv_upordown);
		updownRateArrow = (ImageView) stockPageView.findViewById(R.id.UpdownRate_upordown);
		totalVolumeArrow = (ImageView) stockPageView.findViewById(R.id.liTotalVolumeTrade_upordown);
		totalValueArrow = (ImageView) stockPageView.findViewById(R.id.liTotalValueTrade_upordown);
		precloseArrow = (ImageView) stockPageView.findViewById(R.id.preclose_upordown);
		shiyinglvTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.shiyinglv_title_layout);
		topUpdownTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.top_Updown_title_layout);
		shijinglvTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.shijinglv_title_layout);
	}

	// 绑定基金界面的view
	private void bindFundViews() {
		// Finds the views of the fund layout used for block 11. Fields not assigned here keep
		// their previous references.
		stockListView = (ListView) stockPageView.findViewById(R.id.listview);
		nowTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.nowv_title_layout);
		updownRateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.UpdownRate_title_layout);
		nowArrow = (ImageView) stockPageView.findViewById(R.id.nowv_upordown);
		updownRateArrow = (ImageView) stockPageView.findViewById(R.id.UpdownRate_upordown);
		leijingzhiTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.leijingzhi_title_layout);
		endDateTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.endDate_title_layout);
		lastPriceTitleLayout = (RelativeLayout) stockPageView.findViewById(R.id.lastPrice_title_layout);
		leijingzhiArrow = (ImageView) stockPageView.findViewById(R.id.leijingzhi_upordown);
		endDateArrow = (ImageView) stockPageView.findViewById(R.id.endDate_upordown);
		lastPriceArrow = (ImageView) stockPageView.findViewById(R.id.lastPrice_upordown);
	}

	/** 初始化组件 */
	private void initViews() {
		// stockPageView is inflated with no parent and added to rankControl later by
		// attachContent. rankListView belongs to rankControl itself, so it outlives layout swaps.
		mInflater = LayoutInflater.from(this);
		// 外容器
		rankControl = (StockRankCustomControl) findViewById(R.id.stockContainer);

		// 股票核心行情视图
		stockPageView = mInflater.inflate(R.layout.hangqing_custom_stock_children_allstock_view, null);
		// 查找顶部搜索按钮
		searchIcon = (ImageView) findViewById(R.id.stock_ranking_search);
		// 排行列表
		rankListView = (ListView) rankControl.findViewById(R.id.listview1);
		// 切换市场按钮
		marketButton = (Button) findViewById(R.id.change_market);
		// 跑马灯
		rankFlipper = (ViewFlipper) findViewById(R.id.viewflipper_pmd);
	}

	// 添加股票视图
	private void attachContent() {
		// 将核心行情视图添加到主容器中
		rankControl.addRankView(stockPageView);
	}

	/** 初始化loading视图 */
	private void initLoadingDialog() {
		// Besides the dialog, this builds the 30-null placeholder list that uiHandler uses as one
		// empty page.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("加载中，请稍候...");
		placeholderItems = new ArrayList<StockBean>();
		for (int i = 0; i < 30; i++) {
			placeholderItems.add(null);
		}
	}

	// 处理过度滑动效果
	private void configureOverScroll() {
		// 获取版本号
		int sdkVersion = CommonUtils.getSdkVersion();
		// setOverScrollMode exists only from API level 9, and this check also skips level 9
		// itself.
		if (sdkVersion > 9) {
			stockListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			rankListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}

	private void showLoading() {
		// The check avoids showing the dialog twice. Back can cancel it, but a touch outside
		// cannot.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	// 绑定监听器
	private void bindListeners() {
		// 设置现价排序监听事件
		nowTitleLayout.setOnClickListener(titleClickListener);
		// 设置涨跌幅排序监听事件
		updownRateTitleLayout.setOnClickListener(titleClickListener);
		// The same three blockId groups (14 to 16, 11, everything else) choose the layout in
		// rebuildView and the tags in setupSortTags. Only headers that exist in the current layout
		// get a listener.
		if (blockId == 14 || blockId == 15 || blockId == 16) {
			totalVolumeTitleLayout.setOnClickListener(titleClickListener);
			totalValueTitleLayout.setOnClickListener(titleClickListener);
		} else if (blockId == 11) {
			lastPriceTitleLayout.setOnClickListener(titleClickListener);
			leijingzhiTitleLayout.setOnClickListener(titleClickListener);
			endDateTitleLayout.setOnClickListener(titleClickListener);
		} else {
			updownTitleLayout.setOnClickListener(titleClickListener);
			turnoverRateTitleLayout.setOnClickListener(titleClickListener);
			totalVolumeTitleLayout.setOnClickListener(titleClickListener);
			totalValueTitleLayout.setOnClickListener(titleClickListener);
			qRatioTitleLayout.setOnClickListener(titleClickListener);
			raiseRateTitleLayout.setOnClickListener(titleClickListener);
			amplitudeTitleLayout.setOnClickListener(titleClickListener);
		}
		// 设置切换市场按钮监听
		marketButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(StockListActivity.this, PickDialogActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// 搜索按钮监听
		searchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StockListActivity.this, LocalSearchActivity.class);
				startActivity(intent);
			}
		});

		// 排名表头跑马灯点击监听
		if (rankFlipper != null) {
			rankFlipper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rankLoader != null && rankLoader.pmdList != null && rankLoader.pmdList.size() > 0) {
						// Assumes the flipper's children are in the same order as pmdList. The
						// ticker may arrive after bindListeners ran; a tap before it does nothing.
						int i = rankFlipper.getDisplayedChild();
						QLRYHAndroidApp m_QLRYHAndroidApp = (QLRYHAndroidApp) getApplicationContext();
						m_QLRYHAndroidApp.lastQuery = rankLoader.pmdList.get(i).stockcode;
						m_QLRYHAndroidApp.filterText = rankLoader.pmdList.get(i).stockname;
						m_QLRYHAndroidApp.tradeToken = rankLoader.pmdList.get(i).innercode;
						m_QLRYHAndroidApp.sortIndex = Integer.parseInt(rankLoader.pmdList.get(i).innercode);
						Intent intent = new Intent();
						intent.setClass(StockListActivity.this, StockDetails.class);
						startActivity(intent);
					}

				}
			});
		}

		// 核心列表滚动监听
		stockListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// The first visible item from the last onScroll. A value of 0 means the list stopped
			// at the top.
			private int scrollAnchorPosition = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollState: 0:静止(停止);1:触屏滚动;2:快滚
				if (scrollState == 0) {
					requestStart = firstVisiblePos;
					if (totalCount > 1) {
						String text = "总共"+totalCount+"条"+"当前显示"+(firstVisiblePos+1)+"~"+visibleEndPos+"条";
						CommonUtils.showToast(StockListActivity.this, text);
					}
					if (scrollAnchorPosition == 0 && loadEnabled ) {
						loadFirstPage();
					} else if(loadEnabled) {
						// Keeps the end index inside the list. Example: 45 rows with rows 40 to 45
						// reported visible gives visibleEndPos 45, which is clamped to 44.
						if(visibleEndPos>=stockItems.size()){
							visibleEndPos = stockItems.size()-1;
						}
						loadRange(firstVisiblePos, visibleEndPos);
						requestStart = firstVisiblePos;
					}
				} else {
					// Any scroll movement stops auto refresh. It starts again only after a later
					// task finishes with no further interruption and its page restarts the thread.
					autoRefreshing = false;
					refreshHoldCount++;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 没有其他ListView被触摸时，记录当前正在滚动的ListView
				if(activeTouchView==rankListView||activeTouchView==null||activeTouchView==stockListView){
					scrollSyncView = view;
				}
				if (loadEnabled) {
					// The first and end positions recorded here are the rows that requestStart,
					// loadRange and run() request next.
					firstVisiblePos = firstVisibleItem;
					visibleEndPos = firstVisibleItem + visibleItemCount;
					scrollAnchorPosition = firstVisibleItem;
					if (visibleEndPos > totalItemCount ) {
						visibleEndPos = totalItemCount;
					}
					lastVisiblePos = firstVisibleItem +visibleItemCount-1;
				}

				// scrollSyncView作用是确保先滚动的是同一个ListView
				if(view==scrollSyncView){
					if (rankListView != null && rankListView.getVisibility() == View.VISIBLE
							&& view.getChildCount() > 0 && firstVisibleItem!=-1) {
						// Passing the top offset of the first child keeps partly scrolled rows
						// aligned, not just the same first row.
						rankListView.setSelectionFromTop(firstVisibleItem, view.getChildAt(0).getTop());
					}
				}
			}
		});

		// 第二个listView滚动监听
		rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int scrollAnchorPosition = -1;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//视图停止滚动时，滚动列表到指定位置
				if (scrollState == 0 ) {
					if(view==scrollSyncView &&stockListView != null && view.getChildCount() > 0 && scrollAnchorPosition!=-1){
						stockListView.setSelectionFromTop(scrollAnchorPosition, view.getChildAt(0).getTop());
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (loadEnabled) {
					// Rank list scrolling updates the same shared window as the stock list, so
					// either list decides the next range request.
					firstVisiblePos = firstVisibleItem;
					visibleEndPos = firstVisibleItem + visibleItemCount;
					if (visibleEndPos > totalItemCount ) {
						visibleEndPos = totalItemCount;
					}
					lastVisiblePos = firstVisibleItem +visibleItemCount-1;
				}
				//确保先滚动的是同一个ListView
				if(view==scrollSyncView){
					if (stockListView != null && view.getChildCount() > 0) {
						// Copies the rank list's position and pixel offset to the stock list when
						// the rank list is driving.
						stockListView.setSelectionFromTop(firstVisibleItem, view.getChildAt(0).getTop());
					}
				}
			}
		});

		/** 排行列表被触摸时把事件同步给核心列表 */
		View.OnTouchListener rankTouchListener = new View.OnTouchListener() {
			// The first list touched claims activeTouchView, and its events are also sent to the
			// stock list so both move together. On ACTION_UP or ACTION_CANCEL it becomes
			// scrollSyncView and releases the claim. Returning false lets the touched list handle
			// the event as well.
			public boolean onTouch(View v, MotionEvent event) {
				if(activeTouchView==null){
					activeTouchView = v;
				}
				if(v==activeTouchView){
					if (stockListView != null) {
						stockListView.dispatchTouchEvent(event);
					}
					if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						System.out.println("执行了listview1 放手了");
						scrollSyncView = v;
						activeTouchView=null;
					}
				}
				return false;
			}
		};

		View.OnTouchListener stockTouchListener = new View.OnTouchListener() {
			// Mirror of rankTouchListener: the stock list forwards its events to the rank list
			// only while that list is visible.
			public boolean onTouch(View v, MotionEvent event) {
				if(activeTouchView==null){
					// 如果没有设置过正在被触摸的ListView, 说明当前触摸的就是第一个参与滑动的ListView
					activeTouchView = v;
				}
				if(v==activeTouchView){
					if (rankListView != null && rankListView.getVisibility() == View.VISIBLE) {
						rankListView.dispatchTouchEvent(event);
					}
					if (event.getAction() == MotionEvent.ACTION_UP|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrollSyncView = v;
						activeTouchView=null;
					}
				}
				return false;
			}
		};

		stockListView.setOnTouchListener(stockTouchListener);
		rankListView.setOnTouchListener(rankTouchListener);

		// 主页核心列表监听
		stockListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				// Only clicks made while the stock list is scrollSyncView are handled.
				// stockTouchListener sets that on ACTION_UP.
				if (parent == scrollSyncView) {
					// Null rows are placeholders that have not loaded or were cleared, so tapping
					// them does nothing.
					if (stockItems.get(position) != null&&stockItems.get(position).getInnercode()!=null) {
						// 判断是否为指数
						if (blockId == 0) {
							if(stockItems.get(position).getMarket().equals("1")){
								CommonUtils.showToast(StockListActivity.this, "查看国外指数详情正在开发中，敬请期待");
							}else{
							QLRYHAndroidApp m_QLRYHAndroidApp = (QLRYHAndroidApp) getApplicationContext();
							m_QLRYHAndroidApp.lastQuery = stockItems.get(position).getStockcode();
							m_QLRYHAndroidApp.filterText = stockItems.get(position).getStockname();
							m_QLRYHAndroidApp.tradeToken = stockItems.get(position).getInnercode();
							m_QLRYHAndroidApp.sortIndex = Integer.parseInt(stockItems.get(position).getInnercode());
							Intent intent = new Intent();
							intent.setClass(StockListActivity.this, StockDetails.class);
							startActivity(intent);
							}
						} else {
							QLRYHAndroidApp m_QLRYHAndroidApp = (QLRYHAndroidApp) getApplicationContext();
							m_QLRYHAndroidApp.lastQuery = stockItems.get(position).getStockcode();
							m_QLRYHAndroidApp.filterText = stockItems.get(position).getStockname();
							m_QLRYHAndroidApp.tradeToken = stockItems.get(position).getInnercode();
							m_QLRYHAndroidApp.sortIndex = Integer.parseInt(stockItems.get(position).getInnercode());
							Intent intent = new Intent();
							intent.setClass(StockListActivity.this, TimeImageActivity.class);
							startActivity(intent);
						}
					}
				}
			}
		});

	}

	/**
	 * If either end of the window is still null, this loads 30 rows from start. If both ends hold
	 * data, a request is sent only when reading end+1 throws, that is, when end is the last index
	 * of stockItems. In that case the page loads again from start and the list grows by one page.
	 */
	private void loadRange(int start, int end) {
		if (stockItems!=null&&stockItems.get(start) != null && stockItems.get(end) != null) {
			try {
				if (end >= totalCount - 1 || stockItems.get(end + 1) == null) {
				}
			} catch (Exception e) {
				e.printStackTrace();
				// end的下一条超出列表范围时，从start开始加载数据
				requestStart = start;
				showLoading();
				new PageLoadTask().execute(start, start + 30);
			}
		} else {
			// requestStart is set before the fetch because applyPageData writes the returned page
			// at requestStart.
			requestStart = start;
			showLoading();
			new PageLoadTask().execute(start, start + 30);
		}
	}

	/** 绑定并初始化数据的过程 */
	private void setupSortTags() {
		// 如果是行业、概念、地域板块， 从现价、跌涨幅、昨收、总量、总金额开始
		if (blockId == 14 || blockId == 15 || blockId == 16) {
			// 设置现价标签
			nowArrow.setTag(1);
			// The tag holds the toggle state that updateSortArrow reads, and the small ids 1 to 16
			// let its findViewById loop find the arrows. Example: sortField defaults to 15 with
			// descending order, and updownRateArrow starts with tag 0, so its first click switches
			// to ascending; the other arrows start at 1, so their first click sorts descending.
			nowArrow.setId(1);
			// 设置跌涨幅标签
			updownRateArrow.setTag(0);
			updownRateArrow.setId(3);
			// 设置总量标签
			totalVolumeArrow.setTag(1);
			totalVolumeArrow.setId(5);
			// 设置总金额标签
			totalValueArrow.setTag(1);
			totalValueArrow.setId(6);
			precloseArrow.setTag(1);
			precloseArrow.setId(10);
		}else if(blockId==11){
			// 设置现价标签
			nowArrow.setTag(1);
			nowArrow.setId(1);
			// 设置跌涨幅标签
			updownRateArrow.setTag(0);
			updownRateArrow.setId(3);
			leijingzhiArrow.setTag(1);
			leijingzhiArrow.setId(14);
			endDateArrow.setTag(1);
			endDateArrow.setId(15);
			lastPriceArrow.setTag(1);
			lastPriceArrow.setId(16);
		} else {
			// 设置现价标签
			nowArrow.setTag(1);
			nowArrow.setId(1);
			// 设置升跌标签
			updownArrow.setTag(1);
			updownArrow.setId(2);
			// 设置跌涨幅标签
			updownRateArrow.setTag(0);
			updownRateArrow.setId(3);
			// 设置换手率标签
			turnoverRateArrow.setTag(1);
			turnoverRateArrow.setId(4);
			// 设置总量标签
			totalVolumeArrow.setTag(1);
			totalVolumeArrow.setId(5);
			// 设置总金额标签
			totalValueArrow.setTag(1);
			totalValueArrow.setId(6);
			// 设置量比标签
			qRatioArrow.setTag(1);
			qRatioArrow.setId(7);
			// 设置涨速标签
			raiseRateArrow.setTag(1);
			raiseRateArrow.setId(8);
			// 设置振幅标签
			amplitudeArrow.setTag(1);
			amplitudeArrow.setId(9);
			// 设置昨收标签
			precloseArrow.setTag(1);
			precloseArrow.setId(10);
		}

	}

	// 更新核心数据
	private void applyPageData(int requestId, int pageSize) {
		// 更新数据
		for (int i = 0; i < pageData.size(); i++) {
			// 请求偏移位置不能大于核心列表
			if (stockItems.size() > (requestStart+i)) {
				stockItems.set(requestStart+i, pageData.get(i));
			}
			marketOpenStatus = pageData.get(i).getOpenstatus();

		}

		// Only pageStart and pageEnd use requestId; the writes above use requestStart.
		pageStart = requestId;
		pageEnd = requestId + 30;

		// 清除缓存区域外数据
		clearOutsideRange(requestStart, requestStart+30);
		// 加载完成关闭标识 可以请求新数据
		loadEnabled = true;
		// 刷新adpter
		stockAdapter.notifyDataSetChanged();
		// Both adapters share stockItems, so both must be notified.
		rankAdapter.notifyDataSetChanged();

	}

	/**
	 *  清除可见区缓存以外数据空间便于释放内存
	 * @param lower
	 * @param upper
	 */
	private void clearOutsideRange(int lower, int upper) {

		// Both bounds are inclusive. Example: lower 40 and upper 70 keep rows 40 to 70 (31 rows)
		// and null the rest. The list size stays the same, so scroll positions remain valid and
		// cleared rows show as empty until they are fetched again.
		for (int i = 0; i < stockItems.size(); i++) {
			if (i < lower || i > upper) {
				stockItems.set(i, null);
			}
		}
	}

	// 清空list的数据
	private void resetList() {
		// Resets the write offset to row 0 and marks the next success as a first load. The
		// existing list is nulled in place, so both adapters show empty rows until the new data
		// arrives.
		requestStart = 0;
		firstLoad = true;
		if (pageData != null) {
			pageData = null;
		}

		if (stockItems != null) {
			for (int i = 0; i < stockItems.size(); i++) {
				stockItems.set(i, null);
			}
			return;
		}

	}

	/** 升降序切换刷新全部数据 */
	private void updateSortArrow(ImageView sortArrow) {

		// 清空之前的数据
		resetList();
		// Tag 0 sets ascending (sortOrder 0) and tag 1 sets descending (sortOrder 1), and each
		// click flips the tag. All other arrows get tag 0 and are hidden, so the next column
		// clicked starts ascending. resetList runs first, then loadFirstPage requests rows 0 to 29
		// with the new order.
		if (sortArrow.getTag().equals(0)) {
			// 显示当前箭头
			sortArrow.setVisibility(View.VISIBLE);
			sortArrow.setTag(1);
			// 设置为升序
			sortOrder = 0;
			// 改变升降序图标
			sortArrow.setBackgroundResource(R.drawable.arrow_grise);
			// 隐藏其他图标
			for (int i = 1; i < 17; i++) {
				// findViewById searches the activity's view tree, so only arrows inside the
				// attached stockPageView are found. Ids with no view are skipped.
				ImageView imgV = (ImageView) findViewById(i);
				if (imgV == null) {
					continue;
				}
				if (imgV.getId() != sortArrow.getId()) {
					imgV.setTag(0);
					imgV.setVisibility(View.GONE);
				}
			}
		} else if (sortArrow.getTag().equals(1)) {
			// 显示当前箭头
			sortArrow.setVisibility(View.VISIBLE);
			sortArrow.setTag(0);
			// 设置为降序
			sortOrder = 1;
			// 改变升降序图标
			sortArrow.setBackgroundResource(R.drawable.arrow_rfall);
			// 隐藏其他图标
			for (int i = 1; i < 17; i++) {
				ImageView imgV = (ImageView) findViewById(i);
				if (imgV == null) {
					continue;
				}
				if (imgV.getId() != sortArrow.getId()) {
					imgV.setTag(0);
					imgV.setVisibility(View.GONE);
				}
			}
		}
		loadFirstPage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the result code is checked. On RESULT_OK the block, order and field are stored
		// before rebuildView, so the layout, title and listeners match the new block when
		// loadFirstPage runs.
		switch (resultCode) {
		case RESULT_OK:
			//接受加载的板块分类提示，加载相关数据
			Bundle bundle = data.getExtras();
			// 板块id
			blockId = bundle.getInt("block");
			// 排序方式
			sortOrder = bundle.getInt("type");
			// 排序字段
			sortField =	bundle.getInt("sort");
			// 重构view
			rebuildView();
			loadFirstPage();
			break;
		default:
			break;
		}
	}

	// 换取布局
	private void rebuildView() {
		// Picks the layout for the block group. The header views are bound inside
		// resetContentView, and refreshAll then tags the arrows and attaches listeners to the new
		// views.
		showBlockTitle(blockId);
		if (blockId == 14 || blockId == 15 || blockId == 16) {
			stockPageView = mInflater.inflate(R.layout.hangqing_custom_stock_children_bankuai_view, null);
		}
		else if(blockId==11){
			stockPageView= mInflater.inflate(R.layout.hangqing_custom_stock_children_fund_view, null);
		}
		else {
			stockPageView = mInflater.inflate(R.layout.hangqing_custom_stock_children_allstock_view, null);
			bindStockViews();
		}
		// 刷新核心行情布局
		resetContentView();
		// 重新绑定控件
		refreshAll();
		// 高亮默认排序列
		if (!(blockId == 14 || blockId == 15 || blockId == 16 || blockId == 11)) {
			// updateSortIndicator ends in updateSortArrow, which already starts a first-page load
			// before onActivityResult calls loadFirstPage. The second task fetches only if
			// loadEnabled is true when it runs.
			updateSortIndicator(sortOrder, sortField);
		}
		rankControl.invalidate();
	}

	/**
	 * 刷新股票标题
	 * 
	 * @param block
	 */
	private void showBlockTitle(int block) {
		// Block ids with no case, other than the default 252, keep this generic label.
		String stockShortName = "股票简称";
		switch (block) {
		case 0:
			stockShortName = "大盘指数";
			break;
		case 1:
			stockShortName = "沪市A股";
			break;
		case 2:
			stockShortName = "深市A股";
			break;
		case 3:
			stockShortName = "沪市B股";
			break;
		case 4:
			stockShortName = "深市B股";
			break;
		case 5:
			stockShortName = "中小板";
			break;
		case 6:
			stockShortName = "创业板";
			break;
		case 7:
			stockShortName = "上海债券";
			break;
		case 8:
			stockShortName = "深圳债券";
			break;
		case 9:
			stockShortName = "上证基金";
			break;
		case 10:
			stockShortName = "深证基金";
			break;
		case 11:
			stockShortName="开放基金";
			break;
		case 12:
			stockShortName = "上证债券";
			break;
		case 13:
			stockShortName = "深证债券";
			break;
		case 14:
			stockShortName = "行业板块";
			break;
		case 15:
			stockShortName = "概念板块";
			break;
		case 16:
			stockShortName = "地区板块";
			break;
		case 17:
			stockShortName = "上证回购";
			break;
		case 18:
			stockShortName = "深证回购";
			break;
		case 252:
			stockShortName = "沪深A股";
			break;
		default:
			break;
		}
		rankControl.setStockShortName(stockShortName);
	}

	/**
	 * 重置ContentView
	 */
	private void resetContentView() {
		if (rankControl != null) {
			// Binds the field references that match the block's layout, adds the page view, and
			// empties stockItems. A later requestPage then sees an empty list and does a full
			// first-page load.
			rankControl.clearRankViews(stockPageView);
			if (blockId == 14 || blockId == 15 || blockId == 16) {
				bindRankViews();
			}
			else if(blockId==11){
				bindFundViews();
			}else {
				bindStockViews();
			}
			attachContent();
			//刷新核心数据
			if (stockItems != null) stockItems.clear();
			rankAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 更新排序方式标记
	 * 
	 * @param type
	 * @param field
	 */
	private void updateSortIndicator(int type, int field) {
		// Sets the arrow's tag from type and passes the arrow to updateSortArrow, which flips the
		// tag, sets sortOrder, hides the other arrows and reloads. Fields other than 4, 14 and 15
		// leave every arrow untouched.
		switch (field) {
		// 现价
		case 4:
			if (1 == type) {
				nowArrow.setTag(0);
			} else {
				nowArrow.setTag(1);
			}
			this.updateSortArrow(nowArrow);
			break;
		// 升跌
		case 14:
			if (1 == type) {
				updownArrow.setTag(0);
			} else {
				updownArrow.setTag(1);
			}
			this.updateSortArrow(updownArrow);
			break;
		// 涨跌幅
		case 15:
			if (1 == type) {
				updownRateArrow.setTag(0);
			} else {
				updownRateArrow.setTag(1);
			}
			this.updateSortArrow(updownRateArrow);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on its own thread and loops only while auto refresh is on, a refresh time is set and the
	 * market status is "0". marketOpenStatus starts as "1", so a thread started before the first
	 * page arrives ends at once; the page's arrival starts it again.
	 */
	@Override
	public void run() {
		// 获取刷新间隔(秒)
		int refreshTime = ((QLRYHAndroidApp) getApplicationContext()).stockRankingRefreshTime;
		// 开盘期间定时刷新
		while (autoRefreshing && marketOpenStatus.equals("0") && refreshTime != -1) {
			if (refreshTime != -1) {
				// AsyncTask.execute runs onPreExecute on the calling thread, so each pass clears
				// autoRefreshing. The loop continues after the sleep only if onPostExecute
				// restored it, meaning no pause or scroll raised refreshHoldCount during the
				// request.
				new PageLoadTask().execute(requestStart, visibleEndPos);
				// refreshTime is in seconds; for example, 5 gives a 5000 ms sleep. The loop
				// condition is checked again after each sleep.
				long time = refreshTime * 1000;
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 股票联网请求数据 */
	private class PageLoadTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Snapshot of refreshHoldCount taken in onPreExecute, compared again in onPostExecute.
		 */
		private int holdCountAtStart;

		@Override
		protected Void doInBackground(Integer... params) {
			// 是否启用加载
			if (loadEnabled) {
				// While another fetch has not finished, loadEnabled is false and this task fetches
				// nothing. params[0] and params[1] are the first and last row indexes.
				// applyPageData and onPostExecute set the flag back to true.
				loadEnabled = false;
				dataService.fetchRiseFall(blockId, params[0],
						params[1], sortOrder, sortField, requestCallback);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			holdCountAtStart = refreshHoldCount;
			autoRefreshing = false;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Example: the snapshot is 3 and a scroll raises the count to 4 before the task ends,
			// so autoRefreshing stays off and the refresh loop stops.
			if (holdCountAtStart == refreshHoldCount) {
				autoRefreshing = true;
			}
			loadEnabled = true;
		}
	}

}
