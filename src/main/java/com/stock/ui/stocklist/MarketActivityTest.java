/*
 * Shows a ranked stock list as two side-by-side ListViews that share one backing list, dragList: a
 * fixed column list and a wider list inside a horizontal scroll view, with touches and scroll
 * offsets mirrored between them. Rows arrive in pages of dragCount: StockLoadTask calls
 * ServerApi.fetchRiseFall with blockId, an index range, listType and sortType, and dataCallback
 * forwards each result to uiHandler. uiHandler builds the adapters on the first page, pads
 * dragList with nulls toward totalCount, merges the page at mCurrentLoadIndex and nulls rows
 * outside that window. When the fixed list stops scrolling, missing visible rows are fetched;
 * header taps and the market picker reset the data and reload from row 0. The flag field blocks
 * new fetches until the current one completes, and a thread started in onResume re-requests the
 * visible range every refreshInterval seconds while openStatus is "0" and isRunFlag holds.
 */
package com.stock.ui.stocklist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.stock.data.StockBean;
import com.stock.ui.stocklist.adapter.RankListAdapter;
import com.stock.ui.stocklist.adapter.StockListAdapter;
import com.stock.ui.view.ObservableHorizontalScrollView;
import com.stock.ui.view.StockPopupMenu;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable so that run(), the periodic refresh loop, can execute on nThread.
 */
public class MarketActivityTest extends Activity implements Runnable{
	private ObservableHorizontalScrollView horizontalScrollView=null;
	/**
	 * Shown at all times; its idle scroll event is the only one that triggers loading.
	 */
	private ListView stock_listview=null;// 固定的列表 鼠标触摸着这个列表不放的时候
	/**
	 * Set to GONE when the horizontal scroll reaches its left end and made visible again on any
	 * touch of the scroll view.
	 */
	private ListView stock_listview1=null;// 滑动的listview 鼠标触摸着这个列表不放的时候
	private ImageView left_move=null; //左边可点击的箭头
	private ImageView right_move=null; //右边可点击的箭头
	private ImageView stock_ranking_search=null;// 搜索按钮
	private Button change_market=null;// 切换市场
	/**
	 * Its children are replaced by pmdListener; a tap opens details for the displayed child.
	 */
	private ViewFlipper viewflipper_pmd=null;

	/**
	 * Each arrow gets an id from 1 to 10 and a tag of 0 or 1 in initArrowId; sortByType reads the
	 * tag as the direction the next tap applies.
	 */
	private ImageView nowv_upordown;//现价向上 向下的箭头
	private ImageView Updown_upordown;//升跌额
	private ImageView UpdownRate_upordown;//涨跌幅
	private ImageView TurnoverRate_upordown;//换手率
	private ImageView liTotalVolumeTrade_upordown;//总手
	private ImageView liTotalValueTrade_upordown;//金额
	private ImageView qRatio_upordown;//量比
	private ImageView raiseRate_upordown;//涨速
	private ImageView amplitude_upordown;//振幅
	private ImageView preclose_upordown=null;

	/**
	 * Taps on these headers are handled by onClickListener, which maps the header id to a sortType
	 * code.
	 */
	private RelativeLayout nowv_title_layout=null;// 现价
	private RelativeLayout Updown_title_layout=null;// 升跌额
	private RelativeLayout UpdownRate_title_layout=null;// 涨跌幅
	private RelativeLayout TurnoverRate_title_layout=null;// 换手率
	private RelativeLayout liTotalVolumeTrade_title_layout=null;// 总手
	private RelativeLayout liTotalValueTrade_title_layout=null;// 金额
	private RelativeLayout qRatio_title_layout=null;// 量比
	private RelativeLayout raiseRate_title_layout=null;// 涨速
	private RelativeLayout amplitude_title_layout=null;// 振幅
	private RelativeLayout preclose_title_layout=null;

	/**用于记录最后可见的listItem索引**/
	private int lastVisibleIndex =0;

	/**
	 * Overwritten with the open status of each merged bean; the refresh loop runs only while it
	 * equals "0", so a thread started before any page has merged returns at once.
	 */
	private String openStatus = "1";

	/**
	 * Shared ServerApi instance that performs every rank request.
	 */
	private ServerApi dataManager = ServerApi.getInstance();
	private int blockId=252; //板块id
	private int listType=1; //排序方式 0 涨序 1 降序
	private int sortType=15;        //排序字段 4是现价 5是总手 6是金额 14是升跌 15是涨跌幅 16为涨速 17为振幅 21为量比 25为换手率
	/**
	 * Set from resultCode on each type-0 callback with a non-null result; used as the target size
	 * when padding dragList and in the range toast, which shows only when it exceeds 1.
	 */
	private int totalCount=1;

	/**
	 * True until a page builds the adapters; resetDatas sets it back, so the page after a reset
	 * rebuilds dragList and re-registers the listeners.
	 */
	private boolean initaldapter = true;

