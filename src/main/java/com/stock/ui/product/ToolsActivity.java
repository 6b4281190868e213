/*
 * Tools screen that loads three product lists, a banner list and a paired "my products" list in
 * one server request, then draws one of them under a three-way tab bar. loadProducts starts an
 * AsyncTask that calls ServerApi.fetchInvestProducts. The answer comes back through
 * resultCallback, which posts a Message to handler. The handler stores the lists, draws the banner
 * and redraws the current tab. onResume and the right tab trigger a reload when the cached lists
 * are empty or the login token has changed since the last successful load.
 */
package com.stock.ui.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ServerApi;
import com.stock.data.ProductBean;
import com.stock.ui.exclusive.CustomerLoginView;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.engine.render.imageview.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 工具主页面
 */
public class ToolsActivity extends QiLuBaseActivity {
	
	QLRYHAndroidApp app;
	/**
	 * 网络请求管理对象
	 */
	private ServerApi requestManager;

	// 商品
	public ArrayList<ProductBean> productList;
	// 我的商品
	public List<ProductBean> myProducts;
	
	/**
	 * 工具主页面视图容器
	 */
	private LinearLayout productListContainer;
	private LinearLayout picContainer;
	private RadioGroup tabGroup;
	private RadioButton leftTab;
	private RadioButton middleTab;
	private RadioButton rightTab;
	private LinearLayout productListLayout;
	private ScrollView scrollView;
	private CustomerLoginView loginView;
	
	/**
	 * 设备标识
	 */
	private String userCode = "";
	/**
	 * Selected tab: 0 for the left tab, 1 for the middle tab, 2 for the right tab ("my" products).
	 * handler and onResume read it to decide what to draw.
	 */
	private int currentTab = 0;
	/**
	 * Token seen at the last successful load. If it differs from the current token, the cached
	 * lists belong to another login and are fetched again.
	 */
	private String lastToken = "";
	/**
	 * Sent to the server with each request. It becomes "1" in initData when the display is wider
	 * than 800 pixels.
	 */
	private String screenFlag = "0";
	private Button backButton;

	public static Map<String, Activity> activities = new HashMap<String, Activity>();
	
	/**
	 * 加载进度条
	 */
	private ProgressDialog progressDialog;
	LayoutInflater layoutInflater;
	
	/**
	 * 网络请求结果等待监听器
	 */
	private ResultListener resultCallback = new ResultListener() {

		// Packs the four payloads into a list in a fixed order (product, middle, banner, my) and
		// hands it to handler. handleMessage reads them back by index 0 to 3, so both sides must
		// keep the same order.
		@Override
		public void resultListener(byte what, Object productData, Object middleData,
				Object bannerData, Object myData) {
			List<Object> result = new ArrayList<Object>();
			result.add(productData);
			result.add(middleData);
			result.add(bannerData);
			result.add(myData);
			Message msg = new Message();
			msg.what = what;
			msg.obj = result;
			handler.sendMessage(msg);
		}

	};
	
	private List<ProductBean> middleProducts;
	private List<ProductBean> bannerProducts;
	
