/*
 * Shows a product screen with four featured slots, a product list and an optional financial list,
 * and opens a web page, map or full list when the user taps an entry. Loading runs through
 * ProductLoadTask, which shows a shared progress dialog and issues three ServerApi requests. Each
 * request reports through its own ResultListener, which wraps the status byte and payload in a
 * Message for a matching Handler. The handlers hide the dialog, store the returned list in
 * topProducts, products or financialProducts, and then refresh views or show a toast. Adapters and
 * click listeners read those same fields, so they always see whatever the last successful response
 * stored.
 */
package com.stock.ui.product;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ProductBean;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.AsyncImageLoader;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;
import com.syvania.util.TextUtil;
import com.syvania.engine.render.imageview.SmartImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself with AppManager on creation, and on destroy finishes any activities stored
 * under two keys in the static activities map.
 */
public class ProductActivity extends QiLuBaseActivity implements View.OnClickListener {
	/**
	 * 缓存多个活动
	 */
	public static Map<String, Activity> activities = new HashMap<String, Activity>();

	private SmartImageView productImage1, productImage2, productImage3;

	private TextView productName1, productName2, productName3,
			productPrice1, productPrice2, productPrice3;

	/**
	 * products backs productAdapter and financialProducts backs financialAdapter; both stay null
	 * until the matching handler receives status 0.
	 */
	private List<ProductBean> products, financialProducts;

	private ProductAdapter productAdapter;
	private FinancialAdapter financialAdapter;

	/**
	 * Filled by topHandler; indices 0 to 3 feed the four fixed slots, and the whole list is handed
	 * to AllProduct by the see-all tap.
	 */
	private ArrayList<ProductBean> topProducts;

	LayoutInflater inflater;

	private QLRYHAndroidApp app;
	/**
	 * Read once from the app's user info in initData, so every later reload in this instance
	 * reuses the token captured at creation.
	 */
	private String accessToken = "";

	private ServerApi productService;

	private ScrollView scrollView = null;
	private LinearLayout financialLayout = null;
	private ListView financialList = null;

	private SmartImageView productImage4 = null;
	private TextView productPrice4 = null;
	private TextView productName4 = null;

	private LinearLayout productLayout1, productLayout2, productLayout3,
			productLayout4;
	private RelativeLayout seeAllLayout = null;
	private Button refreshButton = null;
	private ListView productList = null;

	private AsyncImageLoader sessionHelper;

	private ProgressDialog progressDialog;

	/**
	 * Sent only with the featured-products request, not with the other two.
	 */
	private String deviceId = "";

	private CommonUtils.AbstractMarker toastCallback = new CommonUtils.AbstractMarker() {};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before initViews, because every lookup there uses
		// findViewById on it.
		setContentView(R.layout.product);
		
		AppManager.getInstance().addActivity(this);

		// Order matters: initViews finds the lists, initData assigns the inflater and sets
		// adapters on those lists, and setListeners attaches to views found in initViews.
		initViews();
		initData();
		setListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the featured list or the product list is missing or empty; a reload
		// also fetches the financial list. If the server keeps returning an empty list, each
		// resume starts another load.
		if (topProducts == null || products == null || topProducts.size() == 0
				|| products.size() == 0) {
			loadProducts();
		}
		
		com.umeng.a.a_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the dialog from staying up while the activity is in the background; a result
		// arriving later calls hideProgress again, which does nothing when the dialog is not
		// showing.
		hideProgress();
		