	/**
	 * First visible row of the list being scrolled, recorded only while flag is true.
	 */
	private int fistvisibleitem=0;
	/**
	 * One past the last visible row, capped at the list's item count.
	 */
	private int lastVisibleItem=0;
	/**
	 * Cleared when a fetch starts, and set again by onPostExecute and by mergeData; while false,
	 * no new fetch starts and scroll positions are not recorded.
	 */
	private boolean flag = true;

	private int beginIndex=0;
	private int endIndex=0;
	private int mCurrentLoadIndex = 0; //用于记录当前加载的索引  根据此索引是否在缓存显示区域判定是否需要加载
	private int beginLoadIndex=0;

	/**
	 * Backing list for both adapters; a null entry is a row not loaded yet or cleared. Its size
	 * grows toward totalCount in steps of at most dragCount.
	 */
	List<StockBean> dragList;
	/**
	 * Thirty nulls (equal to dragCount) used to seed dragList and to pad it.
	 */
	List<StockBean> mCacheList;
	private StockListAdapter stocklistView_adapter;// 列表ListView的adapter

	private RankListAdapter rankListView_adapter;// 滑动的ListView的adapter

	/**
	 * Thread running run(); a new one is started only when isRunFlag is false.
	 */
	private Thread nThread;

	private PmdListLoader pmdMnager;//负责点播信息加载及管理的类
	
	/**
	 * Set on ACTION_UP to the list just released; only that list drives scroll mirroring and
	 * accepts item clicks.
	 */
	View listViewHasFocus;// 当前正在滑动的listview
	/**
	 * Owner of the current gesture; cleared on ACTION_UP or when the horizontal scroll view moves.
	 */
	View scrollViewHasFocus;// 当前正在初始化事件的list

	/**用于缓存loader线程返回的结果**/
	List<StockBean> mLoaderResultList;

	/**
	 * Page size: the padding step, the request span and the width of the cached window.
	 */
	int dragCount=30;

	/**
	 * True while the horizontal scroll view is being touched, false once it reaches its left end.
	 */
	public static boolean mFlingFlag = false;

	/**
	 * Polled by the refresh thread. It is cleared by onPause, by each task's onPreExecute and by
	 * any non-idle scroll state, and set again in onPostExecute unless paused.
	 */
	private volatile boolean isRunFlag=false;

	/**
	 * Keeps onPostExecute from turning isRunFlag back on after onPause.
	 */
	private volatile boolean mPaused=false;

	// 监听pmd内容
	private PmdListLoader.DataListener pmdListener=new PmdListLoader.DataListener(){
		// 切换数据
		@Override
		public void onDataUpdated() {
			// Rebuilds the flipper children in the same order as the loader's view list, which the
			// flipper click handler relies on when it indexes pmdList.
			if(null!=pmdMnager.getViews()){
				viewflipper_pmd.removeAllViews();
				for(int i=0;i<pmdMnager.getViews().size();i++){
					viewflipper_pmd.addView(pmdMnager.getViews().get(i));
				}
			}
		}};

	//股票排名数据加载callback
	private ResultListener dataCallback=new  ResultListener(){

		@Override
		public void resultListener(byte type, int resultCode, Object obj) {
			// Type 0 is a successful page whose resultCode carries the total row count; types 1,
			// 10 and 112 become toasts in uiHandler. Every callback is posted to uiHandler so the
			// list and views are changed on the handler's thread.
			switch(type){
			case 0:
				if(null!=obj){
					totalCount=resultCode;
				}
				break;
			default:
				break;
			}

			Message msg=new Message();
			msg.what=type;
			msg.obj=obj;
			uiHandler.sendMessage(msg);
		}};