	/**
	 * 消息处理器
	 */
	Handler handler = new Handler() {
		// Runs on the thread whose looper the handler was built on, so the views can be touched
		// here. The progress dialog is closed for every code. Code 0 carries data; codes 1, 10 and
		// 112 only show a toast; code 111 is passed to AccountErrorHandler.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgress();
			switch (msg.what) {
			case 1:
				CommonUtils.showToast(ToolsActivity.this, "请求数据失败");
				break;
			case 112:
				CommonUtils.showToast(ToolsActivity.this, getResources()
						.getString(R.string.time_out));
				break;
			case 10:
				CommonUtils.showToast(ToolsActivity.this, "暂无数据");
				break;
			case 0: {
				@SuppressWarnings("unchecked")
				List<Object> result = (List<Object>) msg.obj;
				// Unchecked casts: a payload of another type fails here with a ClassCastException.
				productList = (ArrayList<ProductBean>) result.get(0);
				middleProducts = (List<ProductBean>) result.get(1);
				bannerProducts = (List<ProductBean>) result.get(2);
				myProducts = (List<ProductBean>) result.get(3);
				
				fillBanner();
				
				switch (currentTab) {
				case 0:
					fillProductList(0, productListLayout, R.layout.tools_product_item, productList);
					break;

				case 1:
					fillProductList(1, productListLayout, R.layout.tools_product_item, middleProducts);
					break;

				case 2:
					fillPairedProductList(productListLayout, R.layout.tools_my, myProducts);
					break;

				default:
					break;
				}
				
				// Recorded only on success, so a failed load leaves lastToken stale and the next
				// onResume asks again.
				lastToken = app.userInfo.getTokenValue();
				break;
			}
			case 111:
				new AccountErrorHandler(ToolsActivity.this);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Activity创建生命周期
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);

		// Order matters: findViews sets scrollView, which initProductViews needs, and
		// initProductViews sets tabGroup, which setListeners needs. The first load starts in
		// onResume, after initData has set app.
		AppManager.getInstance().addActivity(this);
		layoutInflater = this.getLayoutInflater();
		findViews();
		initProductViews();
		setListeners();
		
		initData();
	}
	
	/**
	 * Activity OnResume生命周期
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (currentTab == 2) {
			loginView.refreshVisibility();
		} else {
			loginView.setVisibility(View.GONE);
		}
		// Reload when either tab list is missing or empty, or the user's token changed while away.
		// Otherwise the cached lists are kept, without a new request, and are only redrawn on tab
		// changes.
		if(productList == null || middleProducts == null || productList.size() == 0 || middleProducts.size() == 0 || !lastToken.equals(app.userInfo.getTokenValue())){
			loadProducts();
		}
	}
	
	/**
	 * 链接UI控件
	 */
	private void findViews() {
		backButton = (Button) findViewById(R.id.tools_back);
		backButton.setVisibility(View.GONE);
		scrollView = (ScrollView) findViewById(R.id.pullToRefreshScrollView);
		loginView=(CustomerLoginView)findViewById(R.id.loginview);
		loginView.connectFundAccountView.setTextColor(getResources().getColor(R.color.danhuise));
		loginView.kaihuView.setTextColor(getResources().getColor(R.color.danhuise));
		loginView.dividerView.setTextColor(getResources().getColor(R.color.danhuise));
	}
	
	/**
	 * 设置监听器
	 */
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each branch highlights its own tab in white and the other two in orange, then redraws
		// from the cached lists. The right tab first compares tokens: if they match it redraws
		// myProducts, otherwise it fetches everything again.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radiobutton_tools_left:
					currentTab = 0;
					leftTab.setTextColor(getResources().getColor(R.color.white));
					middleTab.setTextColor(getResources().getColor(
							R.color.tools_orange));
					rightTab.setTextColor(getResources().getColor(
							R.color.tools_orange));
					
					fillProductList(0, productListLayout, R.layout.tools_product_item, productList);
					loginView.setVisibility(View.GONE);
					break;
				case R.id.radiobutton_tools_middle:
					currentTab = 1;
					leftTab.setTextColor(getResources().getColor(
							R.color.tools_orange));
					middleTab.setTextColor(getResources().getColor(R.color.white));
					rightTab.setTextColor(getResources().getColor(
							R.color.tools_orange));

					fillProductList(1, productListLayout, R.layout.tools_product_item, middleProducts);
					loginView.setVisibility(View.GONE);
					break;
				case R.id.radiobutton_tools_right:
					currentTab = 2;
					leftTab.setTextColor(getResources().getColor(
							R.color.tools_orange));
					middleTab.setTextColor(getResources().getColor(
							R.color.tools_orange));
					rightTab.setTextColor(getResources().getColor(R.color.white));

