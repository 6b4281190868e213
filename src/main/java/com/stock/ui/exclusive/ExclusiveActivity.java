/*
 * Runs a service-center screen with four swipeable pages: account holdings, a watchlist, followed
 * products, and a risk web page. A radio group and a page-change listener keep the selected tab
 * and the ViewPager in sync, and both write the volatile currentPage. A background thread (run)
 * reads currentPage to start periodic reloads. Each load is an AsyncTask that calls ServerApi or
 * StockApi with a ResultListener. The listener posts the result code and data as a Message to a
 * Handler, which rebuilds the list adapters on the main thread. A user type of "tradeuser" with a
 * nonzero user id decides whether the account and web pages are shown or replaced by the unbind
 * prompt.
 */
package com.stock.ui.exclusive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.api.StockApi;
import com.stock.data.AccountDetail;
import com.stock.data.ProductBean;
import com.stock.data.ServiceStockBean;
import com.stock.data.UserInfo;
import com.stock.db.StockDao;
import com.stock.ui.exclusive.adapter.AccountStockAdapter;
import com.stock.ui.exclusive.adapter.HotStockAdapter;
import com.stock.ui.exclusive.adapter.ProductGridAdapter;
import com.stock.ui.exclusive.adapter.StockListAdapter;
import com.stock.ui.stocklist.StockDetails;
import com.stock.ui.stocklist.TimeImageActivity;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.view.ElasticScrollView;
import com.stock.ui.view.MyListView;
import com.stock.ui.view.NoScrollListView;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务中心
 */
public class ExclusiveActivity extends QiLuBaseActivity implements OnClickListener,OnCheckedChangeListener,Runnable
{
	private PagesAdapter pagerAdapter;
	private NoScrollListView hotListView;
	private TextView floatProfitText;
	private TextView incomeRateText;
	private TextView marketValueText;
	private TextView availableFundsText;
	private TextView totalAssetsText;
	private RelativeLayout unbindLayout;
	private CustomerLoginView loginView;
	private CustomBindView  bindView;
	private TextView adTipText;
	private ImageView adImage;
	private AccountStockAdapter accountStockAdapter;
	private StockListAdapter zixuanAdapter;
	private HotStockAdapter hotStockAdapter;
	private ProductGridAdapter followAdapter;
	/**
	 * Application object shared by every method here; it holds userInfo, and the item click
	 * handlers copy the chosen stock's code, name and inner code into it before opening a detail
	 * screen.
	 */
	QLRYHAndroidApp appContext;
	private RelativeLayout zixuanListLayout;
	private Thread refreshThread;
	ServerApi stockService;
	ElasticScrollView pullRefreshScrollView;
	StockDao stockDao;
	/**
	 * Replaced on each successful watchlist load and stays null until the first one; the watchlist
	 * click handler reads it at list position minus one.
	 */
	List<ServiceStockBean> zixuanStocks;
	List<ServiceStockBean> hotStocks;
	List<ProductBean> followStocks;
	private ProgressDialog progressDialog;
	private RadioButton chicangRadio;
	private RadioButton zixuanRadio;
	private RadioButton followRadio;
	private View accountView;
	private LayoutInflater inflater;
	/**
	 * Session token passed to every ServerApi fetch and appended to the web page URL; it is
	 * re-read in onResume, initChicangView and refreshLoginState so requests use the latest value.
	 */
	private String token = "";
	/**
	 * Stays empty until userInfo reports a type; it is compared against "tradeuser" to gate the
	 * account load.
	 */
	private String userType = "";
	private ImageView editButton = null; //编辑按钮
	private ImageView searchButton = null; //搜索按钮
	private RadioButton fhtRadio = null;
	private ViewPager viewPager = null; //服务监控viewpager 
	private List<View> pageViews = new ArrayList<View>(); //服务页面列表
	private View webPageView = null;//风火台页面
	private RadioGroup serviceRadioGroup = null;
	private WebView webView = null; //风火台webview
	private TextView lastUpdateText = null;
	private LinearLayout stockViewLayout = null; //股票信息页面
	private ScrollView addZixuanLayout = null; //添加自选view
	private MyListView zixuanListView = null; //自选股
	private ListView followListView = null; //推荐服务页面
	private TextView positionText = null; //仓位text
	private ListView chicangListView = null; // 持仓listview
	private Button addZixuanButton = null; // 添加自选按钮
	/**
	 * Kept equal to whether userType is "tradeuser"; onResume sets or clears it on each return to
	 * the screen.
	 */
	private boolean tradeUserFlag = false; // 是否是交易用户
	/**
	 * Volatile because the refresh thread reads it to choose which page to reload; 0 holdings, 1
	 * watchlist, 2 followed, 3 web.
	 */
	private volatile int currentPage = 0;
	