		/**
		 * Created as a field of the activity, so it runs on the thread that built the activity,
		 * which is the main thread.
		 */
		Handler uiHandler=new Handler(){

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismisses the dialog for every message type, including errors.
				hideProgressDialog();
				// Empties the previous result, so the merge branch below runs for each type-0
				// message.
				if(mLoaderResultList!=null){
					mLoaderResultList.clear();
				}
				switch(msg.what){
				case 0:
					Object o=msg.obj;
					//============构建初始化数据============
					if(initaldapter){
						operateByListener();
						//仅仅初始化一次
						initaldapter = false;

						dragList = new ArrayList<StockBean>();
						dragList.addAll(mCacheList);

						stocklistView_adapter = new StockListAdapter(MarketActivityTest.this, dragList);
						stock_listview.setAdapter(stocklistView_adapter);
						
						rankListView_adapter = new RankListAdapter(MarketActivityTest.this, dragList);
						stock_listview1.setAdapter(rankListView_adapter);
					}
					//============合并本次加载的数据============
					if(mLoaderResultList==null||mLoaderResultList.size()==0){
						// Each page grows dragList by at most one block. Example: totalCount 75:
						// size 30 grows to 60, then 60+30 > 75 adds only 15 to reach 75, and no
						// further padding follows. With totalCount below 30, the list keeps its 30
						// rows.
						if(dragList.size()<totalCount){
							//检查缓存List大小是否比当前即将加载的数据大
							if(dragList.size()+dragCount>totalCount){
								int missingCount=totalCount-dragList.size();
								for(int i=0;i<missingCount;i++){
									dragList.add(null);
								}
							}else{
								dragList.addAll(mCacheList);
							}
						}
						// The result object is cast to the row list; its rows are written at
						// mCurrentLoadIndex.
						mLoaderResultList=(List<StockBean>)o;
						mergeData(mCurrentLoadIndex, mLoaderResultList.size());
					}

					break;
				case 1:
					CommonUtils.showToast(MarketActivityTest.this, "请求数据失败");
					break;
				case 10:
					CommonUtils.showToast(MarketActivityTest.this, "暂无数据");
					break;
				case 112:
					CommonUtils.showToast(MarketActivityTest.this, getResources().getString(R.string.time_out));
					break;
				default:
					break;
				}

			}
		};

		/**
		 * 将加载结果数据合并到缓存List中
		 */
		private void mergeData(int fromIndex, int resultSize) {
			//填充数据到指定位置中
			for(int i=0;i<mLoaderResultList.size();i++){
				// Rows are placed from mCurrentLoadIndex, not fromIndex, and rows that fall past
				// the end of dragList are dropped. Example: index 40, 30 results, size 60 puts
				// rows 40 to 59 and drops the last 10.
				if(dragList.size() > mCurrentLoadIndex+i){
					dragList.set(mCurrentLoadIndex+i,mLoaderResultList.get(i));
				}
				// Ends holding the open status of the last row in the page.
				openStatus = mLoaderResultList.get(i).getOpenstatus();
			}
			beginIndex=fromIndex;
			endIndex=fromIndex+dragCount;
			// Keeps rows mCurrentLoadIndex through mCurrentLoadIndex+30 inclusive (31 rows) and
			// nulls the rest, so memory stays bounded while scrolling.
			clearOutsideDatas(mCurrentLoadIndex,mCurrentLoadIndex+dragCount);
			// Re-enables fetching and scroll tracking once the page is in place.
			flag = true;
			// Both adapters wrap the same dragList, so both must be told it changed.
			stocklistView_adapter.notifyDataSetChanged();
			rankListView_adapter.notifyDataSetChanged();
		}

		/**
		 * 清除指定范围之外的缓存数据
		 * beginIndex 起始索引位置
		 * endIndex   结束索引位置
		 */
		private void clearOutsideDatas(int beginIndex,int endIndex) {
			// Leaves the list size unchanged and nulls entries outside the inclusive bounds.
			// Example: bounds 40 and 70 clear rows 0 to 39 and 71 onward.
			for(int i = 0;i<dragList.size();i++){
				if(i<beginIndex||i>endIndex)
					dragList.set(i,null);

			}
		}

		/***
		 * 重置数据
		 * 1.清空加载结果列表
		 * 2.将dragList列表填充为空
		 * 3.首要加载索引设置为0
		 * 4.将initaldapter设置为true
		 */
		private void resetDatas(){
			// dragList keeps its size but every row becomes null; the next type-0 page then
			// replaces it because initaldapter is true.
			mCurrentLoadIndex = 0;
			initaldapter = true;

			if(null!=mLoaderResultList){
				mLoaderResultList = null;
			}

			if(null!=dragList){
				for(int i=0;i<dragList.size();i++){
					dragList.set(i, null);
				}
			}
		}

		/**
		 * Listener for the fixed list: the first list touched in a gesture owns it and feeds the
		 * same events to stock_listview1 if it is visible. Returning false lets the touched list
		 * handle the event as well.
		 */
		private View.OnTouchListener Touchlistener=new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollViewHasFocus == null) {
					scrollViewHasFocus = v;
				}
				// 只处理最先触摸的列表
				if (v == scrollViewHasFocus) {
					if (stock_listview1 != null
							&& stock_listview1.getVisibility() == View.VISIBLE) {
						stock_listview1.dispatchTouchEvent(event);
					}
					// 当手指离开屏幕时记录当前列表
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Records the released list for scroll mirroring and item clicks, and
						// frees ownership for the next gesture.
						listViewHasFocus = v;
						scrollViewHasFocus = null;
					}
				}
				return false;
			}
		};

		//与上面的代码相同 只是触摸了对象不同
		private View.OnTouchListener Touchlistener1=new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollViewHasFocus == null) {
					scrollViewHasFocus = v;
				}
				if (v == scrollViewHasFocus) {

					// Feeds the fixed list even when that list is the one hidden behind nothing;
					// the fixed list is never hidden.
					if (stock_listview != null) {
						stock_listview.dispatchTouchEvent(event);
					}

					// 当手指离开屏幕时记录当前列表
					if (event.getAction() == MotionEvent.ACTION_UP) {
						listViewHasFocus = v;
						scrollViewHasFocus = null;
					}
				}
				return false;
			}
		};
		/**
		 * Scroll listener of the fixed list: records the visible range and, when scrolling stops,
		 * starts the load for that range.
		 */
		private AbsListView.OnScrollListener dragList1Listener=new AbsListView.OnScrollListener() {

			//上一次滑动时的首个可见项
			int oldFirstVisibleItem = 0;

			//状态改变的时候的事件
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example toast: first row 0 and lastVisibleItem 10 show as rows 1 to 10, since
				// from is made 1-based.
				if(scrollState==SCROLL_STATE_IDLE){
					mCurrentLoadIndex=fistvisibleitem;
					if(totalCount>1){
						int from=fistvisibleitem+1;
						int to=lastVisibleItem;
						CommonUtils.showToast(MarketActivityTest.this, "总共"+totalCount+"条当前显示"+from+"~"+to+"条");	
					}
					// At the top of the list, the whole first page is reset and reloaded;
					// elsewhere only missing rows are fetched.
					if(oldFirstVisibleItem==0&&flag){
						loadFirstPageData();
					}else if(flag){
						// Clamps the range end so that dragList.get(to) in loadMissData stays in
						// range.
						if(lastVisibleItem >= dragList.size()){
							lastVisibleItem = dragList.size()-1;
						}
						loadMissData(fistvisibleitem, lastVisibleItem);
						mCurrentLoadIndex = fistvisibleitem;
					}
				}else{
					// Any touch or fling stops the refresh loop at its next check.
					isRunFlag = false;
				}
			}

			//滑动的时候会发生该事件
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Positions are not updated while a fetch is in flight, so the range passed to the
				// next load is the one present when it started.
				if (flag) {
					fistvisibleitem=firstVisibleItem;
					// Example: firstVisibleItem 5 with 10 visible gives 15, lowered to
					// totalItemCount if it would pass it.
					lastVisibleItem=firstVisibleItem+visibleItemCount;
					oldFirstVisibleItem=firstVisibleItem;

					if(lastVisibleItem>totalItemCount){
						lastVisibleItem=totalItemCount;
					}
					lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
				}

				//让listview1随着当前listview的滚动事件改变
				if (view == listViewHasFocus && stock_listview1 != null && view.getChildCount() > 0) {
					stock_listview1.setSelectionFromTop(firstVisibleItem,
							view.getChildAt(0).getTop());
				}
			}
		};
		/**
		 * Same range tracking for the scrolling list, but its state changes do nothing, so loading
		 * depends on the fixed list, which receives the forwarded touches.
		 */
		private AbsListView.OnScrollListener dragList2Listener=new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (flag) {
					fistvisibleitem=firstVisibleItem;
					lastVisibleItem=firstVisibleItem+visibleItemCount;
					if(lastVisibleItem>totalItemCount){
						lastVisibleItem=totalItemCount;
					}
					lastVisibleIndex = firstVisibleItem+visibleItemCount-1;
				}
				if (view == listViewHasFocus && stock_listview != null && view.getChildCount() > 0) {
					stock_listview.setSelectionFromTop(firstVisibleItem,
							view.getChildAt(0).getTop());
				}
			}
		};

		/**
		 * Swaps the arrow drawables to show which directions can still be scrolled.
		 */
		private ObservableHorizontalScrollView.ScrollStateListener onscrollStateListener=new ObservableHorizontalScrollView.ScrollStateListener() {

			@Override
			public void onScrollStopped() {
				right_move.setBackgroundResource(R.drawable.right_n);
				left_move.setBackgroundResource(R.drawable.left_s);
			}

			@Override
			public void onScrollToRightEnd() {
				left_move.setBackgroundResource(R.drawable.left_s);
				right_move.setBackgroundResource(R.drawable.right_s);
			}

			@Override
			public void onScrollToLeftEnd() {
				// Hides the scrolling list at the left end; the touch listener on the scroll view
				// shows it again.
				stock_listview1.setVisibility(View.GONE);
				mFlingFlag = false;
				left_move.setBackgroundResource(R.drawable.left_n);
				right_move.setBackgroundResource(R.drawable.right_s);

			}

			@Override
			public void onScrollInMiddle() {
			}

		};

		private ProgressDialog pd;

		/**
		 * Shows the dialog only if it is not showing already; back can cancel it, but a touch
		 * outside cannot.
		 */
		private void showProgressDialog(){
			if(pd!=null){
				if(!pd.isShowing()){
					pd.setCancelable(true);
					//点击其他区域是否可以关闭dailog的标志位
					pd.setCanceledOnTouchOutside(false);
					pd.show();
				}
			}
		}

		private void hideProgressDialog(){
			if(pd!=null){
				if(pd.isShowing()){
					pd.dismiss();
				}
			}
		}

		/**
		 * initWidget must run first because every later step uses its views; list listeners are
		 * registered only once the first page arrives, through operateByListener.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.market_list);
			initWidget();
			initArrayList();
			initArrowId();
			//初始化PMDFlipper管理类
			initialFlipper();
			initTouchScroll();
		}

		private void initTouchScroll(){
		  // setOverScrollMode exists only from API level 9, hence the version check.
		  if(CommonUtils.getSdkVersion() > 9){
			  horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		  }
		}
		/**
		 * Without a network this does nothing; otherwise it clears the cache and requests rows 0
		 * to 29 with mCurrentLoadIndex reset to 0.
		 */
		private void loadFirstPageData(){
			if(CommonUtils.isNetworkAvailable(MarketActivityTest.this)){
				//重置数据
				resetDatas();
				//显示进度条
				showProgressDialog();
				//加载首页数据
				new StockLoadTask().execute(0,29);
			}
		}

		/**
		 * Falls back to a full first-page load while dragList is null or empty, as in the first
		 * onResume.
		 */
		private void loadMoreData(int startIndex,int endIndex){
			if(CommonUtils.isNetworkAvailable(MarketActivityTest.this)){
				//仅当缓存列表中拥有数据的时候才能进一步加载
				if(dragList!=null&&dragList.size()!=0){
					new StockLoadTask().execute(startIndex,endIndex);
				}else{
					loadFirstPageData();
				}
			}
		}

		private void initialFlipper(){
			//创建点播信息管理类并设置监听
			pmdMnager=new PmdListLoader(this);
			pmdMnager.setListener(pmdListener);
		}

		/**
		 * Requests 30 rows from the last first-visible row, then starts a refresh thread if none
		 * is marked running.
		 */
		@Override
		protected void onResume() {
			super.onResume();
			loadMoreData(fistvisibleitem,fistvisibleitem+29);

			mPaused = false;
			// onPause clears isRunFlag, so an older loop ends at its next check while a new thread
			// is started here.
			if (!isRunFlag){
				isRunFlag = true;
				nThread = new Thread(this);
				nThread.start();
			}
			if(pmdMnager!=null){
				pmdMnager.setRunning(true);
			}
			
			//为应用统计监控激活回调
			com.umeng.a.a_2.b(this);
		}


		@Override
		protected void onPause() {
			super.onPause();
			mPaused=true;
			isRunFlag=false;
			if(pmdMnager!=null){
				pmdMnager.setRunning(false);
			}
			hideProgressDialog();
			
			//为应用统计监控去激活回调
			com.umeng.a.a_2.a(this);
		}

		/**初始化控件方法**/
		private void initWidget() {
			left_move=(ImageView)findViewById(R.id.left_move);
			right_move=(ImageView)findViewById(R.id.right_move);
			stock_ranking_search=(ImageView)findViewById(R.id.stock_ranking_search);
			stock_listview=(ListView)findViewById(R.id.listview);
			stock_listview1=(ListView)findViewById(R.id.listview1);
			change_market=(Button) findViewById(R.id.change_market);
			nowv_title_layout=(RelativeLayout)findViewById(R.id.nowv_title_layout);
			Updown_title_layout=(RelativeLayout)findViewById(R.id.Updown_title_layout);
			UpdownRate_title_layout=(RelativeLayout)findViewById(R.id.UpdownRate_title_layout);
			TurnoverRate_title_layout=(RelativeLayout)findViewById(R.id.TurnoverRate_title_layout);
			liTotalVolumeTrade_title_layout=(RelativeLayout)findViewById(R.id.liTotalVolumeTrade_title_layout);
			liTotalValueTrade_title_layout=(RelativeLayout)findViewById(R.id.liTotalValueTrade_title_layout);
			qRatio_title_layout=(RelativeLayout)findViewById(R.id.qRatio_title_layout);
			raiseRate_title_layout=(RelativeLayout)findViewById(R.id.raiseRate_title_layout);
			amplitude_title_layout=(RelativeLayout)findViewById(R.id.amplitude_title_layout);
			preclose_title_layout=(RelativeLayout)findViewById(R.id.preclose_title_layout);



			nowv_upordown=(ImageView)findViewById(R.id.nowv_upordown);
			Updown_upordown=(ImageView)findViewById(R.id.Updown_upordown);
			UpdownRate_upordown=(ImageView)findViewById(R.id.UpdownRate_upordown);
			TurnoverRate_upordown=(ImageView)findViewById(R.id.TurnoverRate_upordown);
			liTotalVolumeTrade_upordown=(ImageView)findViewById(R.id.liTotalVolumeTrade_upordown);
			liTotalValueTrade_upordown=(ImageView)findViewById(R.id.liTotalValueTrade_upordown);
			qRatio_upordown=(ImageView)findViewById(R.id.qRatio_upordown);
			raiseRate_upordown=(ImageView)findViewById(R.id.raiseRate_upordown);
			amplitude_upordown=(ImageView)findViewById(R.id.amplitude_upordown);
			preclose_upordown=(ImageView)findViewById(R.id.preclose_upordown);

			horizontalScrollView=(ObservableHorizontalScrollView)findViewById(R.id.horizontal_scrollview1);
			viewflipper_pmd=(ViewFlipper)findViewById(R.id.viewflipper_pmd);
		}


		/**初始化ArrayList方法**/
		private void initArrayList() {
			// Also creates the progress dialog reused by every load; the cache block has 30 null
			// rows to match dragCount.
			pd=new ProgressDialog(this);
			pd.setMessage("加载中，请稍候...");

			mCacheList = new ArrayList<StockBean>();
			//填充列表对象的存放股票的对应序号的空值
			for(int i=0;i<30;i++){
				mCacheList.add(null);
			}
		}
		/**页面ListView监听方法**/
		private void operateByListener() {

			// Runs again after each reset; the setters replace the previous listeners, so no
			// duplicates build up.
			nowv_title_layout.setOnClickListener(onClickListener);
			Updown_title_layout.setOnClickListener(onClickListener);
			UpdownRate_title_layout.setOnClickListener(onClickListener);
			TurnoverRate_title_layout.setOnClickListener(onClickListener);
			liTotalVolumeTrade_title_layout.setOnClickListener(onClickListener);
			liTotalValueTrade_title_layout.setOnClickListener(onClickListener);
			qRatio_title_layout.setOnClickListener(onClickListener);
			raiseRate_title_layout.setOnClickListener(onClickListener);
			amplitude_title_layout.setOnClickListener(onClickListener);
			// Opens the market picker with request code 0; its result is read in onActivityResult.
			change_market.setOnClickListener(new Button.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.setClass(MarketActivityTest.this, PickDialogActivity.class);
					startActivityForResult(i, 0);
				}

			});
			stock_ranking_search.setOnClickListener(new ImageView.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.setClass(MarketActivityTest.this, LocalSearchActivity.class);
					startActivity(i);
				}

			});

			// The flipper click handler is attached only if the flipper already has children when
			// this runs.
			if(viewflipper_pmd.getChildCount()>0){
				//点播信息的点击监听
				viewflipper_pmd.setOnClickListener(new ViewFlipper.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						if(null!=pmdMnager&&null!=pmdMnager.pmdList&&pmdMnager.pmdList.size()>0){
							// The displayed child index is used directly as an index into pmdList.
							int currChild=viewflipper_pmd.getDisplayedChild();
							QLRYHAndroidApp appL=(QLRYHAndroidApp)getApplicationContext();
							appL.lastQuery=pmdMnager.pmdList.get(currChild).stockcode;
							appL.filterText=pmdMnager.pmdList.get(currChild).stockname;
							appL.tradeToken=pmdMnager.pmdList.get(currChild).innercode;
							// Integer.parseInt throws NumberFormatException if innercode is not a
							// decimal integer.
							appL.sortIndex=Integer.parseInt(pmdMnager.pmdList.get(currChild).innercode);

							Intent it =new Intent();
							it.setClass(MarketActivityTest.this, StockDetails.class);
							startActivity(it);
						}
					}});
			}



			// 滚动监听
			horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

				// Any touch shows the scrolling list; a move starts scroll tracking and clears
				// list ownership, so the next list touch takes it afresh.
				@Override
				public boolean onTouch(View v, MotionEvent even) {

					stock_listview1.setVisibility(View.VISIBLE);
					mFlingFlag = true;

					if(even.getAction() == MotionEvent.ACTION_MOVE){
						horizontalScrollView.startScrollTracking();
						scrollViewHasFocus = null;
					}
					return false;
				}
			});

			horizontalScrollView.setScrollStateListener(onscrollStateListener);
			// 滚动监听
			stock_listview.setOnScrollListener(dragList1Listener);
			// 滚动时同时变化
			stock_listview1.setOnScrollListener(dragList2Listener);
			// 触摸事件监听 使两个列表同时滚动
			stock_listview.setOnTouchListener(Touchlistener);
			// 触摸监听
			stock_listview1.setOnTouchListener(Touchlistener1);

			// 点击回调事件
			stock_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Ignores clicks on a list that is not the last released one and on rows not
				// loaded yet; otherwise it stores the stock in the application object and opens
				// TimeImageActivity.
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if (arg0 == listViewHasFocus && dragList.get(arg2) != null
							&& dragList.get(arg2).getInnercode() != null) {
						QLRYHAndroidApp appL = (QLRYHAndroidApp) getApplicationContext();
						appL.lastQuery = dragList.get(arg2).getStockcode();
						appL.filterText = dragList.get(arg2).getStockname();
						appL.tradeToken = dragList.get(arg2).getInnercode();
						appL.sortIndex = Integer.parseInt(dragList.get(arg2).getInnercode());
						Intent it = new Intent();
						it.setClass(MarketActivityTest.this, TimeImageActivity.class);
						startActivity(it);
					}
				}
			});
			// 点击事件监听
			stock_listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// Same checks as the fixed list, but it shows a popup menu; isSelf is true when
				// stockDb already holds the stock.
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if (arg0 == listViewHasFocus && dragList.get(arg2) != null
							&& dragList.get(arg2).getInnercode() != null) {
						QLRYHAndroidApp appL = (QLRYHAndroidApp) getApplicationContext();
						appL.lastQuery = dragList.get(arg2).getStockcode();
						appL.filterText = dragList.get(arg2).getStockname();
						appL.tradeToken = dragList.get(arg2).getInnercode();
						appL.sortIndex = Integer.parseInt(dragList.get(arg2).getInnercode());
						boolean isSelf = appL.stockDb.findStock(appL.sortIndex) != null;
						StockPopupMenu menu=new StockPopupMenu(MarketActivityTest.this, arg1, appL.lastQuery, isSelf,true);
						menu.showPopup();
					}
				}
			});

		}
		
		/**
		 * Called with the range clamped to dragList's last index; any load it starts covers 30
		 * rows from the first visible one.
		 */
		private void loadMissData(int from, int to) {
			// When both ends of the visible range are cached, this probes row to+1. If that index
			// is past the end of dragList, the get throws and the catch loads a page starting at
			// from, as is also done when either end is null.
			if(dragList!=null&&dragList.get(from)!=null&&dragList.get(to)!=null)
			{
				try{
					//仅用于检测下一项是否越界
					if(to!=totalCount-1&&dragList.get(to+1)!=null){

					}
				}catch(Exception s){
					s.printStackTrace();
					//越界时从from开始加载
					mCurrentLoadIndex=from;
					showProgressDialog();
					// Example: from 45 requests rows 45 to 75, and mCurrentLoadIndex 45 tells
					// mergeData where to put them.
					new StockLoadTask().execute(from,from+dragCount);
				}

			}else{
				//开始加载数据
				mCurrentLoadIndex=from;
				showProgressDialog();
				new StockLoadTask().execute(from,from+dragCount);
			}
		}

		// StockLoadTask AsyncTask方法
		private class StockLoadTask extends AsyncTask<Integer, Void, Void> {

			/**
			 * Both parameters are row indices, start then end. If another fetch is in flight, flag
			 * is false and this task returns without requesting anything.
			 */
			@Override
			protected Void doInBackground(Integer... maxleg) {
				if(flag){

					flag = false;
					// 生成股票列表
					dataManager.fetchRiseFall(blockId, maxleg[0], maxleg[1], listType, sortType,dataCallback);
				}
				return null;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Pauses the refresh loop while this task runs.
				isRunFlag=false;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Turns refreshing back on unless the activity has paused, and re-opens the flag
				// for the next fetch.
				super.onPostExecute(result);
				if(!mPaused){
					isRunFlag=true;
				}
				//设置标志位
				flag=true;
			}
		}

		/**
		 * Maps a header to its sortType code, then sortByType picks the direction and reloads.
		 */
		private View.OnClickListener onClickListener=new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()){
				case R.id.nowv_title_layout:
					sortType = 4;
					sortByType(nowv_upordown);
					break;

				case R.id.UpdownRate_title_layout:
					sortType = 15;
					sortByType(UpdownRate_upordown);
					break;

				case R.id.Updown_title_layout:
					sortType = 14;
					sortByType(Updown_upordown);
					break;

				case R.id.TurnoverRate_title_layout:
					sortType = 25;
					sortByType(TurnoverRate_upordown);
					break;

				case R.id.liTotalVolumeTrade_title_layout:
					sortType = 5;
					sortByType(liTotalVolumeTrade_upordown);
					break;

				case R.id.liTotalValueTrade_title_layout:
					sortType = 6;
					sortByType(liTotalValueTrade_upordown);
					break;

				case R.id.qRatio_title_layout:
					sortType = 21;
					sortByType(qRatio_upordown);
					break;

				case R.id.raiseRate_title_layout:
					sortType = 16;
					sortByType(raiseRate_upordown);
					break;

				case R.id.amplitude_title_layout:
					sortType = 17;
					sortByType(amplitude_upordown);
					break;

				default:
					break;
				}


			}
		};

		/**
		 * The ids 1 to 10 let sortByType reach every arrow with findViewById(i). Tag 0 means the
		 * next tap sorts ascending and tag 1 descending; UpdownRate starts at 0 because the
		 * default sort, code 15, is already descending.
		 */
		private void initArrowId(){
			nowv_upordown.setTag(1);
			nowv_upordown.setId(1);

			Updown_upordown.setTag(1);
			Updown_upordown.setId(2);

			UpdownRate_upordown.setTag(0);
			UpdownRate_upordown.setId(3);

			TurnoverRate_upordown.setTag(1);
			TurnoverRate_upordown.setId(4);

			liTotalVolumeTrade_upordown.setTag(1);
			liTotalVolumeTrade_upordown.setId(5);

			liTotalValueTrade_upordown.setTag(1);
			liTotalValueTrade_upordown.setId(6);

			qRatio_upordown.setTag(1);
			qRatio_upordown.setId(7);

			raiseRate_upordown.setTag(1);
			raiseRate_upordown.setId(8);

			amplitude_upordown.setTag(1);
			amplitude_upordown.setId(9);//振幅

			preclose_upordown.setTag(1);
			preclose_upordown.setId(10);
		}

		//排序的回调
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK is handled; the extras "block", "type" and "sort" replace blockId,
			// listType and sortType.
			switch(resultCode){
			case RESULT_OK:
				Bundle bundle = data.getExtras();
				blockId = bundle.getInt("block");
				listType = bundle.getInt("type");
				sortType = bundle.getInt("sort");
				// For codes 4, 14 and 15, the arrow tag is set equal to listType, so the toggle in
				// sortByType yields that same listType. Example: type 1 sets tag 1, and the toggle
				// gives listType 1 and tag 0.
				switch(sortType){
				case 4:
					if(1==listType){
						nowv_upordown.setTag(1);
					}else{
						nowv_upordown.setTag(0);
					}
					sortByType(nowv_upordown);
					break;
				case 14:
					if(1==listType){
						Updown_upordown.setTag(1);
					}else{
						Updown_upordown.setTag(0);
					}
					sortByType(Updown_upordown);

					break;
				case 15:
					if(1==listType){
						UpdownRate_upordown.setTag(1);
					}else{
						UpdownRate_upordown.setTag(0);
					}
					sortByType(UpdownRate_upordown);

					break;
				default:
					break;
				}

				// For other sort codes this is the only reload; for 4, 14 and 15, sortByType has
				// already requested one.
				loadFirstPageData();
				break;
			default:
				break;
			}
		}

		/**
		 * 切换排序箭头并按新的排序方式重新加载
		 * @param arrow 被点击列对应的箭头
		 */
		private void sortByType(ImageView arrow) {
			// Clears cached rows before the direction changes, so old-order rows are not shown
			// under the new order.
			resetDatas();
			// Tag 0 selects ascending (listType 0) and flips to 1, so the next tap on the same
			// column sorts descending.
			if (arrow.getTag().equals(0)) {
				arrow.setVisibility(View.VISIBLE);
				arrow.setTag(1);
				listType = 0;
				arrow.setBackgroundResource(R.drawable.arrow_grise);

				// Hides every other arrow and sets its tag to 0, so the first tap on a different
				// column sorts ascending.
				for(int i=1;i<11;i++){

					ImageView other = (ImageView) findViewById(i);
					if(other.getId()!=arrow.getId()){
						other.setTag(0);
						other.setVisibility(View.GONE);
					}
				}
			} else if (arrow.getTag().equals(1)) {
				// Tag 1 selects descending (listType 1) and flips to 0.
				arrow.setVisibility(View.VISIBLE);
				arrow.setTag(0);
				listType = 1;
				arrow.setBackgroundResource(R.drawable.arrow_rfall);
				for(int i=1;i<11;i++){

					ImageView other = (ImageView) findViewById(i);
					if(other.getId()!=arrow.getId()){
						other.setTag(0);
						other.setVisibility(View.GONE);	
					}
				}
			} 
			// 根据type刷新列表
			loadFirstPageData();
		}

		// 开市时定时刷新当前显示区域的行情数据
		@Override
		public void run() {
			// refreshInterval is in seconds and is read once per thread; a value of -1 makes the
			// loop skip loading and sleeping.
			int time=((QLRYHAndroidApp)getApplicationContext()).refreshInterval;
			// Ends as soon as refreshing is paused or the last merged row reports a status other
			// than "0".
			while(isRunFlag && openStatus.equals("0")){
				if(time!=-1){
					//调用加载方法
					new StockLoadTask().execute(mCurrentLoadIndex, lastVisibleItem);
					//time后执行下一次刷新
					long times=time*1000;
					// Waits time×1000 ms; an interrupt only prints the trace and the loop goes on.
					try {
						Thread.sleep(times);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