					if(lastToken.equals(app.userInfo.getTokenValue())){
						fillPairedProductList(productListLayout, R.layout.tools_my, myProducts);
					} else {
						loadProducts();
					}
					loginView.refreshVisibility();
					break;
				default:
					break;
				}
			}

		});
		
	}
	
	/**
	 * 初始化Activity数据
	 */
	private void initData() {
		// app must be set here before any handler message arrives, because handleMessage reads
		// app.userInfo.
		app = (QLRYHAndroidApp) getApplicationContext();
		requestManager = ServerApi.getInstance();
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("加载中，请稍候...");
		DeviceIdHelper deviceHelper = new DeviceIdHelper(this);
		userCode = deviceHelper.getDeviceId();
		lastToken = app.userInfo.getTokenValue();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.widthPixels > 800){
			screenFlag = "1";
		}
	}
	
	/**
	 * 初始化View
	 */
	private void initProductViews() {
		layoutInflater = LayoutInflater.from(this);
		// The list layout is inflated without a parent and attached to the scroll view before the
		// lookups below, so findViewById on the activity can also reach ids inside the attached
		// layout.
		productListContainer = (LinearLayout) layoutInflater.inflate(
				R.layout.tools_productlist, null);
		scrollView.addView(productListContainer);

		
		
		picContainer = (LinearLayout) findViewById(R.id.pic_container);
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup_tools);
		leftTab = (RadioButton) findViewById(R.id.radiobutton_tools_left);
		middleTab = (RadioButton) findViewById(R.id.radiobutton_tools_middle);
		rightTab = (RadioButton) findViewById(R.id.radiobutton_tools_right);
		productListLayout = (LinearLayout) findViewById(R.id.productListLayout);
	}
	
	/**
	 * 进行网络请求加载商品数据
	 */
	private void loadProducts() {
		LoadProductsTask task = new LoadProductsTask();
		task.execute();
	}
	
	/**
	 * The request is started on a worker thread, but its result does not come back through
	 * onPostExecute. It arrives through resultCallback, and dismissProgress in handleMessage
	 * closes the dialog that onPreExecute opened.
	 */
	class LoadProductsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Void... params) {
			requestProducts(params);
			return null;
		}

		protected void postResult(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPostExecute(Void result) {
			postResult(result);
		}

		protected Void requestProducts(Void... params) {
			requestManager.fetchInvestProducts(app.userInfo.getTokenValue(), userCode,
					screenFlag, resultCallback);
			return null;
		}

	}
	
	/**
	 * 显示加载进度条
	 */
	private void showProgress() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * 关闭加载进度条
	 */
	private void dismissProgress() {
		// isFinishing guards against dismissing the dialog after the activity has started closing.
		if (progressDialog != null && progressDialog.isShowing()
				&& !isFinishing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 加载商品列表
	 * @param tag
	 * @param productList
	 * @param layout
	 * @param amdinProducts
	 */
	private void fillProductList(int tag, LinearLayout productList, int layout,
			List<ProductBean> amdinProducts) {

		// Clears every row first, so each call rebuilds the whole list from amdinProducts. A null
		// list leaves the container empty.
		if (productList.getRootView() != null){
			productList.removeAllViews();
		}

		LayoutInflater mInflater = LayoutInflater.from(this);
		if (amdinProducts != null) {
			for (int i = 0; i < amdinProducts.size(); i++) {
				View v = mInflater.inflate(layout, null);

				SmartImageView productPic = (SmartImageView) v
						.findViewById(R.id.product_pic);
				TextView productName = (TextView) v
						.findViewById(R.id.productName);
				TextView product_description = (TextView) v
						.findViewById(R.id.product_description);
				TextView productPrice = (TextView) v
						.findViewById(R.id.productPrice);
				TextView productResource = (TextView) v
						.findViewById(R.id.productResource);
				ProductBean product = amdinProducts.get(i);
				productPic.setImageUrl(product.PImage, R.drawable.tuijian_icon);
				productName.setText(product.PNAME);
				product_description.setText(product.Abstract);
				// Price shows as factPrice, a slash and Time when Time is non-empty. For example,
				// "98" and "month" give "98/month".
				if(!product.Time.equals("")){
					productPrice.setText(product.factPrice + "" + "/" + product.Time);
				} else {
					productPrice.setText(product.factPrice);
				}
				productResource.setText(product.Source);
				
				// Only the middle tab (tag 1) marks its products as tools for the detail page.
				boolean isProductTool = (tag == 1 ? true : false);
				
				// The source label links to SourceLink in InfoWebViewActivity only when a link is
				// present. Otherwise it is not clickable.
				if (!product.SourceLink.equals("")){
					productResource.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("url", product.SourceLink);
							intent.putExtra("title", product.Source);
							intent.putExtra("productcode", product.PCODE);
							intent.putExtra("isProductTool", true);
							
							Bundle bundle = new Bundle();
							bundle.putSerializable("product", product);
							intent.putExtra("product", bundle);
							intent.putExtra("isProductTool", true);
							intent.setClass(ToolsActivity.this, InfoWebViewActivity.class);
							startActivity(intent);
						}
					});
				}
				v.setOnClickListener(new ProductClickListener(
						amdinProducts.get(i), isProductTool));

				productList.addView(v);
			}

		}
	}
	
	/**
	 * Opens a product. With no PLink it goes to SalesDepartmentMap. Otherwise it opens
	 * InfoWebViewActivity with the link, the product name as title, the code, the tool flag and
	 * the serialized product.
	 */
	class ProductClickListener implements View.OnClickListener {
		ProductBean product;
		boolean isProductTool;

		public ProductClickListener(ProductBean product, boolean isProductTool) {
			this.product = product;
			this.isProductTool = isProductTool;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			if (product.PLink.equals("")) {
				// 产品链接为空时，跳转营业部地图页面
				intent.setClass(ToolsActivity.this, SalesDepartmentMap.class);
			} else {
				intent.putExtra("url", product.PLink);
				intent.putExtra("title", product.FName);
				intent.putExtra("productcode", product.PCODE);
				intent.putExtra("isProductTool", isProductTool);
				
				// Names containing either of these two words also send isInfo and from="home" to
				// the web page.
				if (product.FName != null && (product.FName.contains("丰利") || product.FName.contains("稳健"))){
					intent.putExtra("isInfo", true);
					intent.putExtra("from", "home");
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("product", product);
				intent.putExtra("product", bundle);
				intent.putExtra("isProductTool", isProductTool);

				intent.setClass(ToolsActivity.this, InfoWebViewActivity.class);
			}
			startActivity(intent);
		}
	}
	
	/**
	 * 按左右两列加载商品列表
	 * @param productList
	 * @param layout
	 * @param amdinProducts
	 */
	private void fillPairedProductList(LinearLayout productList, int layout,
			List<ProductBean> amdinProducts) {
		// Lays out two products per row: row i shows items 2i and 2i+1. The loop runs to size/2
		// inclusive and breaks when 2i reaches the size. For 5 items, rows 0 to 2 are drawn and
		// row 2 hides its right half. For 4 items, the third pass stops before adding a row.
		if (productList.getRootView() != null)
			productList.removeAllViews();

		LayoutInflater mInflater = LayoutInflater.from(this);
		if (amdinProducts != null) {
			for (int i = 0; i <= amdinProducts.size() / 2; i++) {
				View v = mInflater.inflate(layout, null);

				RelativeLayout leftPart = (RelativeLayout) v
						.findViewById(R.id.leftPart);
				RelativeLayout rightPart = (RelativeLayout) v
						.findViewById(R.id.rightPart);

				SmartImageView productPic_left = (SmartImageView) v
						.findViewById(R.id.product_pic_left);
				SmartImageView productPic_right = (SmartImageView) v
						.findViewById(R.id.product_pic_right);
				TextView productName_left = (TextView) v
						.findViewById(R.id.productName_left);
				TextView productName_right = (TextView) v
						.findViewById(R.id.productName_right);
				TextView product_buyType_left = (TextView) v
						.findViewById(R.id.product_buyType_left);
				TextView product_buyType_right = (TextView) v
						.findViewById(R.id.product_buyType_right);
				TextView product_endTime_left = (TextView) v
						.findViewById(R.id.product_endTime_left);
				TextView product_endTime_right = (TextView) v
						.findViewById(R.id.product_endTime_right);
				if (i * 2 >= amdinProducts.size()) {
					break;
				}

				productPic_left.setImageUrl(amdinProducts.get(i * 2).PImage,
						R.drawable.tuijian_icon);
				productName_left.setText(amdinProducts.get(i * 2).PNAME);
				if (amdinProducts.get(i * 2).EndTime != null && !amdinProducts.get(i * 2).EndTime.equals("")){
					product_endTime_left.setText("至" + amdinProducts.get(i * 2).EndTime);
				}
				// BuyType "1" labels the item 已订制 in orange and "0" labels it 试用 in blue. Any
				// other value keeps the layout's default text and colours.
				if (amdinProducts.get(i * 2).BuyType.equals("1")){
					product_buyType_left.setText("已订制");
					product_buyType_left.setTextColor(getResources().getColor(R.color.tools_orange));
					product_endTime_left.setTextColor(getResources().getColor(R.color.tools_orange));
				} else if (amdinProducts.get(i * 2).BuyType.equals("0")){
					product_buyType_left.setText("试用");
					product_buyType_left.setTextColor(getResources().getColor(R.color.tools_blue));
					product_endTime_left.setTextColor(getResources().getColor(R.color.tools_blue));
				}
				
				// In this list the tool flag comes from whether the product has a link, not from
				// the tab.
				boolean isProductTool = !(amdinProducts.get(i * 2).PLink.equals(""));
				leftPart.setOnClickListener(new ProductClickListener(
						amdinProducts.get(i * 2), isProductTool));

				if (i * 2 + 1 < amdinProducts.size()) {
					productPic_right.setImageUrl(amdinProducts.get(i * 2 + 1).PImage,
							R.drawable.tuijian_icon);
					productName_right.setText(amdinProducts.get(i * 2 + 1).PNAME);
					if (amdinProducts.get(i * 2 + 1).EndTime != null && !amdinProducts.get(i * 2 + 1).EndTime.equals("")){
						product_endTime_right.setText("至" + amdinProducts.get(i * 2 + 1).EndTime);
					}
					if (amdinProducts.get(i * 2 + 1).BuyType.equals("1")){
						product_buyType_right.setText("已订制");
						product_buyType_right.setTextColor(getResources().getColor(R.color.tools_orange));
						product_endTime_right.setTextColor(getResources().getColor(R.color.tools_orange));
					} else if (amdinProducts.get(i * 2 + 1).BuyType.equals("0")){
						product_buyType_right.setText("试用");
						product_buyType_right.setTextColor(getResources().getColor(R.color.tools_blue));
						product_endTime_right.setTextColor(getResources().getColor(R.color.tools_blue));
					}

					isProductTool = !(amdinProducts.get(i * 2 + 1).PLink
							.equals(""));
					rightPart.setOnClickListener(new ProductClickListener(
							amdinProducts.get(i * 2 + 1), isProductTool));

				} else {
					// INVISIBLE rather than GONE, so the lone left item keeps its half width.
					rightPart.setVisibility(View.INVISIBLE);
				}
				productList.addView(v);
			}
		}
	}
	
	/**
	 * 渲染图片栏商品
	 */
	private void fillBanner(){
		// An empty or missing banner list returns before clearing, so the previous banner images
		// stay on screen.
		if (bannerProducts == null || bannerProducts.size() <= 0){
			return;
		}
		picContainer.removeAllViews();
		
		for (final ProductBean banner : bannerProducts){
			SmartImageView pic = new SmartImageView(this);
			pic.setImageUrl(banner.PImage, R.drawable.tuijian_icon);
			pic.setPadding(5, 10, 5, 0);
			// Banner items always open as tools.
			pic.setOnClickListener(new ProductClickListener(banner, true));
			
			picContainer.addView(pic);
		}
	}
}