	/**
	 * Loop condition of run(); startRefreshThread sets it, and onPause and onDestroy clear it so
	 * the loop ends after its current sleep.
	 */
	private volatile boolean refreshEnabled = false;
	/**
	 * Written by the watchlist and hot callbacks (their loadTag) and by showAccountInfo
	 * (openstatus); the refresh loop runs only while it is 0. It starts at 1, so no periodic
	 * refresh happens until some load reports 0.
	 */
	private volatile int loadStatus = 1;
	/**
	 * Set in onPause and cleared in onResume; startRefreshThread checks it so a paused screen does
	 * not turn refreshing back on.
	 */
	private boolean paused = false;
	
	
	/**
	 * Passed to StockApi.loadAccountDetail; any message it receives, whatever its code, constructs
	 * an AccountErrorHandler for this activity.
	 */
	private Handler accountHandler = new Handler()
	{
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new AccountErrorHandler(ExclusiveActivity.this);
		};
	};
	
	/**
	 * Handed to HotStockAdapter; any message it receives shows the loading dialog and reloads the
	 * watchlist.
	 */
	Handler hotRefreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showLoading();
			new ZixuanLoadTask().execute();
		}
	}; 
	
	/**
	 * May be invoked off the main thread, so it only stores loadTag and forwards state and data as
	 * a Message. loadStatus is written before sendMessage, so zixuanHandler sees the new value
	 * when it checks it.
	 */
	private ResultListener zixuanCallback = new ResultListener() {
		
		@Override
		public void resultListener(byte state, Object data,int loadTag) {
				Message message = new Message();
				loadStatus = loadTag;
				message.what = state;
				message.obj = data;
				zixuanHandler.sendMessage(message);
		}
	};
	
	/**
	 * Uses the two-argument callback form and does not touch loadStatus, so followed-product loads
	 * never start or stop the refresh loop.
	 */
	private ResultListener followCallback = new ResultListener() {
		
		@Override
		public void resultListener(byte state, Object data) {
				Message message = new Message();
				message.what = state;
				message.obj = data;
				followHandler.sendMessage(message);
		}
	};
	
	/**
	 * Same forwarding as zixuanCallback, but results go to hotHandler.
	 */
	private ResultListener hotCallback = new ResultListener() {
		
		@Override
		public void resultListener(byte state, Object data,int loadTag) {
				loadStatus = loadTag;
				Message message = new Message();
				message.what = state;
				message.obj = data;
				hotHandler.sendMessage(message);
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.exclusive_new);
        AppManager.getInstance().addActivity(this);
        findViews();
        initServices();
        initLoginViews();
        initPager();
        loadAccount();
        setListeners();
        updatePageState(0);
    }
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		paused = false;
		// Re-reads the token and user type on every return, so a login or logout done on another
		// screen takes effect here.
		token = appContext.userInfo.getTokenValue();
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getUsertype() != null)
			userType = appContext.userInfo.getUsertype();
		if(!tradeUserFlag && userType.equals("tradeuser")){
			tradeUserFlag = true;
		}
		if(tradeUserFlag && !userType.equals("tradeuser"))
		{
			tradeUserFlag = false;
		}
		refreshLoginState();
		// The followed page always reloads on return, and the existing adapter is reattached
		// meanwhile. The watchlist reloads too, showing the dialog only when no stocks are held
		// yet. Any other page just re-selects currentPage.
		if(viewPager.getCurrentItem() == 2){
			new FollowLoadTask().execute();
			if(followAdapter != null){
				followListView.setAdapter(followAdapter);
				followAdapter.notifyDataSetChanged();
			}
		}
		else if(viewPager.getCurrentItem() == 1)
		{	
			if(zixuanStocks == null || zixuanStocks.size() == 0){
				showLoading();
			}
			new ZixuanLoadTask().execute();
		}else{
			viewPager.setCurrentItem(currentPage);
		}
		startRefreshThread();
		com.umeng.a.a_2.b(this);
	}
	
	/**
	 * With refreshEnabled false, it turns the flag on unless paused and starts a new thread if
	 * none is alive. With the flag already true, only the second check applies; it restarts a
	 * thread whose loop ended, for example after loadStatus left 0. While paused a thread may
	 * still start, but run() exits at once because the flag stays false.
	 */
	private void startRefreshThread(){
		 if(!refreshEnabled)
		    {
		    	if(!paused)
		    		refreshEnabled = true;
				if(refreshThread != null && refreshThread.isAlive()){
					return;
				}
		    	refreshThread = new Thread(this);
				refreshThread.start();	
		
		    }
		    if(!refreshThread.isAlive()){
		    	refreshThread = new Thread(this);
				refreshThread.start();	
		    }    
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("=======onPause");
		// Dismissing here keeps the dialog from staying attached to a screen that is no longer in
		// front.
		hideLoading();
		paused = true;
		refreshEnabled = false;
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Dropping the dialog makes showLoading and hideLoading no-ops for any callback that
		// arrives after destruction.
		progressDialog = null;
		refreshEnabled = false;
	}

	private void initLoginViews() 
	{
		unbindLayout = (RelativeLayout) findViewById(R.id.unbind_or_unloginLayout);
		loginView = (CustomerLoginView) findViewById(R.id.loginview);
		bindView = (CustomBindView) findViewById(R.id.bindview);
		adTipText = (TextView) findViewById(R.id.adTip);
		adImage = (ImageView) findViewById(R.id.adIamge);
		// A user id of 0 or a "frontuser" type shows the prompt that covers the account and web
		// pages.
		if(appContext.userInfo.getUserId() == 0 || appContext.userInfo.getUsertype().equals("frontuser"))
		{
			unbindLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A trade user with a nonzero id sees the account and web pages and no prompt. Everyone else
	 * sees the prompt, with page-specific text and image only for index 0 (hides the account view)
	 * and index 3 (hides the web view). Other indexes only make the prompt visible and leave its
	 * text and image as they were.
	 */
	private void updatePageState(int index)
	{
		if(appContext.userInfo.getUserId() != 0 && appContext.userInfo.getUsertype().equals("tradeuser"))
		{
			unbindLayout.setVisibility(View.GONE);
			accountView.setVisibility(View.VISIBLE);
			webPageView.setVisibility(View.VISIBLE);
		}else
		{
			unbindLayout.setVisibility(View.VISIBLE);
			switch(index)
			{
			    case 0:
				    accountView.setVisibility(View.GONE);
				    adTipText.setText("三大秘器帮您稳持仓");
				    adTipText.setVisibility(View.VISIBLE);
				    adImage.setImageResource(R.drawable.unbind_chicang);
				    break;
			    case 3:
			    	webPageView.setVisibility(View.GONE);
					adTipText.setText("实时把控账户安全");
					adTipText.setVisibility(View.VISIBLE);
					adImage.setImageResource(R.drawable.unbind_fenghuotai);
					break;
		        default:
		        	break;
			}
		}
		
	}

	private void findViews()
	{
		// Only the views outside the pages are found here; page views are looked up inside their
		// inflated layouts in createPages.
		editButton = (ImageView) findViewById(R.id.edit);
		searchButton = (ImageView) findViewById(R.id.serivce_search);
		viewPager = (ViewPager) findViewById(R.id.viewPager_service);
		chicangRadio = ((RadioButton)findViewById(R.id.radio_service_chicang));
		zixuanRadio = ((RadioButton)findViewById(R.id.radio_service_zixuan));
		followRadio = ((RadioButton)findViewById(R.id.radio_service_follow));
		fhtRadio = ((RadioButton) findViewById(R.id.radio_service_fht));
		serviceRadioGroup = (RadioGroup) findViewById(R.id.service_radioGroup);
	}
	
	
	/**
	 * 初始化业务逻辑
	 */
	private void initServices()
	{
		// Every later step reads appContext, so it must be assigned before the other initializers
		// run.
		appContext = (QLRYHAndroidApp) getApplicationContext();
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getTokenValue() != null)
			token = appContext.userInfo.getTokenValue();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		stockService = ServerApi.getInstance();
		stockDao = new StockDao(this);
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getUsertype() != null)
			userType = appContext.userInfo.getUsertype();
		if(userType.equals("tradeuser"))
		{
			tradeUserFlag = true;
		}
		viewPager.setCurrentItem(0);
	}

	private void initPager() 
	{
		// Replaces the field's initial list; createPages fills it, and the order of adds fixes the
		// page indexes used by the listeners and the refresh thread.
		pageViews = new ArrayList<View>();
		inflater = getLayoutInflater();
		createPages();
		pagerAdapter = new PagesAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new PageChangeListener());	
	}
	
	public class PageChangeListener implements OnPageChangeListener
	{
		@Override
		public void onPageScrollStateChanged(int arg0) {}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
	    
		/**
		 * Calling setChecked on a radio that is not yet checked fires onCheckedChanged, so a swipe
		 * also runs the tab logic, such as the watchlist reload. The selected tab text turns the
		 * gold color and the others white.
		 */
		@Override
		public void onPageSelected(int arg0) 
		{
			bindView.updateBindTips(arg0);
			switch(arg0)
			{
			case 3:// 风火台
				currentPage = 3;
				fhtRadio.setChecked(true);
				chicangRadio.setTextColor(getResources().getColor(R.color.white));
				zixuanRadio.setTextColor(getResources().getColor(R.color.white));
				followRadio.setTextColor(getResources().getColor(R.color.white));
				fhtRadio.setTextColor(getResources().getColor(R.color.jinsezi));
				// The web page is reloaded on each visit only for trade users; others never have
				// the web view shown.
				if(webView != null && appContext.userInfo.getUsertype().equals("tradeuser")){
					webView.reload();
				}
				break;
			case 0: // 持仓
				currentPage = 0;
				chicangRadio.setChecked(true);
				chicangRadio.setTextColor(getResources().getColor(R.color.jinsezi));
				zixuanRadio.setTextColor(getResources().getColor(R.color.white));
				followRadio.setTextColor(getResources().getColor(R.color.white));
				fhtRadio.setTextColor(getResources().getColor(R.color.white));
				break;
			case 1: // 自选股
				currentPage = 1;
				zixuanRadio.setChecked(true);
				chicangRadio.setTextColor(getResources().getColor(R.color.white));
				zixuanRadio.setTextColor(getResources().getColor(R.color.jinsezi));
				followRadio.setTextColor(getResources().getColor(R.color.white));
				fhtRadio.setTextColor(getResources().getColor(R.color.white));
				break;
			case 2: // 推荐服务
				currentPage = 2;
				followRadio.setChecked(true);
				chicangRadio.setTextColor(getResources().getColor(R.color.white));
				zixuanRadio.setTextColor(getResources().getColor(R.color.white));
				followRadio.setTextColor(getResources().getColor(R.color.jinsezi));
				fhtRadio.setTextColor(getResources().getColor(R.color.white));
		    break;
			}
			
		}
		
	}
	
	/**
	 * Serves a fixed list of views that were inflated in advance. instantiateItem adds the stored
	 * view and returns the view itself as the page key, which is why isViewFromObject compares by
	 * identity. destroyItem removes the view from the pager but keeps it in the list, so it can be
	 * added again later with its contents intact.
	 */
	public class PagesAdapter extends PagerAdapter
	{
		public List<View> pages;
		public PagesAdapter(List<View> pages)
		{
			this.pages = pages;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager)container).removeView(pages.get(position));
		}

		@Override
		public void finishUpdate(View container) 
		{	
		}

		@Override
		public int getCount() 
		{
			return pages.size();
		}

		@Override
		public Object instantiateItem(View container, int position) 
		{
			((ViewPager)container).addView(pages.get(position),0);
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) 
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
		}

		@Override
		public Parcelable saveState() 
		{
			// Returning null means no pager state is saved across recreation; the list is rebuilt
			// in onCreate.
			return null;
		}

		@Override
		public void startUpdate(View container)  
		{
		}
		
	}

    /**
     * For a trade user with a nonzero id, this shows the account and web pages, reloads the
     * account and reloads the risk page with the current token. Otherwise both pages are hidden.
     * The prompt is then hidden on pages 1 and 3 and shown with updatePageState on the rest.
     */
    public void refreshLoginState()
    {
    	loginView.refreshVisibility();
    	bindView.refreshVisibility();
    	if(appContext.userInfo.getUserId() != 0 && appContext.userInfo.getUsertype().equals("tradeuser")){
    		unbindLayout.setVisibility(View.GONE);
    		accountView.setVisibility(View.VISIBLE);
    		webPageView.setVisibility(View.VISIBLE);
    		token = appContext.userInfo.getTokenValue();
    		pullRefreshScrollView.setVisibility(View.VISIBLE);
    		loadAccount();
    		String healthCheckUrl = "http://hd.broker.example/health/ios/ios_healthcheck.aspx?ryhclienttoken="+token;
    		String riskWarnUrl = "http://product.broker.example/riskwarn/login.do?method=validateToken&viewtype=riskwarn&from=mobile&token="+token;
    		// Appending the freshly read token here keeps the web page tied to the current
    		// session.
    		webView.loadUrl(riskWarnUrl);
    	}else{
    		accountView.setVisibility(View.GONE);
    		webPageView.setVisibility(View.GONE);
    		int currentItem = viewPager.getCurrentItem();
    		if(currentItem == 1 || currentItem == 3)
    		{
    			unbindLayout.setVisibility(View.GONE);
    		}else{
    			unbindLayout.setVisibility(View.VISIBLE);
    			updatePageState(viewPager.getCurrentItem());
    		}
    	 }
    }
	
	private void createPages()
	{
		// Inflated first because initChicangView and the visibility checks need it. The page order
		// below (account, watchlist, followed, web) gives indexes 0 to 3.
		accountView = inflater.inflate(R.layout.service_view_account,null);
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getUsertype() != null)
			userType = appContext.userInfo.getUsertype();
		
		
		//创建风火台页面
		webPageView = inflater.inflate(R.layout.service_view_webview, null);
		// The web page loads right away with the token read in initServices, before any tab is
		// selected.
		initWebView(webPageView);
		if(userType.equals("frontuser")){
			unbindLayout.setVisibility(View.VISIBLE);
		}
		
		//创建持仓页面
		initChicangView(accountView);
		
		View zixuanView = inflater.inflate(R.layout.view_zixuan, null);
		initZixuanView(zixuanView);
		
		View followView = inflater.inflate(R.layout.view_service_list2, null);
		initFollowView(followView);
		
		//添加到页面列表
		pageViews.add(accountView);
		pageViews.add(zixuanView);
		pageViews.add(followView);
		pageViews.add(webPageView);
		
	}

	private void initZixuanView(View zixuanView) {
		addZixuanButton = (Button) zixuanView.findViewById(R.id.add_zixuan);
		zixuanListView = (MyListView) zixuanView.findViewById(R.id.zixuan_listview);
		zixuanListLayout = (RelativeLayout) zixuanView.findViewById(R.id.zixuan_listLayout);
		addZixuanLayout = (ScrollView) zixuanView.findViewById(R.id.addZixuanLayout);
		hotListView = ((NoScrollListView) zixuanView.findViewById(R.id.hot_listview));

		// A pull shows the dialog and reloads. The pull indicator is closed by
		// ZixuanLoadTask.onPostExecute, and zixuanHandler dismisses the dialog.
		zixuanListView.setOnRefreshListener(new MyListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				showLoading();
				
				new ZixuanLoadTask().execute();
			}
		});
	}

	private void initFollowView(View followView) {
		followListView = (ListView) followView.findViewById(R.id.follow_listview);
	}

	private void initChicangView(View view) 
	{
		pullRefreshScrollView = (ElasticScrollView) view.findViewById(R.id.pullRefreshScrollview);
		// Re-reads the token after initWebView has already used it.
		token = appContext.userInfo.getTokenValue();
		initAccountViews();
		// A pull on the holdings page reloads the account; AccountLoadTask calls stopPullRefresh
		// when it finishes.
		pullRefreshScrollView.setRefreshListener(new com.stock.ui.view.ElasticScrollView.RefreshListener() {
			
			@Override
			public void onRefresh() {
				loadAccount();
			}
		});
	}

	private void initAccountViews() {
		// All holdings views live in this header, which is placed inside the elastic scroll view.
		// showAccountInfo writes to them, so this must run before any account load completes.
		View headView = inflater.inflate(R.layout.view_item_account, null);
		floatProfitText = (TextView) headView.findViewById(R.id.fudongyingkui);
		incomeRateText = (TextView) headView.findViewById(R.id.shouyigu);
		marketValueText = (TextView) headView.findViewById(R.id.gupiaoshizhi);
		availableFundsText = (TextView) headView.findViewById(R.id.keyongzijin);
		totalAssetsText = (TextView) headView.findViewById(R.id.zongzichan);
		positionText = (TextView) headView.findViewById(R.id.cangwei);
		chicangListView = (ListView) headView.findViewById(R.id.chicang_listview);
		lastUpdateText = (TextView) headView.findViewById(R.id.lastUpdateTime);
		stockViewLayout = (LinearLayout) headView.findViewById(R.id.service_stock_view);
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getUsertype() != null)
			userType = appContext.userInfo.getUsertype();
		pullRefreshScrollView.setHeaderView(headView);
	}
	
	protected void stopPullRefresh() {
		pullRefreshScrollView.stopRefresh();
	}

	/**
	 * Only a trade user's account is fetched; for any other type nothing runs, so no result or
	 * dialog change follows.
	 */
	private void loadAccount() 
	{
		if(appContext != null && appContext.userInfo != null && appContext.userInfo.getUsertype() != null)
			userType = appContext.userInfo.getUsertype();
		if(userType.equals("tradeuser")){
			AccountLoadTask accountLoadTask = new AccountLoadTask();
			accountLoadTask.execute();
		}
	}

	/**
	 * The background step asks StockApi to fill appContext.userInfo, with errors reported through
	 * accountHandler. Back on the main thread it renders whatever account detail userInfo then
	 * holds and ends the pull refresh.
	 */
	class AccountLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return loadAccountInBackground(params);
		}
		
		protected Void loadAccountInBackground(Void... params) {
			StockApi.loadAccountDetail(appContext.userInfo, accountHandler);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onAccountLoaded(result);
		}

		protected void onAccountLoaded(Void result) {
			super.onPostExecute(result);
			hideLoading();
			showAccountInfo(appContext.userInfo);
			stopPullRefresh();
		}
	}
	
	/**
	 * The background step only issues the request; the list itself is applied by zixuanHandler
	 * when zixuanCallback fires. onPostExecute ends the list's pull-to-refresh indicator once the
	 * call returns.
	 */
	class ZixuanLoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return fetchZixuanStocks(params);
		}
		
		protected Void fetchZixuanStocks(Void... params) {
			stockService.fetchZxgList(token,zixuanCallback);
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onZixuanLoaded(result);
		}

		protected void onZixuanLoaded(Void result) {
			super.onPostExecute(result);
			zixuanListView.onRefreshComplete();
		}
	}
	
	/**
	 * Unlike the other tasks, it shows the loading dialog before starting; followHandler dismisses
	 * it whatever the result code.
	 */
	class FollowLoadTask extends AsyncTask<Void, Void, Void>
	{
		
		protected Void fetchFollowStocks(Void... params) {
			stockService.fetchFollowMe(token,followCallback);
			return null;
		}
		protected void onFollowLoaded(Void result) {
			super.onPostExecute(result);
			
		}
		@Override
		protected void onPostExecute(Void result)
		{
			onFollowLoaded(result);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return fetchFollowStocks(params);
		}	
	}
	
	/**
	 * Started by zixuanHandler when the watchlist has no stocks, to fill the hot list under the
	 * add prompt; its result goes to hotHandler.
	 */
	class HotLoadTask extends AsyncTask<Void, Void, Void>
	{
		
		protected Void fetchHotStocks(Void... params) {
			stockService.fetchRmgList(token,hotCallback);
			return null;
		}
		protected void onHotLoaded(Void result) {
			super.onPostExecute(result);
		}
		@Override
		protected void onPostExecute(Void result)
		{
			onHotLoaded(result);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			return fetchHotStocks(params);
		}	
	}

	
	/**
	 * Copies openstatus into loadStatus first, so the startRefreshThread call at the end keeps
	 * periodic refresh going only when that status is 0. Money fields use two decimals; for
	 * example 1234.5 shows as "1234.50".
	 */
	private void showAccountInfo(UserInfo userInfo) {

		if(userInfo != null && userInfo.getAccountDetail() != null)
		{
			AccountDetail accountDetail = userInfo.getAccountDetail();
			loadStatus = accountDetail.openstatus;
			floatProfitText.setText(String.format("%.2f", accountDetail.getTotalEarning()));
			positionText.setText(accountDetail.getCangwei());
			marketValueText.setText(String.format("%.2f", accountDetail.getTotalMktVal()));
			incomeRateText.setText(accountDetail.getEarningRate());
			availableFundsText.setText(String.format("%.2f", accountDetail.getUnusedCost()));
			totalAssetsText.setText(String.format("%.2f", accountDetail.getTotalCap()));
			if(accountDetail.getLastUpdateTime() != null && !"".equals(accountDetail.getLastUpdateTime())){
				lastUpdateText.setText("最后更新时间:" + accountDetail.getLastUpdateTime());
				lastUpdateText.setVisibility(View.GONE);
			}else{
				lastUpdateText.setVisibility(View.GONE);
			}
			String floatProfitStr = accountDetail.getTotalEarning()+"";
			String incomeGuStr = accountDetail.getEarningRate();
			// A positive earning is red, and a string starting with "-" is light green; an earning
			// of exactly 0 keeps its previous color.
			if(accountDetail.getTotalEarning() > 0){
				floatProfitText.setTextColor(getResources().getColor(R.color.red));
			}else if(floatProfitStr.startsWith("-")){
				floatProfitText.setTextColor(getResources().getColor(R.color.lightgreen));
			}
			// The earning rate is colored by the sign character of its string, so a value with no
			// leading sign keeps its previous color.
			if(incomeGuStr.startsWith("+")){
				incomeRateText.setTextColor(getResources().getColor(R.color.red));
			}else if(incomeGuStr.startsWith("-")){
				incomeRateText.setTextColor(getResources().getColor(R.color.lightgreen));
			}
		}
		
		if(userInfo != null && userInfo.vaccountStockList != null)
		{
			// A new adapter is built on each load, so the holdings list always reflects the latest
			// vaccountStockList.
			accountStockAdapter = new AccountStockAdapter(this, userInfo.vaccountStockList);
			chicangListView.setAdapter(accountStockAdapter);
		}
		
		startRefreshThread();
	}

	/**
	 * 初始化webview
	 */
	private void initWebView(View view)
	{
		webView = (WebView) view.findViewById(R.id.service_webview);
		String url = "http://product.broker.example/riskwarn/login.do?method=validateToken&viewtype=riskwarn&from=mobile&token="+token;
		loadWebPage(webView,url);
	}

	/**
	 * Wide viewport with overview mode fits the page to the screen width, and built-in zoom
	 * controls let users enlarge it.
	 */
	private void loadWebPage(WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){ 
		         @Override
		         public boolean shouldOverrideUrlLoading(WebView view, String url) 
		         { 
		           view.loadUrl(url); 
		           return true; 
		         } 
		}); 

		WebSettings settings = webView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true); 
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// This client is the one in effect for the load below; it dismisses the dialog when a page
		// finishes and overlays an error view on failure.
		webView.setWebViewClient(new ErrorWebViewClient());
		webView.loadUrl(url);
	}
	
	private void setListeners() 
	{
		serviceRadioGroup.setOnCheckedChangeListener(this);
		editButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		addZixuanButton.setOnClickListener(this);
		
		// Copies the tapped holding into shared app fields and opens the time chart. A non-numeric
		// inner code makes Integer.parseInt throw before the screen opens.
		chicangListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				appContext.lastQuery =  appContext.userInfo.vaccountStockList.get(index).getStkcode();
				appContext.filterText = appContext.userInfo.vaccountStockList.get(index).getStockName();
				appContext.tradeToken = appContext.userInfo.vaccountStockList.get(index).getInnercode();
				appContext.sortIndex = Integer.parseInt(appContext.userInfo.vaccountStockList.get(index).getInnercode());
				Intent intent = new Intent();
				intent.setClass(ExclusiveActivity.this, TimeImageActivity.class);
				startActivity(intent);
			}
		});
		// Positions in this list are shifted by one from zixuanStocks, so position 1 maps to the
		// first stock. A block of "0" opens StockDetails; any other value opens TimeImageActivity.
		zixuanListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				appContext.lastQuery =  zixuanStocks.get(index - 1).StockCode;
				appContext.filterText = zixuanStocks.get(index - 1).StockName;
				appContext.tradeToken = zixuanStocks.get(index - 1).InnerCode;
				appContext.sortIndex = Integer.parseInt(zixuanStocks.get(index - 1).InnerCode);
				boolean isStockDetail = zixuanStocks.get(index - 1).block.equals("0");
				Intent intent = new Intent();
				if(isStockDetail){
					intent.setClass(ExclusiveActivity.this, StockDetails.class);	
				}else {
					intent.setClass(ExclusiveActivity.this, TimeImageActivity.class);
				}
				startActivity(intent);
			}
		});
		// Positions map directly to hotStocks with no offset; the same block rule as the watchlist
		// picks the target screen.
		hotListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long id) {
				appContext.lastQuery =  hotStocks.get(index).StockCode;
				appContext.filterText = hotStocks.get(index).StockName;
				appContext.tradeToken = hotStocks.get(index).InnerCode;
				appContext.sortIndex = Integer.parseInt(hotStocks.get(index).InnerCode);
				boolean isStockDetail = (hotStocks.get(index).block.equals("0"));
				Intent intent = new Intent();
				if(isStockDetail){
					intent.setClass(ExclusiveActivity.this, StockDetails.class);	
				}else {
					intent.setClass(ExclusiveActivity.this, TimeImageActivity.class);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.service_back:
			switchToChicang();
			break;
		case R.id.edit:
			openEditZixuan();
			break;
		case R.id.serivce_search:
			openSearch();
			break;
		// The add button and the search icon both open the same local search screen.
		case R.id.add_zixuan:
			openSearch();
			break;
		}
	}

	private void openSearch() {
		Intent intent = new Intent();
		intent.setClass(this, LocalSearchActivity.class);
		startActivity(intent);
	}

	private void openEditZixuan() {
		Intent intent = new Intent();
		intent.setClass(this, EditZixuanListActivity.class);
		startActivity(intent);
	}

	/**
	 * Each tab selects its page and sets currentPage. Holdings reloads the account only for trade
	 * users; for others it also hides the stock layout. The watchlist reloads on every selection.
	 * The followed tab reuses a non-empty cached list and loads only when the cache is null or
	 * empty.
	 */
	@Override
	public void onCheckedChanged(RadioGroup arg0, int id) 
	{
		switch(id)
		{
		case R.id.radio_service_fht:
			viewPager.setCurrentItem(3);
			updatePageState(3);
			editButton.setVisibility(View.GONE);
			currentPage = 3;
			resetFhtState();
			break;
		case R.id.radio_service_chicang:
			viewPager.setCurrentItem(0);
			currentPage = 0;
			updatePageState(0);
			resetZixuanState();
			resetChicangState();
			editButton.setVisibility(View.GONE);
			if(!appContext.userInfo.getUsertype().equals("tradeuser"))
			{
				showOnlyView(stockViewLayout);
				stockViewLayout.setVisibility(View.GONE);
			}else{
				showOnlyView(stockViewLayout);
				pullRefreshScrollView.setVisibility(View.VISIBLE);
				loadAccount();
			}
			break;
		case R.id.radio_service_zixuan:
			viewPager.setCurrentItem(1);
			unbindLayout.setVisibility(View.GONE);
			currentPage = 1;
			resetFhtState();
			showOnlyView(zixuanListLayout);
			editButton.setVisibility(View.VISIBLE);
			if(zixuanStocks == null || zixuanStocks.size() == 0){
				showLoading();
			}
			new ZixuanLoadTask().execute();
			break;
		case R.id.radio_service_follow:
			currentPage = 2;
			unbindLayout.setVisibility(View.GONE);
			viewPager.setCurrentItem(2);
			editButton.setVisibility(View.GONE);
			showOnlyView(followListView);
			if(followStocks != null && followStocks.size() != 0 ){
				if(followAdapter != null){
					followListView.setAdapter(followAdapter);
					followAdapter.notifyDataSetChanged();
				}
			}else{
				new FollowLoadTask().execute();
			}
			break;
		}
	}

	private void resetChicangState() {
		
	}

	private void resetFhtState() {
		
	}

	private void switchToChicang() {
		viewPager.setCurrentItem(0);
		currentPage = 0;
	}

	/**
	 * Hides all five page-level containers and then shows only the requested one. The followed
	 * list is also forced visible when the user has a non-empty tourist id.
	 */
	private void showOnlyView(View v) {
		stockViewLayout.setVisibility(View.GONE);
		zixuanListLayout.setVisibility(View.GONE);
		followListView.setVisibility(View.GONE);
		addZixuanLayout.setVisibility(View.GONE);
		pullRefreshScrollView.setVisibility(View.GONE);
		v.setVisibility(View.VISIBLE);
		if(v.getId() == R.id.follow_listview && !appContext.userInfo.getTouristId().equals("")){
			followListView.setVisibility(View.VISIBLE);
		}
	}

	private void resetZixuanState() {
		
	}

	/**
	 * Result codes are 0 for success, 1 for request failure, 10 for no data, 112 for timeout and
	 * 111 for an account error; the dialog is dismissed for every code. On success, a loadStatus
	 * of 0 restarts the refresh thread.
	 */
	Handler zixuanHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
				if(loadStatus == 0){
					startRefreshThread();
				}
                Object obj = msg.obj;
                zixuanStocks = (List<ServiceStockBean>) obj;
                zixuanAdapter = new StockListAdapter(ExclusiveActivity.this,zixuanStocks);
                zixuanListView.setAdapter(zixuanAdapter);
                // Evaluated as null, or as empty while the watchlist tab is checked; either case
                // shows the add prompt and fetches hot stocks to suggest.
                if(zixuanStocks == null || zixuanStocks.size() == 0 && zixuanRadio.isChecked()){
                	addZixuanLayout.setVisibility(View.VISIBLE);
                	new HotLoadTask().execute();
                }
                // An empty list is still saved, which clears the stored stocks. The prompt is
                // hidden only when at least one stock came back.
                if(zixuanStocks != null){
                	if(zixuanStocks.size() >= 0){
                		saveStocksToDb(zixuanStocks);
                		if(zixuanStocks.size() > 0){
                			addZixuanLayout.setVisibility(View.GONE);
                		}
                	}
                }
				break;
			case 1:
				CommonUtils.showToast(ExclusiveActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ExclusiveActivity.this, "暂无数据");
				break;
			case 112:
				CommonUtils.showToast(ExclusiveActivity.this, "自选股获取失败，连接超时，稍后请重试");
				break;
			case 111:
				new AccountErrorHandler(ExclusiveActivity.this);
				break;
			}
		};
	};
	
	/**
	 * Uses the same result codes as zixuanHandler; on success it rebuilds the followed-products
	 * adapter from the new list.
	 */
	Handler followHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
                Object obj = msg.obj;
                followStocks = (List<ProductBean>) obj;
                followAdapter = new ProductGridAdapter(ExclusiveActivity.this, followStocks);
                followListView.setAdapter(followAdapter);
				break;
			case 1:
				CommonUtils.showToast(ExclusiveActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ExclusiveActivity.this, "暂无数据");
				break;
			case 111:
				new AccountErrorHandler(ExclusiveActivity.this);
				break;
			case 112:
				CommonUtils.showToast(ExclusiveActivity.this, "获取失败，连接超时，稍后请重试");
				break;
			}
		};
	};
	
	Handler hotHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) {
			case 0:
                Object obj = msg.obj;
                hotStocks = (List<ServiceStockBean>) obj;
                // The adapter gets hotRefreshHandler, through which the hot list can trigger a
                // watchlist reload.
                hotStockAdapter = new HotStockAdapter(ExclusiveActivity.this, hotStocks, hotRefreshHandler);
                hotListView.setAdapter(hotStockAdapter);
				break;
			case 1:
				CommonUtils.showToast(ExclusiveActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ExclusiveActivity.this, "暂无数据");
				break;
			case 111:
				new AccountErrorHandler(ExclusiveActivity.this);
				break;
			case 112:
				CommonUtils.showToast(ExclusiveActivity.this, "获取失败，连接超时，稍后请重试");
				break;
			}
		};
	};

	/**
	 * Replaces the table with the current watchlist, storing only each stock's inner code as an
	 * int. A non-numeric code throws partway through and leaves only the earlier stocks saved.
	 */
	private void saveStocksToDb(List<ServiceStockBean> zixuanStocks) {
		stockDao.clearStocks();
		for(int i=0;i<zixuanStocks.size();i++){
			com.stock.data.MyStock stock = new com.stock.data.MyStock();
			stock.setInnerCode(Integer.parseInt(zixuanStocks.get(i).InnerCode));
			stockDao.addStock(stock);
		}
	}

	private void showLoading() {
		// Shows the dialog only if it exists, is not already showing and the activity is not
		// finishing; it cannot be dismissed by touching outside it.
		if(progressDialog != null && !progressDialog.isShowing() && !this.isFinishing() && this != null){
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	private void hideLoading() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
	class ErrorWebViewClient extends WebViewClient{
		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoading();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		/**
		 * Covers the web view with a full-size error layout. Its reload button clears the view,
		 * reloads, removes the overlay and shows the dialog, which onPageFinished dismisses.
		 */
		@Override
		public void onReceivedError(final WebView webView, int errorCode,
				String description, String failingUrl) {
			final View errorView = inflater.inflate(R.layout.error_layout_black, null);
			errorView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			webView.removeAllViews();
			webView.addView(errorView);
			Button reload = (Button) errorView.findViewById(R.id.reload);
			reload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					webView.clearView();
					webView.reload();
					webView.removeView(errorView);
					showLoading();
				}
			});
		}
		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
	}

	/**
	 * Reads the interval in seconds from the app; -1 disables the loop entirely. Each pass starts
	 * a watchlist or account load for the current page, then sleeps the interval; for example 5
	 * gives 5000 ms. The flags are checked only between sleeps, so a pause ends the loop within
	 * one interval. An interrupt is logged and the loop continues.
	 */
	@Override
	public void run() {
	    QLRYHAndroidApp app = (QLRYHAndroidApp) getApplicationContext();
		int refreshTime = app.stockRankingRefreshTime;
		while (refreshEnabled && loadStatus == 0 && refreshTime != -1) {
			if(refreshTime != -1){
				if(currentPage == 1){
					new ZixuanLoadTask().execute();
					System.out.println("=====自选股刷新======");
					long millis = refreshTime * 1000;
					try {
						Thread.sleep(millis );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else if(currentPage == 0 && app.userInfo.getUsertype().equals("tradeuser")){
					new AccountLoadTask().execute();
					System.out.println("=====持仓股刷新======");
					long millis = refreshTime * 1000;
					try {
						Thread.sleep(millis );
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// Pages with nothing to refresh wait the same interval instead of spinning.
					try {
						Thread.sleep(refreshTime * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