		com.umeng.a.a_2.a(this);
	}

	private void initViews() {
		seeAllLayout = (RelativeLayout) findViewById(R.id.seeall);

		productImage1 = (SmartImageView) findViewById(R.id.p1);
		productImage2 = (SmartImageView) findViewById(R.id.p2);
		productImage3 = (SmartImageView) findViewById(R.id.p3);
		productImage4 = (SmartImageView) findViewById(R.id.p4);

		productName1 = (TextView) findViewById(R.id.t1);
		productName2 = (TextView) findViewById(R.id.t2);
		productName3 = (TextView) findViewById(R.id.t3);
		productName4 = (TextView) findViewById(R.id.t4);

		productPrice1 = (TextView) findViewById(R.id.t1_price);
		productPrice2 = (TextView) findViewById(R.id.t2_price);
		productPrice3 = (TextView) findViewById(R.id.t3_price);
		productPrice4 = (TextView) findViewById(R.id.t4_price);

		refreshButton = (Button) findViewById(R.id.refresh);

		productLayout1 = (LinearLayout) findViewById(R.id.linear1);
		productLayout2 = (LinearLayout) findViewById(R.id.linear2);
		productLayout3 = (LinearLayout) findViewById(R.id.linear3);
		productLayout4 = (LinearLayout) findViewById(R.id.linear4);

		productAdapter = new ProductAdapter();
		financialAdapter = new FinancialAdapter();

		productList = (ListView) findViewById(R.id.order_listview);

		scrollView = (ScrollView) findViewById(R.id.pro_scrollview);
		financialLayout = (LinearLayout) findViewById(R.id.financialLayout);
		financialList = (ListView) findViewById(R.id.financial_listview);
	}

	private void initData() {
		app = (QLRYHAndroidApp) this.getApplicationContext();
		sessionHelper = new AsyncImageLoader();

		accessToken = app.userInfo.getTokenValue();

		productService = ServerApi.getInstance();

		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("加载中，请稍候...");

		deviceId = new DeviceIdHelper(this).getDeviceId();

		inflater = LayoutInflater.from(this);

		// The inflater is assigned just above, before either adapter can be asked for a view.
		productList.setAdapter(productAdapter);
		financialList.setAdapter(financialAdapter);
	}

	private void setListeners() {
		seeAllLayout.setOnClickListener(this);

		productLayout1.setOnClickListener(this);
		productLayout2.setOnClickListener(this);
		productLayout3.setOnClickListener(this);
		productLayout4.setOnClickListener(this);

		refreshButton.setOnClickListener(this);

		productList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long id) {
						// pos comes from the list itself, so it is within getCount; the check only
						// guards a null list or a null element.
						if (products == null || products.get(pos) == null) {
							return;
						}

						Intent intent = new Intent();

						// An empty link opens SalesDepartmentMap with no extras; otherwise the web
						// view gets the url, FName as title, and the bean inside a nested Bundle
						// under "product". PLink is expected to be non-null here.
						if (products.get(pos).PLink.equals("")) {
							intent.setClass(ProductActivity.this,
									SalesDepartmentMap.class);
						} else {
							intent.putExtra("url", products.get(pos).PLink);
							intent.putExtra("title", products.get(pos).FName);
							Bundle mBundle = new Bundle();
							mBundle.putSerializable("product",
									(Serializable) products.get(pos));
							intent.putExtra("product", mBundle);
							intent.setClass(ProductActivity.this,
									InfoWebViewActivity.class);
						}
						startActivity(intent);
					}
				});

		financialList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int pos, long id) {
						if (financialProducts == null
								|| financialProducts.get(pos) == null) {
							return;
						}

						Intent intent = new Intent();

						// Financial items with an empty link do nothing on tap; the title comes
						// from PNAME rather than FName, and no product bundle is attached.
						if (!financialProducts.get(pos).PLink.equals("")) {
							intent.putExtra("url",
									financialProducts.get(pos).PLink);
							intent.putExtra("title",
									financialProducts.get(pos).PNAME);
							intent.setClass(ProductActivity.this,
									InfoWebViewActivity.class);
							startActivity(intent);
						}
					}
				});
	}

	private void loadProducts() {
		// Each call starts a new task, so a refresh tap during a load sends a second set of three
		// requests.
		new ProductLoadTask().execute();
	}

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. Code 0
	 * carries an ArrayList payload; 1 and 10 show toasts, 111 builds an AccountErrorHandler, 112
	 * shows the timeout string, and any other code only hides the dialog.
	 */
	Handler topHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			// All three handlers hide the one shared dialog, so the first response to arrive
			// dismisses it even while the other two requests are pending.
			hideProgress();
			switch (message.what) {
			case 0:
				// Assumes the status-0 payload is an ArrayList of ProductBean; a different type
				// throws ClassCastException here.
				ArrayList<ProductBean> products = (ArrayList<ProductBean>) message.obj;
				ProductActivity.this.topProducts = products;

				showTopProducts();
				break;
			case 1:
				CommonUtils.showToast(ProductActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ProductActivity.this, "暂无数据");
				break;
			case 111:
				new AccountErrorHandler(ProductActivity.this);
				break;
			case 112:
				CommonUtils.showToast(ProductActivity.this, getResources()
						.getString(R.string.time_out));
				break;
			}
		}
	};

	/**
	 * Uses the same codes as topHandler, except 111 has no case here, so it only hides the dialog.
	 */
	Handler productHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			hideProgress();
			switch (message.what) {
			case 0:
				List<ProductBean> products = (List<ProductBean>) message.obj;
				ProductActivity.this.products = products;
				// Makes productAdapter re-read the new products list; the invalidate calls ask the
				// scroll view and list to redraw.
				productAdapter.notifyDataSetChanged();
				scrollView.invalidate();
				productList.invalidate();
				break;
			case 1:
				CommonUtils.showToast(ProductActivity.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(ProductActivity.this, "暂无数据");
				break;
			case 112:
				CommonUtils.showToast(ProductActivity.this, getResources()
						.getString(R.string.time_out));
				break;
			}
		}
	};

	/**
	 * Silences the unchecked cast of the message payload below.
	 */
	@SuppressWarnings("unchecked")
	Handler financialHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			hideProgress();
			switch (message.what) {
			case 0:
				List<ProductBean> products = (List<ProductBean>) message.obj;
				ProductActivity.this.financialProducts = products;

				// The financial section is hidden when the list is null or empty and shown
				// otherwise.
				if (financialProducts == null || financialProducts.size() == 0) {
					financialLayout.setVisibility(View.GONE);
				} else {
					financialLayout.setVisibility(View.VISIBLE);
				}

				financialAdapter.notifyDataSetChanged();
				scrollView.invalidate();
				break;
			case 1:
				// Failure shows no toast; visibility follows whatever list an earlier success
				// left, so previously loaded financial items remain shown.
				if (financialProducts == null || financialProducts.size() == 0) {
					financialLayout.setVisibility(View.GONE);
				} else {
					financialLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 10:
				// Code 10 shows a toast but leaves the section's visibility unchanged.
				CommonUtils.showToast(ProductActivity.this, "暂无数据");
				break;
			case 112:
				CommonUtils.showToast(ProductActivity.this, getResources()
						.getString(R.string.time_out));
				break;
			}
		}
	};

	/**
	 * Copies the status byte into Message.what and the payload into obj, then posts to topHandler
	 * so view updates run on the UI thread; for example, a byte of 112 reaches case 112 directly.
	 */
	private ResultListener productListener = new ResultListener() {
		@Override
		public void resultListener(byte returnStatusCode, Object message) {
			Message msg = new Message();
			msg.what = returnStatusCode;
			msg.obj = message;
			topHandler.sendMessage(msg);
		}
	};

	/**
	 * The page-count argument is not used; only the status and payload are forwarded.
	 */
	private ResultListener productListListener = new ResultListener() {
		@Override
		public void resultListener(byte returnStatusCode, int maxPage,
				Object message) {
			Message msg = new Message();
			msg.what = returnStatusCode;
			msg.obj = message;
			productHandler.sendMessage(msg);
		}
	};

	/**
	 * Same relay as productListener, but to financialHandler.
	 */
	private ResultListener financialListener = new ResultListener() {
		@Override
		public void resultListener(byte returnStatusCode, Object message) {
			Message msg = new Message();
			msg.what = returnStatusCode;
			msg.obj = message;
			financialHandler.sendMessage(msg);
		}
	};

	/**
	 * Fills the four fixed slots from topProducts indices 0 to 3. With fewer than four items, the
	 * missing slots show the tuijian_icon drawable with empty name and price.
	 */
	private void showTopProducts() {
		// An exception stops the loop and the text updates, so the slots after the failing one
		// keep their previous content; the stack trace is printed.
		try {
			for (int i = 0; i < 4; i++) {
				// Slot i gets the placeholder when the list has no element i or its image path is
				// null or empty. With two items, i = 2 and i = 3 take this branch.
				if (topProducts.size() <= i
						|| topProducts.get(i).equals("")
						|| topProducts.get(i) == null
						|| topProducts.get(i).PImage == null
						|| "".equals(topProducts.get(i).PImage)) {
					if (i == 0) {
						productImage1.setImageResource(R.drawable.tuijian_icon);
					}
					if (i == 1) {
						productImage2.setImageResource(R.drawable.tuijian_icon);
					}
					if (i == 2) {
						productImage3.setImageResource(R.drawable.tuijian_icon);
					}
					if (i == 3) {
						productImage4.setImageResource(R.drawable.tuijian_icon);
					}
				} else {
					// Loads PImage through setImageUrl with tuijian_icon as the fallback, and
					// makes the view visible in case it was hidden.
					if (i == 0) {
						if (TextUtil.isEmpty(topProducts.get(i).PImage)) {
							productImage1.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						} else {
							productImage1.setVisibility(View.VISIBLE);
							productImage1.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						}
					}
					if (i == 1) {
						if (TextUtil.isEmpty(topProducts.get(i).PImage)) {
							productImage2.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						} else {
							productImage2.setVisibility(View.VISIBLE);
							productImage2.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						}
					}
					if (i == 2) {
						if (TextUtil.isEmpty(topProducts.get(i).PImage)) {
							productImage3.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						} else {
							productImage3.setVisibility(View.VISIBLE);
							productImage3.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						}
					}
					if (i == 3) {
						if (TextUtil.isEmpty(topProducts.get(i).PImage)) {
							productImage4.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						} else {
							productImage4.setVisibility(View.VISIBLE);
							productImage4.setImageUrl(topProducts.get(i).PImage,
									R.drawable.tuijian_icon);
						}
					}
				}
			}
			// Each slot's name and price are set independently of the image loop. With three
			// items, productName4 and productPrice4 become "", while productPrice1 shows "￥"
			// followed by Price.
			productName1.setText(topProducts.size() > 0 ? topProducts.get(0).PNAME : "");
			productName2.setText(topProducts.size() > 1 ? topProducts.get(1).PNAME : "");
			productName3.setText(topProducts.size() > 2 ? topProducts.get(2).PNAME : "");
			productName4.setText(topProducts.size() > 3 ? topProducts.get(3).PNAME : "");

			productPrice1.setText(topProducts.size() > 0 ? "￥" + topProducts.get(0).Price : "");
			productPrice2.setText(topProducts.size() > 1 ? "￥" + topProducts.get(1).Price : "");
			productPrice3.setText(topProducts.size() > 2 ? "￥" + topProducts.get(2).Price : "");
			productPrice4.setText(topProducts.size() > 3 ? "￥" + topProducts.get(3).Price : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The isShowing check prevents a second show; hideProgress does the same for dismiss.
	 */
	private void showProgress() {
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	private void hideProgress() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each slot opens the item at its matching index, only when hasLink holds, with the same
		// extras as a linked row in the product list.
		switch (v.getId()) {
		case R.id.linear1:
			if (hasLink(0)) {
				Intent intent = new Intent();
				intent.putExtra("url", topProducts.get(0).PLink);
				intent.putExtra("title", topProducts.get(0).FName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", topProducts.get(0));
				intent.putExtra("product", mBundle);
				intent.setClass(ProductActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear2:
			if (hasLink(1)) {
				Intent intent = new Intent();
				intent.putExtra("url", topProducts.get(1).PLink);
				intent.putExtra("title", topProducts.get(1).FName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", topProducts.get(1));
				intent.putExtra("product", mBundle);
				intent.setClass(ProductActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear3:
			if (hasLink(2)) {
				Intent intent = new Intent();
				intent.putExtra("url", topProducts.get(2).PLink);
				intent.putExtra("title", topProducts.get(2).FName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", topProducts.get(2));
				intent.putExtra("product", mBundle);
				intent.setClass(ProductActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.linear4:
			if (hasLink(3)) {
				Intent intent = new Intent();
				intent.putExtra("url", topProducts.get(3).PLink);
				intent.putExtra("title", topProducts.get(3).FName);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("product", topProducts.get(3));
				intent.putExtra("product", mBundle);
				intent.setClass(ProductActivity.this, InfoWebViewActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.refresh:
			loadProducts();
			break;
		// Passes topProducts as it stands, which is still null if no featured load has succeeded.
		case R.id.seeall:
			Intent intent = new Intent();
			intent.putExtra("productlist", topProducts);
			intent.setClass(ProductActivity.this, AllProduct.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * True when the index exists, the item is non-null and PLink is non-null; an empty PLink still
	 * counts, so the web view then opens with an empty url.
	 */
	private boolean hasLink(int index) {
		return topProducts != null && topProducts.size() > index
				&& topProducts.get(index) != null
				&& topProducts.get(index).PLink != null;
	}

	/**
	 * Builds product-list rows from the products field on each call, so it reflects a new list
	 * after notifyDataSetChanged.
	 */
	class ProductAdapter extends BaseAdapter {
		AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener() {
			public void onMovedToScrapHeap(View view) {
			}
		};

		@Override
		public int getCount() {
			// Reports zero rows until productHandler stores a list.
			return products != null ? products.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return products != null && products.size() > 0 ? products
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductHolder holder;

			// A recycled row reuses the holder stored in its tag and skips inflating and repeated
			// lookups.
			if (convertView == null) {
				holder = new ProductHolder();
				convertView = inflater.inflate(R.layout.order_item, null);
				holder.imageView = (SmartImageView) convertView
						.findViewById(R.id.icon_3);
				holder.layoutView = (RelativeLayout) convertView
						.findViewById(R.id.order);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.orderTitle);
				convertView.setTag(holder);
			} else {
				holder = (ProductHolder) convertView.getTag();
			}

			holder.titleView.setText(products.get(position).PNAME);

			String iconPath = products.get(position).PImage;
			// The image view is tagged with its current icon path, replacing the tag left by any
			// earlier row.
			holder.imageView.setTag(iconPath);

			if (TextUtil.isEmpty(products.get(position).PImage)) {
				holder.imageView.setImageUrl(products.get(position).PImage,
						R.drawable.tuijian_icon);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageUrl(products.get(position).PImage,
						R.drawable.tuijian_icon);
			}

			// The background depends on position: a single row gets bg_one; with three rows, 0
			// gets top_bg, 1 line_middle and 2 down_bg; with two rows, only top_bg and down_bg.
			if (products.size() == 1) {
				holder.layoutView.setBackgroundResource(R.drawable.bg_one);
			} else {
				if (position == 0) {
					holder.layoutView.setBackgroundResource(R.drawable.top_bg);
				} else if (position == products.size() - 1) {
					holder.layoutView.setBackgroundResource(R.drawable.down_bg);
				} else {
					holder.layoutView
							.setBackgroundResource(R.drawable.line_middle);
				}
			}

			return convertView;
		}

		class ProductHolder {
			public TextView titleView;
			public SmartImageView imageView;
			public RelativeLayout layoutView;
		}
	}

	/**
	 * Same row layout and background rules as ProductAdapter, driven by financialProducts.
	 */
	class FinancialAdapter extends BaseAdapter {
		AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener() {
			public void onMovedToScrapHeap(View view) {
			}
		};

		@Override
		public int getCount() {
			return financialProducts != null ? financialProducts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return financialProducts != null && financialProducts.size() > 0 ? financialProducts
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FinancialHolder holder;

			if (convertView == null) {
				holder = new FinancialHolder();
				convertView = inflater.inflate(R.layout.order_item, null);
				holder.imageView = (SmartImageView) convertView
						.findViewById(R.id.icon_3);
				holder.layoutView = (RelativeLayout) convertView
						.findViewById(R.id.order);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.orderTitle);
				convertView.setTag(holder);
			} else {
				holder = (FinancialHolder) convertView.getTag();
			}

			holder.titleView.setText(financialProducts.get(position).PNAME);

			String iconPath = financialProducts.get(position).PImage;
			holder.imageView.setTag(iconPath);

			if (TextUtil.isEmpty(financialProducts.get(position).PImage)) {
				holder.imageView.setImageUrl(financialProducts.get(position).PImage,
						R.drawable.tuijian_icon);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageUrl(financialProducts.get(position).PImage,
						R.drawable.tuijian_icon);
			}

			// Same position rules: one row gets bg_one, otherwise first top_bg, last down_bg,
			// middle line_middle.
			if (financialProducts.size() == 1) {
				holder.layoutView.setBackgroundResource(R.drawable.bg_one);
			} else {
				if (position == 0) {
					holder.layoutView.setBackgroundResource(R.drawable.top_bg);
				} else if (position == financialProducts.size() - 1) {
					holder.layoutView.setBackgroundResource(R.drawable.down_bg);
				} else {
					holder.layoutView
							.setBackgroundResource(R.drawable.line_middle);
				}
			}

			return convertView;
		}

		class FinancialHolder {
			public TextView titleView;
			public SmartImageView imageView;
			public RelativeLayout layoutView;
		}
	}

	/**
	 * Results do not come back through the task's return value; they arrive through the three
	 * listeners, and onPostExecute only chains to the superclass via onLoadFinished.
	 */
	class ProductLoadTask extends AsyncTask<Void, Void, Void> {
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background step, so the dialog is up before any
			// request is sent.
			showProgress();
		}

		protected Void doInBackground(Void... params) {
			return fetchAll(params);
		}

		protected void onPostExecute(Void result) {
			onLoadFinished(result);
		}

		protected void onLoadFinished(Void result) {
			super.onPostExecute(result);
		}

		/**
		 * Sends three requests in order on the background thread: featured products with token and
		 * device id, the product list, then the financial list, each answering through its own
		 * listener.
		 */
		protected Void fetchAll(Void... params) {

			productService.fetchProducts(accessToken,
					deviceId, productListener);

			productService.fetchOrderList(accessToken, productListListener);

			productService.fetchFinancialList(accessToken, financialListener);

			return null;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The casts expect the map to hold those activity types under those keys; entries that are
		// absent are skipped.
		super.onDestroy();
		
		InfoWebViewActivity webViewActivity = (InfoWebViewActivity) activities.get("InfoWebViewActivity");
		if(webViewActivity != null)
		{
			webViewActivity.finish();
		}
		
		CommitOrder commitOrder = (CommitOrder) activities.get("CommitOrder");
		if(commitOrder != null)
		{
			commitOrder.finish();
		}
	}
}
