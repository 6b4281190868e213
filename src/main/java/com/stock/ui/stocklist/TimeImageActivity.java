/*
 * Runs the detail screen for one stock: an intraday chart, a K-line chart and four info panels
 * share one ViewFlipper, with a quote header, a landscape header and a five-level order book
 * around them. onCreate runs initViews (bind widgets, start polling, start chart loads), then
 * initData (scale charts, add panels, pick the first tab, fill the quote, apply orientation, check
 * the whitelist), then bindListeners. The stock is always the one selected in the application
 * object (app.lastQuery, app.sortIndex), and its cached StockData supplies every quote field.
 * currentTab (1 to 6) is the shared page index; tab n is shown as flipper child n-1 by taps,
 * swipes and the tab buttons. In landscape only tabs 1 and 2 are reachable, and the charts take
 * touches themselves instead of the swipe detector.
 */
package com.stock.ui.stocklist;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.CurStatusValue;
import com.stock.data.MyStock;
import com.stock.data.StockData;
import com.stock.ui.BaseActivity;
import com.stock.ui.view.IndicatorPopup;
import com.stock.ui.view.StockPopupMenu;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class TimeImageActivity extends BaseActivity implements
		GestureDetector.OnGestureListener {
	/**
	 * Created in initViews with this activity as its listener; only onFling acts on gestures, the
	 * other callbacks return false or do nothing.
	 */
	private GestureDetector gestureDetector;
	/**
	 * Application object that holds the current selection (lastQuery code, sortIndex inner code,
	 * filterText name), the stock cache, chart settings and user info; nearly every method reads
	 * from it.
	 */
	QLRYHAndroidApp app;

	// 控制ViewFlipper
	public ViewFlipper flipper;

	/**
	 * Portrait-only sections: enterLandscape hides them and exitLandscape shows them again.
	 */
	private LinearLayout topUpLayout, minMidLayout, timeimageBottomLayout,
			klineTopLayout;
	/**
	 * Header used only in landscape; initViews sets it to GONE and enterLandscape shows it.
	 */
	LinearLayout landscapeKlineTop;
	RelativeLayout timeDivisionLayout, klineLayout, bottomLayout;
	private RelativeLayout topLayout;
	/**
	 * Shared by showProgress and dismissProgress, which check isShowing so repeated calls neither
	 * stack nor throw.
	 */
	public ProgressDialog progressDialog;

	// top layout
	private RelativeLayout backLayout;
	/**
	 * Its background tracks isInWatchlist and is swapped by watchlistHandler.
	 */
	private ImageButton addStockButton;
	Button shareButton, backButton;
	TextView stockNameView, stockCodeView;
	/**
	 * Portrait and K-line header text views; refreshQuote writes all of them from
	 * stockData.realData.
	 */
	TextView curPrice, upDown, upDownRate, preClose, openPrice, highPrice,
			lowPrice, amount, volume, volumeRatio, canTransaction, change,
			totalStock, earningsRate, klineCurPrice, klineUpDown,
			klineUpDownRate, klinePreClose, klineOpen, klineHigh, klineLow,
			klineVolume, klineDate;
	/**
	 * Inline spinner that only hideLoading hides.
	 */
	ProgressBar loadingProgress;
	ImageView upDownIcon;

	// kLine radio group
	private RadioGroup klineRadioGroup;
	Button fuquanButton, indicatorButton, refreshButton;
	private RadioButton dayKRadio, weekKRadio, monthKRadio;
	RadioButton timeDivisionRadio;

	// landscape mode topbar
	TextView landscapeStockName, landscapeStockCode, landscapeCurPrice,
			landscapeUpDown, landscapeUpDownRate, landscapeOpen, landscapeHigh,
			landscapeDeal, landscapeLow, landscapeTurnover, landscapeAmplitude;
	// bottom tabbar
	ImageButton timeDivisionButton, klineButton, zixunButton, f10Button,
			industryButton, rightButton;

	// orderbook panel
	RadioGroup pankouRadioGroup;
	/**
	 * Switch the order-book area between the five-level view and the detail list; their group is
	 * hidden in initViews.
	 */
	RadioButton wudangRadio, mingxiRadio;
	LinearLayout pankouLayout; // in landscape mode
	ScrollView wudangScroll;
	LinearLayout mingxiLayout; // in landscape mode

	// orderbook 五档
	TextView sellPrice5, sellPrice4, sellPrice3, sellPrice2, sellPrice1,
			buyPrice1, buyPrice2, buyPrice3, buyPrice4, buyPrice5;
	/**
	 * Volume cells of the five-level book, filled with price cells by updateOrderBook.
	 */
	TextView sellVolume5, sellVolume4, sellVolume3, sellVolume2, sellVolume1,
			buyVolume1, buyVolume2, buyVolume3, buyVolume4, buyVolume5;
	// 明细挂单
	ListView mingxiListView;

	// 分时
	private MinLineView minLineView;
	// K线
	private KLineView kLineView;
	// news & f10 & industry & rights panels
	public InfoPanel newsView = null;
	/**
	 * Panels built by createPages; updateTabs reads newsView and industryView to decide on lazy
	 * loading.
	 */
	public F10Panel f10View = null;
	public IndustryPanel industryView = null;
	public InvestMessageView rightView = null;

	// 当前的分页
	private int currentTab;
	/**
	 * Taken from the intent extra "currentIndex" (default 1) and copied into currentTab as the
	 * first page.
	 */
	private int initialIndex = 1;
	/**
	 * Set only by enterLandscape and exitLandscape; it gates swipe handling in dispatchTouchEvent,
	 * narrows the swipe range in onFling to two tabs and blocks keys in onKeyDown.
	 */
	private boolean isLandscape = false;
	private boolean isFrozen = false;
	/**
	 * Starts true and becomes false in initViews when app.stockDb finds the stock;
	 * watchlistHandler changes it afterwards.
	 */
	private boolean isInWatchlist = true;
	// 轮询行情数据
	Handler handler = new Handler();
	/**
	 * Latest lookup of app.lastQuery in the app cache; null until the cache holds the stock, so
	 * readers check it and its realData first.
	 */
	StockData stockData = null;
	/**
	 * Singleton client; used here only for the whitelist request.
	 */
	private ServerApi dataService = ServerApi.getInstance();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before initViews, whose findViewById calls return views from
		// this layout.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeimage);
		AppManager.getInstance().addActivity(this);

		app = (QLRYHAndroidApp) this.getApplicationContext();
		// Order matters: initData and bindListeners use views found in initViews, and the K-line
		// group listener is only added in bindListeners, so radios checked during initData (via
		// enterLandscape) do not trigger loadDayKline.
		initViews();
		initData();
		bindListeners();
	}

	/**
	 * Opens a StockPopupMenu for app.lastQuery with a flag that is the opposite of isInWatchlist;
	 * the popup reports its result back through watchlistHandler.
	 */
	private OnClickListener watchlistListener = new OnClickListener() {
		public void onClick(View v) {
			MyStock stock = new MyStock();
			stock.setInnerCode(app.sortIndex);

			if (isInWatchlist) {
				// 当前在自选中
				new StockPopupMenu(TimeImageActivity.this, v, app.lastQuery,
						false, watchlistHandler).showPopup();
			} else {
				new StockPopupMenu(TimeImageActivity.this, v, app.lastQuery,
						true, watchlistHandler).showPopup();
			}
		};
	};

	/**
	 * Created on the main thread, so results from the popup are applied there. what 0 sets
	 * isInWatchlist false with one drawable, what 1 sets it true with the other; other codes are
	 * ignored.
	 */
	private Handler watchlistHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isInWatchlist = false;
				addStockButton
						.setBackgroundResource(R.drawable.delete_selfstock_notpress);
				break;
			case 1:
				isInWatchlist = true;
				addStockButton.setBackgroundResource(R.drawable.button_zixuan);
				break;
			}
		}
	};

	/**
	 * First posted one second after initViews, then reposted every 500 ms until both stockData and
	 * its realData exist, when it calls refreshQuote once and stops. Example: if the quote lands
	 * in the cache at 2.3 s, checks run at 1.0, 1.5, 2.0 and 2.5 s and the screen fills at 2.5 s.
	 * onDestroy removes any pending run.
	 */
	Runnable pollRunnable = new Runnable() {
		public void run() {
			stockData = app.findStockByCode(app.lastQuery);

			if (stockData != null) {
				if (stockData.realData != null) {
					refreshQuote();
				} else {
					handler.postDelayed(this, 500);
				}
			} else {
				handler.postDelayed(this, 500);
			}
		}
	};

	/**
	 * Looks the stock up again and does nothing unless both the entry and its realData are
	 * present. The change is curPrice minus closePrice and the rate is that change over closePrice
	 * times 100, each formatted to two decimals; example: cur 10.50, close 10.00 gives 0.50 and
	 * 5.00%.
	 */
	public void refreshQuote() {
		stockData = app.findStockByCode(app.lastQuery);

		if (stockData != null) {
			if (stockData.realData != null) {

				curPrice.setText(StockUtil
						.formatNumber(stockData.realData.curPrice, 2));
				upDown.setText(StockUtil.formatNumber(stockData.realData.curPrice
						- stockData.realData.closePrice, 2));

				upDownRate
						.setText(new StringBuilder()
								.append(StockUtil
										.formatNumber(
												(stockData.realData.curPrice - stockData.realData.closePrice)
														/ stockData.realData.closePrice * 100,
												2)).append("%").toString());

				preClose.setText("总量："
						+ stockData.realData.totalstock);
				openPrice.setText("总金额：" + stockData.realData.liTotalValueTrade);
			
				highPrice.setText("最高："
						+ StockUtil.formatNumber(
								stockData.realData.highPrice, 2));
				lowPrice.setText("最低："
						+ StockUtil.formatNumber(
								stockData.realData.lowPrice, 2));
				amount.setText("今开："
						+ StockUtil.formatNumber(stockData.realData.openPrice,
								2));
				volume.setText("流通市值："
						+ stockData.realData.earningsrate);
				volumeRatio.setText("成交量："
						+ stockData.realData.liTotalVolumeTrade);
				canTransaction
						.setText("市盈："
								+ StockUtil.formatNumber(
										stockData.realData.cantransaction, 2));
				change.setText("换手："
						+ StockUtil.formatNumber(stockData.realData.change, 2)
						+ "%");
				totalStock.setText("昨收："
						+ StockUtil
								.formatNumber(stockData.realData.closePrice, 2));

				earningsRate.setText("量比："
						+ StockUtil.formatNumber(stockData.realData.amountRate,
								2));

				// 更新K线图的顶部参数
				klineCurPrice.setText(StockUtil.formatNumber(
						stockData.realData.curPrice, 2));
				klineUpDown.setText(StockUtil.formatNumber(stockData.realData.curPrice
						- stockData.realData.closePrice, 2));
				klineUpDownRate
						.setText(new StringBuilder()
								.append(StockUtil
										.formatNumber(
												(stockData.realData.curPrice - stockData.realData.closePrice)
														/ stockData.realData.closePrice * 100,
												2)).append("%").toString());
				klinePreClose.setText("收："
						+ StockUtil.formatNumber(stockData.realData.closePrice,
								2));
				klineOpen.setText("开："
						+ StockUtil.formatNumber(stockData.realData.openPrice,
								2));
				klineHigh.setText("高："
						+ StockUtil.formatNumber(stockData.realData.highPrice,
								2));
				klineLow.setText("低："
						+ StockUtil.formatNumber(stockData.realData.lowPrice,
								2));
				klineVolume.setText("总："
						+ stockData.realData.liTotalVolumeTrade);
				// The date comes from the last bar of dayKLine and is shown as its raw long value;
				// it is left unchanged when the list is null, empty or ends in a null entry.
				if (stockData != null && stockData.dayKLine != null
						&& stockData.dayKLine.size() > 0
						&& stockData.dayKLine
								.get(stockData.dayKLine.size() - 1) != null) {
					klineDate.setText(Long.toString(stockData.dayKLine
							.get(stockData.dayKLine.size() - 1).date));
				}

				// reset quote colors
				curPrice.setTextColor(priceColor(stockData.realData.curPrice,
						stockData.realData.closePrice));
				klineCurPrice.setTextColor(priceColor(
						stockData.realData.curPrice,
						stockData.realData.closePrice));
				upDown.setTextColor(priceColor(stockData.realData.curPrice,
						stockData.realData.closePrice));
				upDownRate.setTextColor(priceColor(stockData.realData.curPrice,
						stockData.realData.closePrice));
				klineUpDown.setTextColor(priceColor(
						stockData.realData.curPrice,
						stockData.realData.closePrice));
				klineUpDownRate.setTextColor(priceColor(
						stockData.realData.curPrice,
						stockData.realData.closePrice));

				// update landscape top bar
				updateHeaderPrices();
				updateHeaderDetails();
				// update order book
				updateOrderBook(stockData.realData);
				onOrderBookUpdated(stockData.realData);
			}
		}
	}

	/**
	 * Hides both the inline spinner and the progress dialog in one call.
	 */
	public void hideLoading() {
		loadingProgress.setVisibility(View.GONE);
		dismissProgress();
	}

	/**
	 * Fills the landscape header with the app's current name and code plus realData prices; the
	 * change and rate use the same formulas as refreshQuote, while high, low, open and close are
	 * printed unformatted.
	 */
	private void updateHeaderPrices() {

		landscapeStockName.setText(app.filterText);
		landscapeStockName.setTextColor(app.stockListHelper.textColor);
		landscapeStockCode.setText(app.lastQuery);
		landscapeStockCode.setTextColor(app.stockListHelper.textColor);
		landscapeCurPrice.setText(StockUtil.formatNumber(
				stockData.realData.curPrice, 2));
		landscapeUpDown.setText(StockUtil.formatNumber(
				stockData.realData.curPrice - stockData.realData.closePrice, 2));
		landscapeUpDownRate
				.setText(new StringBuilder()
						.append(StockUtil.formatNumber(
								(stockData.realData.curPrice - stockData.realData.closePrice)
										/ stockData.realData.closePrice * 100,
								2)).append("%").toString());
		landscapeCurPrice.setTextColor(priceColor(stockData.realData.curPrice,
				stockData.realData.closePrice));
		landscapeUpDown.setTextColor(priceColor(stockData.realData.curPrice,
				stockData.realData.closePrice));
		landscapeUpDownRate.setTextColor(priceColor(
				stockData.realData.curPrice, stockData.realData.closePrice));
		landscapeDeal.setText("成交:" + stockData.realData.liTotalVolumeTrade);
		landscapeHigh.setText("最高:" + stockData.realData.highPrice);
		landscapeTurnover.setText("换手:" + stockData.realData.change + "%");
		landscapeLow.setText("最低:" + stockData.realData.lowPrice);
		landscapeOpen.setText("开盘:" + stockData.realData.openPrice);
		landscapeAmplitude.setText("昨收:" + stockData.realData.closePrice);
	}

	/**
	 * Writes the same landscape fields with the same values as updateHeaderPrices; refreshQuote
	 * calls both in turn.
	 */
	private void updateHeaderDetails() {

		landscapeStockName.setText(app.filterText);
		landscapeStockName.setTextColor(app.stockListHelper.textColor);
		landscapeStockCode.setText(app.lastQuery);
		landscapeStockCode.setTextColor(app.stockListHelper.textColor);
		landscapeCurPrice.setText(StockUtil.formatNumber(
				stockData.realData.curPrice, 2));
		landscapeUpDown.setText(StockUtil.formatNumber(
				stockData.realData.curPrice - stockData.realData.closePrice, 2));
		landscapeUpDownRate
				.setText(new StringBuilder()
						.append(StockUtil.formatNumber(
								(stockData.realData.curPrice - stockData.realData.closePrice)
										/ stockData.realData.closePrice * 100,
								2)).append("%").toString());
		landscapeCurPrice.setTextColor(priceColor(stockData.realData.curPrice,
				stockData.realData.closePrice));
		landscapeUpDown.setTextColor(priceColor(stockData.realData.curPrice,
				stockData.realData.closePrice));
		landscapeUpDownRate.setTextColor(priceColor(
				stockData.realData.curPrice, stockData.realData.closePrice));
		landscapeDeal.setText("成交:" + stockData.realData.liTotalVolumeTrade);
		landscapeHigh.setText("最高:" + stockData.realData.highPrice);
		landscapeTurnover.setText("换手:" + stockData.realData.change + "%");
		landscapeLow.setText("最低:" + stockData.realData.lowPrice);
		landscapeOpen.setText("开盘:" + stockData.realData.openPrice);
		landscapeAmplitude.setText("昨收:" + stockData.realData.closePrice);
	}

	/**
	 * In portrait every event also goes to the gesture detector before normal dispatch, so a swipe
	 * changes pages even over children that consume touches. In landscape the charts handle
	 * touches alone. An exception during dispatch is printed and the event is reported as not
	 * handled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			if (!isLandscape && gestureDetector != null && ev != null) {
				gestureDetector.onTouchEvent(ev);
			}
			return super.dispatchTouchEvent(ev);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private OnClickListener frozenToggleListener = new OnClickListener() {
		public void onClick(View v) {
			if (isFrozen) {
				isFrozen = false;
			} else {
				isFrozen = true;
			}
		}
	};

	/**
	 * Runs only once quote data has loaded. The share text uses the Updown and UpdownRate fields
	 * of realData rather than the values computed in refreshQuote, adds a thumbnail of the
	 * intraday chart, sets up the WeChat, moments and QQ targets, removes the other listed
	 * platforms, then opens the share panel.
	 */
	private OnClickListener shareListener = new OnClickListener() {
		public void onClick(View v) {
			if (stockData != null && stockData.realData != null) {
				String url = "http://hd.broker.example/weixin/android/stockdetail.aspx?code="
						+ app.sortIndex;
				String barShare = "最新价 : " + stockData.realData.curPrice
						+ "\n涨跌额 : " + stockData.realData.Updown + "\n涨跌幅 : "
						+ stockData.realData.UpdownRate + "%";
				final UMSocialService umService = UMServiceFactory
						.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
				umService.setShareContent("#行情助手#" + barShare + "\n" + url);
				umService.setAppWebSite(SHARE_MEDIA.QZONE,
						"http://www.broker.example");
				umService
						.setShareMedia(new UMImage(TimeImageActivity.this,
								minLineView.createThumbnail()));

				umService.getConfig().supportWXPlatform(TimeImageActivity.this,
						"YOUR_WECHAT_APP_ID", url).setWXTitle("行情助手");
				umService.getConfig().supportWXCirclePlatform(TimeImageActivity.this,
						"YOUR_WECHAT_APP_ID", url).setCircleTitle(barShare);
				umService.getConfig().supportQQPlatform(TimeImageActivity.this,
						"YOUR_QQ_APP_ID", "http://www.broker.example");

				umService.getConfig().removePlatform(SHARE_MEDIA.SINA);
				umService.getConfig().removePlatform(SHARE_MEDIA.QZONE);
				umService.getConfig().removePlatform(SHARE_MEDIA.DOUBAN);
				umService.getConfig().removePlatform(SHARE_MEDIA.RENREN);
				umService.getConfig().removePlatform(SHARE_MEDIA.QQ);

				umService.openShare(TimeImageActivity.this, false);
			}
		}
	};

	private OnClickListener backListener = new OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Kept in a field so onConfigurationChanged can dismiss the popup on rotation.
	 */
	IndicatorPopup popupWindow;
	private OnClickListener popupListener = new OnClickListener() {
		public void onClick(View v) {
			popupWindow = new IndicatorPopup(TimeImageActivity.this, v);
			popupWindow.showAt();
		}
	};

	private OnClickListener noOpListener = new OnClickListener() {
		public void onClick(View v) {
			// do nothing
		}
	};

	/**
	 * Does nothing when tab 1 is already current; otherwise it shows flipper child 0 and refreshes
	 * the tab icons.
	 */
	private OnClickListener timeDivisionListener = new OnClickListener() {
		public void onClick(View v) {
			if (currentTab != 1) {
				currentTab = 1;
				flipper.setDisplayedChild(0);
				updateTabs();
			}
		}
	};

	/**
	 * The dialog is shown on every tab; only tabs 1 and 2 start a reload. On tab 2 the cached day
	 * list of the current stock is cleared first, so the K-line view has to fetch again rather
	 * than redraw old bars. The second showProgress is harmless because of its isShowing check.
	 */
	private OnClickListener refreshListener = new OnClickListener() {
		public void onClick(View v) {
			// 强制刷新,获取最新的数据
			showProgress();
			if (currentTab == 1) {

				minLineView.refreshIfEnabled();

			} else if (currentTab == 2) {
				kLineView.resetPeriod();
				StockData data = app.findStockByCode(String
						.valueOf(app.lastQuery));

				if (data != null) {
					if (data.dayKLine != null) {
						data.dayKLine.clear();
					}
					showProgress();
					kLineView.reloadIfEnabled();
					kLineView.invalidate();
				}
			}

		}
	};

	/**
	 * app.timeRange 1, 2 and 3 select day, week and month in the three load methods. If the view's
	 * cacheOne holds bars, they are copied into a new list for data.dayKLine, so clearing that
	 * list later leaves the cache intact; otherwise the list is cleared and a reload starts behind
	 * the dialog. Any exception hides the dialog and shows a failure toast.
	 */
	private void loadDayKline() {
		try {
			if (currentTab != 2) {
				currentTab = 2;
				flipper.setDisplayedChild(1);
				updateTabs();
			}
			kLineView.resetPeriod();
			app.timeRange = 1;
			StockData data = app.findStockByCode(String.valueOf(app.lastQuery));

			if (data != null) {
				if (kLineView.cacheOne != null && kLineView.cacheOne.size() > 0) {

					data.dayKLine = new ArrayList<>(kLineView.cacheOne);
					kLineView.fitPeriodToWidth();

				} else {
					data.dayKLine.clear();
					showProgress();
					kLineView.reloadIfEnabled();
				}
				kLineView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			CommonUtils.showToast(TimeImageActivity.this, "数据请求失败");
		}
	}

	/**
	 * Same flow as loadDayKline with cacheTwo and timeRange 2, but the whole body is skipped when
	 * kLineView is null.
	 */
	private void loadWeekKline() {
		try {
			if (kLineView != null) {
				if (currentTab != 2) {
					currentTab = 2;
					flipper.setDisplayedChild(1);
					updateTabs();
				}
				kLineView.resetPeriod();
				app.timeRange = 2;
				StockData data = app.findStockByCode(String
						.valueOf(app.lastQuery));

				if (data != null) {
					if (kLineView.cacheTwo != null && kLineView.cacheTwo.size() > 0) {
						data.dayKLine = new ArrayList<>(kLineView.cacheTwo);
						kLineView.fitPeriodToWidth();
					} else {

						data.dayKLine.clear();
						showProgress();
						kLineView.reloadIfEnabled();
					}
					kLineView.invalidate();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			CommonUtils.showToast(TimeImageActivity.this, "数据请求失败");
		}
	}

	/**
	 * Same flow as loadDayKline with cacheThree and timeRange 3.
	 */
	private void loadMonthKline() {
		try {
			if (currentTab != 2) {
				currentTab = 2;
				flipper.setDisplayedChild(1);
				updateTabs();
			}
			kLineView.resetPeriod();
			app.timeRange = 3;
			StockData data = app.findStockByCode(String.valueOf(app.lastQuery));

			if (data != null) {
				if (kLineView.cacheThree != null && kLineView.cacheThree.size() > 0) {
					data.dayKLine = new ArrayList<>(kLineView.cacheThree);
					kLineView.fitPeriodToWidth();

				} else {
					data.dayKLine.clear();
					showProgress();
					kLineView.reloadIfEnabled();
				}
				kLineView.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			CommonUtils.showToast(TimeImageActivity.this, "数据请求失败");
		}
	}

	private void checkWhiteList() {
		new WhiteListTask().execute();
	}

	/**
	 * Sends the whitelist request off the main thread using the user's token; the answer arrives
	 * through dataCallback rather than as the task result, which is always null.
	 */
	private class WhiteListTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			Void status = null;
			status = fetchUserStatus(status);
			return status;
		}

		protected Void fetchUserStatus(Void status) {
			dataService.checkWhitelist(
					app.userInfo.getTokenValue(),
					dataCallback);
			return status;
		}

		@Override
		protected void onPostExecute(Void status) {
			finishTask(status);
		}

		protected void finishTask(Void status) {
			super.onPostExecute(status);
		}
	}

	/**
	 * Wraps the result id and content in a Message for userHandler, so the handling runs on the
	 * main thread whichever thread calls back.
	 */
	private ResultListener dataCallback = new ResultListener() {
		public void resultListener(byte msgId, Object content) {
			Message msg = new Message();
			msg.what = msgId;
			msg.obj = content;
			userHandler.sendMessage(msg);
		}
	};

	/**
	 * Result id 0 marks the user as whitelisted; id 1 prints any content and marks the user as not
	 * whitelisted; other ids change nothing.
	 */
	Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object obj = msg.obj;

			switch (msg.what) {
			case 0:
				app.userInfo.setInWhiteList(true);
				break;
			case 1:
				if (obj != null) {
					String content = (String) obj;
					System.out.println("====" + content);
				}
				app.userInfo.setInWhiteList(false);
				break;
			}
		}
	};

	/**
	 * Acts only on SDK 8 and above: a portrait reading calls exitLandscape, and any other value
	 * calls enterLandscape.
	 */
	private void applyOrientation() {
		int sdkVersion = CommonUtils.getSdkVersion();

		if (sdkVersion >= 8) {
			int orientation = CommonUtils
					.getScreenOrientation(TimeImageActivity.this);
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				exitLandscape();
			} else {
				enterLandscape();
			}
		}
	}

	private void initViews() {
		// Tab numbering runs 1 to 6: intraday, K-line, news, F10, industry, rights.
		initialIndex = getIntent().getIntExtra("currentIndex", 1);
		currentTab = initialIndex;

		progressDialog = new ProgressDialog(TimeImageActivity.this);
		progressDialog.setMessage("加载中,请稍候...");
		progressDialog.setCanceledOnTouchOutside(false);

		topUpLayout = (LinearLayout) findViewById(R.id.ll_min_up);
		minMidLayout = (LinearLayout) findViewById(R.id.ll_min_mid);
		shareButton = (Button) findViewById(R.id.share);
		shareButton.setOnClickListener(shareListener);
		backButton = (Button) findViewById(R.id.hangqing_back);
		backButton.setOnClickListener(backListener);
		stockNameView = (TextView) findViewById(R.id.stockName);
		stockCodeView = (TextView) findViewById(R.id.stockCode);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottomLayout);
		timeimageBottomLayout = (LinearLayout) findViewById(R.id.ll_timeimage_bottom);
		topLayout = (RelativeLayout) findViewById(R.id.top);
		klineTopLayout = (LinearLayout) findViewById(R.id.ll_kline_top);
		curPrice = (TextView) findViewById(R.id.tv_cprice);
		upDown = (TextView) findViewById(R.id.tv_updown);
		upDownRate = (TextView) findViewById(R.id.tv_updownrate);
		preClose = (TextView) findViewById(R.id.tv_preclose);
		openPrice = (TextView) findViewById(R.id.tv_open);
		highPrice = (TextView) findViewById(R.id.tv_high);
		lowPrice = (TextView) findViewById(R.id.tv_low);
		amount = (TextView) findViewById(R.id.tv_amount);
		volume = (TextView) findViewById(R.id.tv_vol);
		volumeRatio = (TextView) findViewById(R.id.tv_qratio);
		canTransaction = (TextView) findViewById(R.id.tv_cantransaction);
		change = (TextView) findViewById(R.id.tv_change);
		totalStock = (TextView) findViewById(R.id.tv_totalstock);
		earningsRate = (TextView) findViewById(R.id.tv_earningsrate);

		// KlineView
		klineCurPrice = (TextView) findViewById(R.id.tv_kline_cprice);
		klineUpDown = (TextView) findViewById(R.id.tv_kline_updown);
		klineUpDownRate = (TextView) findViewById(R.id.tv_kline_updownrate);
		klinePreClose = (TextView) findViewById(R.id.tv_kline_preclose);
		klineOpen = (TextView) findViewById(R.id.tv_kline_open);
		klineHigh = (TextView) findViewById(R.id.tv_kline_high);
		klineLow = (TextView) findViewById(R.id.tv_kline_low);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProgress);
		klineVolume = (TextView) findViewById(R.id.tv_kline_vol);
		klineDate = (TextView) findViewById(R.id.tv_kline_date);
		upDownIcon = (ImageView) findViewById(R.id.ib_updown);
		upDownIcon.setVisibility(View.GONE);

		// landscape kline
		landscapeKlineTop = (LinearLayout) findViewById(R.id.ll_landscape_kline_top);
		landscapeKlineTop.setVisibility(View.GONE);
		landscapeStockName = (TextView) findViewById(R.id.landscape_top_stockname);
		landscapeStockCode = (TextView) findViewById(R.id.landscape_top_stockcode);
		landscapeCurPrice = (TextView) findViewById(R.id.landscape_top_curprice);
		landscapeUpDown = (TextView) findViewById(R.id.landscape_top_zhangdie);
		landscapeUpDownRate = (TextView) findViewById(R.id.landscape_top_zhangfu);
		landscapeDeal = (TextView) findViewById(R.id.landscape_top_deal);
		landscapeHigh = (TextView) findViewById(R.id.landscape_top_highest);
		landscapeLow = (TextView) findViewById(R.id.landscape_top_lowest);
		landscapeTurnover = (TextView) findViewById(R.id.landscape_top_huanshou);
		landscapeAmplitude = (TextView) findViewById(R.id.landscape_top_zhenfu);
		landscapeOpen = (TextView) findViewById(R.id.landscape_top_kaipan);

		// bottom tabbar
		timeDivisionButton = (ImageButton) findViewById(R.id.btn_timedivision);
		klineButton = (ImageButton) findViewById(R.id.btn_kline);
		zixunButton = (ImageButton) findViewById(R.id.btn_zixun);
		f10Button = (ImageButton) findViewById(R.id.btn_f10);
		industryButton = (ImageButton) findViewById(R.id.btn_hanye);
		rightButton = (ImageButton) findViewById(R.id.btn_yuntougu);

		pankouLayout = (LinearLayout) findViewById(R.id.pankou);
		pankouRadioGroup = (RadioGroup) findViewById(R.id.radioGroup_pankou);
		pankouRadioGroup.setVisibility(View.GONE);
		wudangRadio = (RadioButton) findViewById(R.id.radio_wudang);
		mingxiRadio = (RadioButton) findViewById(R.id.radio_mingxi);
		wudangScroll = (ScrollView) findViewById(R.id.wudang);
		mingxiLayout = (LinearLayout) findViewById(R.id.mingxi);
		mingxiListView = (ListView) findViewById(R.id.mingxi_listview);

		sellPrice1 = (TextView) findViewById(R.id.sell1);
		sellPrice2 = (TextView) findViewById(R.id.sell2);
		sellPrice3 = (TextView) findViewById(R.id.sell3);
		sellPrice4 = (TextView) findViewById(R.id.sell4);
		sellPrice5 = (TextView) findViewById(R.id.sell5);

		buyPrice1 = (TextView) findViewById(R.id.buy1);
		buyPrice2 = (TextView) findViewById(R.id.buy2);
		buyPrice3 = (TextView) findViewById(R.id.buy3);
		buyPrice4 = (TextView) findViewById(R.id.buy4);
		buyPrice5 = (TextView) findViewById(R.id.buy5);

		sellVolume5 = (TextView) findViewById(R.id.volume_sell5);
		sellVolume4 = (TextView) findViewById(R.id.volume_sell4);
		sellVolume3 = (TextView) findViewById(R.id.volume_sell3);
		sellVolume2 = (TextView) findViewById(R.id.volume_sell2);
		sellVolume1 = (TextView) findViewById(R.id.volume_sell1);
		buyVolume1 = (TextView) findViewById(R.id.volume_buy1);
		buyVolume2 = (TextView) findViewById(R.id.volume_buy2);
		buyVolume3 = (TextView) findViewById(R.id.volume_buy3);
		buyVolume4 = (TextView) findViewById(R.id.volume_buy4);
		buyVolume5 = (TextView) findViewById(R.id.volume_buy5);

		// Start polling until the stock data arrives
		handler.postDelayed(pollRunnable, 1000);

		gestureDetector = new GestureDetector(this);
		flipper = (ViewFlipper) findViewById(R.id.timeimage_vf);
		backLayout = (RelativeLayout) findViewById(R.id.back);
		minLineView = (MinLineView) findViewById(R.id.minlineview);
		timeDivisionLayout = (RelativeLayout) findViewById(R.id.timedivision_ll);
		// Both chart views get a reference to this activity before their first load starts.
		minLineView.timeActivity = this;
		minLineView.stockDetails = null;
		minLineView.refreshIfEnabled();

		klineRadioGroup = (RadioGroup) findViewById(R.id.klineRadioGroup);
		dayKRadio = (RadioButton) findViewById(R.id.dayk);
		weekKRadio = (RadioButton) findViewById(R.id.weekk);
		monthKRadio = (RadioButton) findViewById(R.id.monthk);
		addStockButton = (ImageButton) findViewById(R.id.ib_addmystock);
		indicatorButton = (Button) findViewById(R.id.zhibiao);
		refreshButton = (Button) findViewById(R.id.refresh);
		timeDivisionRadio = (RadioButton) findViewById(R.id.fenshi);
		fuquanButton = (Button) findViewById(R.id.fuquan);
		// A stock already in the local store starts with the other button drawable and
		// isInWatchlist false.
		if (app.stockDb.findStock(app.sortIndex) != null) {
			addStockButton
					.setBackgroundResource(R.drawable.delete_selfstock_notpress);
			isInWatchlist = false;
		}
		stockCodeView.setText(app.lastQuery);
		stockNameView.setText(app.filterText);

		kLineView = (KLineView) findViewById(R.id.klineview);
		kLineView.timeActivity = this;
		kLineView.stockDetails = null;
		kLineView.reloadIfEnabled();
		klineLayout = (RelativeLayout) findViewById(R.id.kline_ll);
	}

	/**
	 * adjustScale runs before any page is shown, and createPages must add the four panels before a
	 * starting tab of 3 to 6 can select its child. The whitelist request is sent only for a
	 * logged-in user (userId not 0) who is not yet marked as whitelisted.
	 */
	private void initData() {
		adjustScale();
		createPages();
		// 初始化分页
		if (1 != currentTab) {
			flipper.setDisplayedChild(currentTab - 1);
			updateTabs();
		}
		stockData = app.findStockByCode(app.lastQuery);

		if (stockData != null) {
			refreshQuote();
		}
		// Resets the K-line sub-chart setting to VOL each time this screen opens.
		app.subChartIndex = "VOL";

		applyOrientation();

		if (!app.userInfo.isInWhiteList() && app.userInfo.getUserId() != 0) {
			checkWhiteList();
		}
	}

	private void bindListeners() {
		topUpLayout.setOnClickListener(frozenToggleListener);

		addStockButton.setOnClickListener(watchlistListener);

		// Each tab button carries its own 1-based index, so TabClickListener can select flipper
		// child index minus one.
		timeDivisionButton.setOnClickListener(new TabClickListener(1));
		klineButton.setOnClickListener(new TabClickListener(2));
		zixunButton.setOnClickListener(new TabClickListener(3));
		f10Button.setOnClickListener(new TabClickListener(4));
		industryButton.setOnClickListener(new TabClickListener(5));
		rightButton.setOnClickListener(new TabClickListener(6));

		pankouRadioGroup.setOnCheckedChangeListener(new OrderBookTabListener());
		fuquanButton.setOnClickListener(noOpListener);
		indicatorButton.setOnClickListener(popupListener);
		timeDivisionRadio.setOnClickListener(timeDivisionListener);
		refreshButton.setOnClickListener(refreshListener);

		klineRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dayk:
							loadDayKline();
							break;
						case R.id.weekk:
							loadWeekKline();
							break;
						case R.id.monthk:
							loadMonthKline();
							break;
						}
					}
				});

		// dispatch touch events to the gesture detector
		minLineView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});

		timeDivisionLayout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		klineLayout.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		kLineView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	public void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Update order book panel
	 * 
	 * @param curStatusValue
	 */
	private void updateOrderBook(CurStatusValue curStatusValue) {
		buyPrice1.setText(curStatusValue.buyPrice1);
		buyPrice2.setText(curStatusValue.buyPrice2);
		buyPrice3.setText(curStatusValue.buyPrice3);
		buyPrice4.setText(curStatusValue.buyPrice4);
		buyPrice5.setText(curStatusValue.buyPrice5);

		sellPrice1.setText(curStatusValue.sellPrice1);
		sellPrice2.setText(curStatusValue.sellPrice2);
		sellPrice3.setText(curStatusValue.sellPrice3);
		sellPrice4.setText(curStatusValue.sellPrice4);
		sellPrice5.setText(curStatusValue.sellPrice5);

		buyVolume1.setText(curStatusValue.buyAmount1);
		buyVolume2.setText(curStatusValue.buyAmount2);
		buyVolume3.setText(curStatusValue.buyAmount3);
		buyVolume4.setText(curStatusValue.buyAmount4);
		buyVolume5.setText(curStatusValue.buyAmount5);

		sellVolume1.setText(curStatusValue.sellAmount1);
		sellVolume2.setText(curStatusValue.sellAmount2);
		sellVolume3.setText(curStatusValue.sellAmount3);
		sellVolume4.setText(curStatusValue.sellAmount4);
		sellVolume5.setText(curStatusValue.sellAmount5);
	}

	private void onOrderBookUpdated(CurStatusValue curStatusValue) {
	}

	/**
	 * Writes the given values into the landscape header and colors them against closePrice.
	 */
	public void updateSummary(float price, float closePrice, float delta,
			float rate, String deal) {
		landscapeDeal.setText("成交:" + deal);
		landscapeCurPrice.setText(String.valueOf(price));
		landscapeUpDown.setText(String.valueOf(delta));
		landscapeUpDownRate.setText(String.valueOf(rate) + "%");

		landscapeCurPrice.setTextColor(priceColor(price, closePrice));
		landscapeUpDown.setTextColor(priceColor(price, closePrice));
		landscapeUpDownRate.setTextColor(priceColor(price, closePrice));
	}

	/**
	 * Like updateSummary plus the open, high, low and close fields; here the colors compare price
	 * with openPrice rather than closePrice.
	 */
	public void updateFullSummary(float delta, float rate, float openPrice,
			float closePrice, float price, String highest, String lowest,
			String deal) {
		landscapeDeal.setText("成交:" + deal);
		landscapeHigh.setText("最高:" + highest);
		landscapeOpen.setText("开盘:" + openPrice);
		landscapeLow.setText("最低:" + lowest);
		landscapeAmplitude.setText("昨收:" + closePrice);
		landscapeCurPrice.setText(String.valueOf(price));
		landscapeUpDown.setText(String.valueOf(delta));
		landscapeUpDownRate.setText(String.valueOf(rate) + "%");

		landscapeCurPrice.setTextColor(priceColor(price, openPrice));
		landscapeUpDown.setTextColor(priceColor(price, openPrice));
		landscapeUpDownRate.setTextColor(priceColor(price, openPrice));
	}

	// scale the chart metrics by screen height
	public void adjustScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		if (height <= 480) {
			kLineView.yScale = 1;
			kLineView.zoomScale = 1;
		} else if (480 < height && height <= 854) {
			minLineView.yScale = 1.5;
			minLineView.zoomScale = 1.25;
			kLineView.yScale = 1.5;
			kLineView.zoomScale = 1.25;
		} else if (854 < height && height <= 960) {
			minLineView.yScale = 2;
			minLineView.zoomScale = 1.5;
			kLineView.yScale = 2;
			kLineView.zoomScale = 1.5;
		} else if (960 < height && height < 1280) {
			minLineView.yScale = 2.25;
			minLineView.zoomScale = 1.5;
			kLineView.yScale = 2.25;
			kLineView.zoomScale = 1.5;
		} else if (height >= 1280) {
			minLineView.yScale = 3;
			minLineView.xScale = 2.00;
			minLineView.zoomScale = 1.5;
			kLineView.yScale = 3;
			kLineView.xScale = 2.00;
			kLineView.zoomScale = 1.5;
		}
		MinLineView.sharedPaint
				.setTextSize((float) (minLineView.padding * minLineView.zoomScale));
		minLineView.padding = (int) Math.rint(minLineView.padding
				* minLineView.yScale);

		KLineView.sharedPaint
				.setTextSize((float) (kLineView.padding * kLineView.zoomScale));
		kLineView.padding = (int) Math.rint(kLineView.padding
				* kLineView.yScale);
	}



	/**
	 * Panels are appended after the two chart pages in the order news, F10, industry, rights,
	 * which keeps tab n at flipper child n-1 for tabs 3 to 6.
	 */
	private void createPages() {
		// add news panel
		newsView = new InfoPanel(this, String.valueOf(app.sortIndex));
		View view3 = newsView.getView3();
		flipper.addView(view3);

		// add f10 panel
		f10View = new F10Panel(this, String.valueOf(app.sortIndex));
		View view4 = f10View.getRootView();
		flipper.addView(view4);

		// add industry panel
		industryView = new IndustryPanel(this, String.valueOf(app.sortIndex));
		View view2 = industryView.getView2();
		flipper.addView(view2);

		// add rights panel
		rightView = new InvestMessageView(this, String.valueOf(app.sortIndex));
		View view = rightView.getView();
		flipper.addView(view);
	}

	/**
	 * Called on entering landscape; because the lists are then empty, updateTabs loads news and
	 * industry again the next time those tabs open.
	 */
	private void pausePages() {
		if (newsView != null) {
			newsView.clear();
		}
		if (industryView != null) {
			industryView.clear();
		}
	}

	/**
	 * The indicator popup is dismissed first because its anchor moves with the new layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// dismiss popup
		if (popupWindow != null) {
			popupWindow.dismissPopup();
		}

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			enterLandscape();
		} else {
			exitLandscape();
		}
	}

	/**
	 * Charts lose their swipe listeners and turn on their own touch handling. Any tab other than 2
	 * falls back to tab 1 and checks its radio; tab 2 checks the day radio, which runs
	 * loadDayKline when the group listener is bound and the radio was not already checked.
	 */
	private void enterLandscape() {

		isLandscape = true;
		pankouLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);

		// 隐藏topuplayout,summaryLayout,topLayout,klineTopLayout
		topUpLayout.setVisibility(View.GONE);
		timeimageBottomLayout.setVisibility(View.GONE);
		topLayout.setVisibility(View.GONE);
		klineTopLayout.setVisibility(View.GONE);

		// 显示 横屏的landscapeKlineTop
		landscapeKlineTop.setVisibility(View.VISIBLE);

		minLineView.setOnTouchListener(null);
		kLineView.setOnTouchListener(null);
		minLineView.trackingTouch = true;
		kLineView.touchEnabled = true;

		// clear news and industry pages
		pausePages();

		// 如果当前不是K线页,显示分时图.
		if (currentTab != 2) {
			flipper.setDisplayedChild(0);
			timeDivisionRadio.setChecked(true);
			currentTab = 1;

		} else if (currentTab == 2) {
			flipper.setDisplayedChild(1);
			dayKRadio.setChecked(true);
			currentTab = 2;
		}
		updateTabs();
	}

	/**
	 * Puts the chart touch listeners back and turns off chart touch tracking. Any selection or
	 * cursor left from landscape use is cleared so portrait shows no stale tooltip. currentTab is
	 * left unchanged.
	 */
	private void exitLandscape() {

		isLandscape = false;
		bottomLayout.setVisibility(View.GONE);
		pankouLayout.setVisibility(View.GONE);

		topUpLayout.setVisibility(View.VISIBLE);
		timeimageBottomLayout.setVisibility(View.VISIBLE);
		topLayout.setVisibility(View.VISIBLE);
		klineTopLayout.setVisibility(View.VISIBLE);

		landscapeKlineTop.setVisibility(View.GONE);

		kLineView.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					return gestureDetector.onTouchEvent(event);

				} else {
					return false;
				}
			}
		});
		minLineView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector != null) {
					return gestureDetector.onTouchEvent(event);
				} else {
					return false;
				}
			}
		});
		minLineView.trackingTouch = false;
		kLineView.touchEnabled = false;

		// remove tooltips
		minLineView.clearSelection();
		kLineView.clearCursor();
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A fling counts only when the horizontal distance exceeds 150 px; vertical movement and
	 * velocity are ignored. In landscape the tab toggles between 1 and 2 (2 plus 1 becomes 1, 1
	 * minus 1 becomes 2). In portrait updateTabs wraps 7 to 1 and 0 to 6 while showNext and
	 * showPrevious also wrap, so swiping left on tab 6 gives tab 1 and child 0.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1.getX() - e2.getX() > 150) {
			// Left Swipe
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));

			if (isLandscape) {
				currentTab++;

				if (currentTab == 3) {
					currentTab = 1;
				}
				updateTabs();
				if (currentTab == 1) {
					flipper.setDisplayedChild(0);
				} else {
					flipper.setDisplayedChild(1);
				}
			} else {
				currentTab++;
				updateTabs();
				flipper.showNext();
			}
			return true;

		} else if (e1.getX() - e2.getX() < -150) {
			// Right Swipe
			flipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));

			if (isLandscape) {
				currentTab--;

				if (currentTab == 0) {
					currentTab = 2;
				}

				updateTabs();
				if (currentTab == 1) {
					flipper.setDisplayedChild(0);
				} else {
					flipper.setDisplayedChild(1);
				}
			} else {
				currentTab--;
				updateTabs();
				flipper.showPrevious();
			}
			return true;

		}

		return false;
	}

	/**
	 * Must be called after each change to currentTab, since it normalizes the wrap-around values 0
	 * and 7 before anything reads them. Tabs 3 to 6 leave the indicator and fuquan buttons as they
	 * were.
	 */
	public void updateTabs() {

		// wrap around the six tabs
		if (currentTab == 0) {
			currentTab = 6;
		}

		if (currentTab == 7) {
			currentTab = 1;
		}
		if (currentTab == 1) {
			// if the cur tab is timeDivision, hide the indicator & fq button
			indicatorButton.setVisibility(View.GONE);
			fuquanButton.setVisibility(View.GONE);
		} else if (currentTab == 2) {
			// if the cur tab is kline, show the indicator button
			indicatorButton.setVisibility(View.VISIBLE);
		}

		switch (currentTab) {
		case 1: // 分时
			resetTabIcons();
			timeDivisionButton.setBackgroundResource(R.drawable.time_division_press);
			break;
		case 2: // K线
			resetTabIcons();
			klineButton.setBackgroundResource(R.drawable.kxian_press);
			break;
		case 3: // 资讯
			resetTabIcons();
			zixunButton.setBackgroundResource(R.drawable.zixun_press);

			// 有新闻的第一页数据时, 不再加载
			if (newsView != null && newsView.items == null
					|| newsView.items.size() == 0) {
				// load news data
				newsView.loadPage();
			}
			break;
		case 4: // F10
			resetTabIcons();
			f10Button.setBackgroundResource(R.drawable.f10_press);
			break;
		case 5: // 行业
			resetTabIcons();
			industryButton.setBackgroundResource(R.drawable.hanye_press);

			// 有行业的第一页数据时,不再加载
			if (industryView != null && industryView.industryItems == null
					|| industryView.industryItems.size() == 0) {
				// load industry data
				industryView.loadPage();
			}
			break;
		case 6: // 云投顾
			resetTabIcons();
			rightButton.setBackgroundResource(R.drawable.right_press);
			break;
		}
	}

	private void resetTabIcons() {
		timeDivisionButton.setBackgroundResource(R.drawable.time_division);
		klineButton.setBackgroundResource(R.drawable.kxian);
		zixunButton.setBackgroundResource(R.drawable.zixun);
		f10Button.setBackgroundResource(R.drawable.f10);
		industryButton.setBackgroundResource(R.drawable.hanye);
		rightButton.setBackgroundResource(R.drawable.right_notpress);
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Example: with previous close 10.00, a price of 10.20 gets upColor, 9.80 gets downColor and
	 * 10.00 keeps textColor.
	 */
	int priceColor(float latestPrice, float preClose) {
		int color = app.stockListHelper.textColor;

		if (latestPrice > preClose) {
			color = app.stockListHelper.upColor;
		} else if (latestPrice < preClose) {
			color = app.stockListHelper.downColor;
		}
		return color;
	}

	/**
	 * 底部分页按钮
	 */
	class TabClickListener implements OnClickListener {
		int tabIndex = 0;

		public TabClickListener(int id) {
			tabIndex = id;
		}

		@Override
		public void onClick(View v) {
			currentTab = tabIndex;
			updateTabs();
			flipper.setDisplayedChild(tabIndex - 1);
		}
	}

	/**
	 * 盘口切换
	 * 
	 */
	class OrderBookTabListener implements OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radio_wudang:
				wudangScroll.setVisibility(View.VISIBLE);
				mingxiLayout.setVisibility(View.GONE);
				break;
			case R.id.radio_mingxi:
				wudangScroll.setVisibility(View.GONE);
				mingxiLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
		// Stops chart auto-refresh while the screen is not in front; onResume turns it back on.
		if (minLineView != null) {
			minLineView.refreshEnabled = false;
		}
		if (kLineView != null) {
			kLineView.autoRefresh = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending poll so it cannot run after the activity is gone.
		handler.removeCallbacks(pollRunnable);
		if (minLineView != null) {
			minLineView.refreshEnabled = true;
		}
		if (kLineView != null) {
			kLineView.autoRefresh = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (minLineView != null) {
			minLineView.refreshEnabled = true;
		}
		if (kLineView != null) {
			kLineView.autoRefresh = true;
		}
		com.umeng.a.a_2.b(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// keys are ignored in landscape mode
		if (isLandscape) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
