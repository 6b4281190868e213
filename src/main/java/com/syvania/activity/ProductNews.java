/*
 * Shows one broker's product messages in a pull-to-refresh list, backed by a small local cache in
 * ProductDao. onCreate reads the broker id and title from the launching Intent, registers
 * NewsReceiver, and then fills the shared products list from the database, or requests history
 * from the server when nothing is stored. onRequestSuccess parses each message's nested JSON
 * content, inserts the page at the top of products, and writes to the database only on the first
 * load. latestMessageId is taken from the top entry of products and is sent as the paging key with
 * every history request. ProductAdapter renders each message and opens tapped links in
 * InfoWebViewActivity.
 */
package com.syvania.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.Mix;
import com.stock.data.ProductModel;
import com.stock.db.ProductDao;
import com.stock.ui.view.MyListView;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.umeng.a.a_2;
import com.syvania.base.BaseActivity;
import com.syvania.engine.render.imageview.SmartImageView;
import com.syvania.notification.Notifier;
import com.syvania.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductNews extends BaseActivity  {

	private Button backButton = null;
	private TextView titleView = null;
	private MyListView listView = null;

	ProductDao productDb;
	QLRYHAndroidApp app;

	private String userId;
	private String brokerId;
	private ProgressDialog loadingDialog;
	private NewsReceiver receiver;
	private List<ProductModel> products;
	/**
	 * -1 until a message is known. requestHistory sends it as messageid, and both markLatestRead
	 * and onRequestSuccess reset it from products.get(0), the top entry.
	 */
	private long latestMessageId = -1l;
	ProductAdapter adapter;
	/**
	 * True while a pull-down request is in flight. onRequestSuccess reads it to skip scrolling to
	 * the bottom, and every response path sets it back to false.
	 */
	private boolean pullRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_model_listview);
		AppManager.getInstance().addActivity(this);
		QLRYHAndroidApp.currentActivity = this;
		// The order matters: bindViews must come first because the next two steps use titleView
		// and listView. readIntentAndRegister sets brokerId before anything queries by it.
		// initData creates app, products and productDb, and initAdapter creates adapter, all of
		// which loadProducts and clearNotification use.
		bindViews();
		readIntentAndRegister();
		initData();
		initAdapter();
		loadProducts();
		clearNotification();
		setListeners();
	}

	/**
	 * Cancels the same notification id through both Notifier and the app's NotificationManager. It
	 * needs app, so it must run after initData.
	 */
	private void clearNotification() {
		Notifier.cancelNotification(998);
		app.getNotificationManager().cancel(998);
	}

	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}

	/**
	 * 绑定页面View对象
	 */
	private void bindViews() {
		backButton = (Button) findViewById(R.id.product_model_back);
		titleView = (TextView) findViewById(R.id.product_model_title);
		listView = (MyListView) findViewById(R.id.product_model_listview);
	}

	/**
	 * 初始化模型数据
	 */
	private void initData() {
		app = (QLRYHAndroidApp) getApplicationContext();

		// userId, together with brokerId, keys every ProductDao call in this screen.
		userId = String.valueOf(app.userInfo.getUserId());

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setMessage("加载中，请稍候...");

		products = new ArrayList<ProductModel>();
		productDb = new ProductDao(this);

		// Each pull sends another history request keyed by the current latestMessageId.
		listView.setOnRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pullRefreshing = true;
				requestHistory();
			}
		});
	}

	/**
	 * 接收Intent参数
	 */
	private void readIntentAndRegister() {
		Intent intent = getIntent();
		titleView.setText(intent.getStringExtra("BrokerName"));
		brokerId = intent.getStringExtra("BrokerID");

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com_syvania_revice_new_message_for_products");
		receiver = new NewsReceiver();
		this.registerReceiver(receiver, intentFilter);
	}

	/**
	 * 加载产品
	 */
	private void loadProducts() {
		// Also runs on every NewsReceiver broadcast, so the list is rebuilt from scratch each
		// time.
		if (products != null)
			products.clear();
		List<ProductModel> storedProducts = productDb.getProductsByBroker(userId,
				brokerId);
		if (storedProducts != null && storedProducts.size() > 0) {
			// Replaces the list object instead of filling it. The adapter reads the outer products
			// field on every call, so it sees the new list.
			products = getRecentProducts(storedProducts);
			// The posted Runnable runs after the current UI work, so the scroll to the last row
			// happens after the list has taken the new data.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(products.size() - 1);
					adapter.notifyDataSetChanged();
				}
			});
			adapter.notifyDataSetChanged();
			// markLatestRead runs before markAllRead, so the paging key comes from the top cached
			// entry before each shown message is marked read.
			markLatestRead();
			markAllRead();
		} else {
			// When the cache is empty, the dialog stays up until onRequestSuccess or
			// onRequestFailure hides it.
			showLoading();
			requestHistory();
		}
	}

	private void markLatestRead() {
		if (products != null && products.size() > 0) {
			// The top entry supplies both the paging key and the row id passed to
			// deleteOldProducts. MessageID must be plain digits, or parseLong throws.
			latestMessageId = Long.parseLong(products.get(0).MessageID);
			int id = products.get(0)._ID;
			productDb.deleteOldProducts(userId, brokerId, id);
		}
	}

	// 取最后三条，保持原有顺序
	private List<ProductModel> getRecentProducts(List<ProductModel> all) {
		List<ProductModel> recent = new ArrayList<ProductModel>();
		int size = all.size();
		// Walks back from the end, taking at most three rows, and inserts each at index 0 so
		// stored order is kept. Example: with 5 rows, i is 4, 3, 2, giving [all[2], all[3],
		// all[4]]. With 2 rows, i is 1, 0, giving [all[0], all[1]]. With 0 rows, the result is
		// empty.
		for (int i = size - 1; i > size - 1 - 3 && i >= 0; i--) {
			recent.add(0, all.get(i));
		}
		return recent;
	}

	private void markAllRead() {
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				productDb.markAsRead(userId, products.get(i).MessageID);
			}
		}
	}

	private void requestHistory() {
		QLRYHAndroidApp app = (QLRYHAndroidApp) getApplicationContext();
		addParam("type", "gethistorybyid");
		addParam("brokerid", brokerId);
		addParam("roleid", "10001");
		addParam("messageid", String.valueOf(latestMessageId));
		addParam("timelimit", "4");
		addParam("ryhclienttoken", app.userInfo.getTokenValue());
		// A page size of 3 matches the three rows that getRecentProducts keeps and the three saves
		// in onRequestSuccess.
		addParam("pageSize", "3");
		sendRequest("http://app.example/ybs/AjaxHandler.androidclient");
	}

	private void initAdapter() {
		adapter = new ProductAdapter();
		listView.bindAdapter(adapter);
	}

	/**
	 * 设置事件监听
	 */
	private void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Row clicks do nothing here. Taps are handled by the listeners that getView sets on the
		// title, text, picture, detail and mix views.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	@Override
	public void onRequestStart() {
		super.onRequestStart();
	}

	@Override
	public void onRequestSuccess(String response) {
		super.onRequestSuccess(response);

		// An empty or "null" response skips parsing and only stops the refresh indicator and the
		// dialog.
		if (!TextUtil.isEmpty(response)) {
			try {
				JSONObject jo = new JSONObject(response);
				String status = jo.getString("status");

				// Any status other than "success" falls through to the finally block without
				// changing the list.
				if ("success".equals(status)) {
					JSONArray array = jo.getJSONArray("List");

					// This local list shadows the field; this.products is the list being
					// displayed.
					List<ProductModel> products = new ArrayList<ProductModel>();

					for (int i = 0; i < array.length(); i++) {
						try {
							ProductModel model = new ProductModel();
							JSONObject item = array.getJSONObject(i);
							model.MessageID = item.getString("MessageID");
							model.PostTime = item.getString("PostTime");
							model.SendFrom = item.getString("SendFrom");
							model.SessionID = item.getString("SessionID");
							model.UserID = item.getString("UserID");
							model.UserName = item.getString("UserName");
							String content = item.getString("Content");
							JSONObject json = new JSONObject(
									model.getContent(content));

							// Items without a title key are dropped. An item missing any of the
							// url, title, pic, text or mix keys throws inside the inner try and is
							// skipped, so one malformed item does not lose the rest of the page.
							if (json.has("title")) {
								model.url = json.getString("url");
								JSONObject itemtitle = json
										.getJSONObject("title");

								model.titlecontent = itemtitle
										.getString("content");
								model.titleurl = itemtitle.getString("url");

								JSONObject itempic = json
										.getJSONObject("pic");

								model.piccontent = itempic.getString("content");
								model.picurl = itempic.getString("url");

								JSONObject itemtext = json
										.getJSONObject("text");
								model.textcontent = itemtext
										.getString("content");
								model.texturl = itemtext.getString("url");
								// 添加mix item
								model.mix = new ArrayList<Mix>();
								JSONArray mixArray = json.getJSONArray("mix");
								for (int s = 0; s < mixArray.length(); s++) {
									Mix mix = new Mix();
									JSONObject itemmix = mixArray
											.getJSONObject(s);
									mix.content = itemmix.getString("content");
									mix.pic = itemmix.getString("pic");
									mix.url = itemmix.getString("url");
									model.mix.add(mix);
								}
								products.add(model);
							}
						} catch (Exception e) {

						}
					}

					// The first parsed item becomes the new paging key, and the whole page goes
					// above the messages already shown.
					if (products != null && products.size() > 0) {
						latestMessageId = Long.parseLong(products.get(0).MessageID);
						this.products.addAll(0, products);
						// 保存信息
						if (this.products.size() == products.size()) {
							// This block is reached only when the shown list was empty before this
							// page, that is, on the first load. It then saves the last three
							// entries, at most, in list order with flag "1". Example: a 3-item
							// page saves indices 0, 1, 2. A 1-item page saves only index 0. A
							// 5-item page saves indices 2, 3, 4.
							if (this.products.size() > 2) {
								productDb.saveProduct(userId, this.products
										.get(this.products.size() - 3), "1");
							}
							if (this.products.size() > 1) {
								productDb.saveProduct(userId, this.products
										.get(this.products.size() - 2), "1");
							}
							productDb.saveProduct(userId, this.products
									.get(this.products.size() - 1), "1");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally block also runs after a parse failure, so the refresh indicator and
				// the dialog are always closed.
				listView.onRefreshComplete();
				hideLoading();
				adapter.notifyDataSetChanged();
				// Scrolls to the bottom only for non-pull loads with more than one row, so a
				// pull-down leaves the list where the user pulled it.
				if (this.products.size() > 1 && !pullRefreshing) {
					listView.setSelection(this.products.size() - 1);
				}
				if (pullRefreshing) {
					pullRefreshing = false;
				}
			}
		} else {
			// Mirrors onRequestFailure so the list never stays in the refreshing state.
			listView.onRefreshComplete();
			hideLoading();
			pullRefreshing = false;
		}
	}

	@Override
	public void onRequestFailure(Throwable throwable) {
		super.onRequestFailure(throwable);
		listView.onRefreshComplete();
		hideLoading();
		pullRefreshing = false;
	}

	private void showLoading() {
		if (null != loadingDialog && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	private void hideLoading() {
		if (null != loadingDialog && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in readIntentAndRegister. Clearing the field lets the null
		// check skip a second unregister.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private final class NewsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from the database, which falls back to a server request if the cache is
			// empty.
			if ("com_syvania_revice_new_message_for_products".equals(intent.getAction())) {
				loadProducts();
			}
		}

	}

	private class ProductAdapter extends BaseAdapter {
		/**
		 * These view fields belong to whichever row getView is currently binding, and each call
		 * overwrites them. They are only meaningful during that call.
		 */
		LayoutInflater inflater;
		public TextView timeView;
		public TextView titleView;
		public TextView contentView;
		public SmartImageView picView;
		public LinearLayout mixLayout;
		public RelativeLayout detailLayout;
		// 线
		public ImageView lineTitle;
		public ImageView lineContent;
		// 混合样式
		public TextView mixContent;
		public SmartImageView mixPic;
		List<Mix> mixList;

		private ProductAdapter() {
			this.inflater = LayoutInflater.from(ProductNews.this);
		}

		@Override
		public int getCount() {
			return products != null ? products.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for any position at or beyond the list size instead of throwing.
			if (products == null || products.size() < position + 1)
				return null;
			return products.get(position);

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused when convertView is passed in, but their child views are looked up
			// again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.product_model_item,
						null);
			}

			timeView = (TextView) convertView
					.findViewById(R.id.product_news_time);
			titleView = (TextView) convertView
					.findViewById(R.id.product_news_title);
			contentView = (TextView) convertView
					.findViewById(R.id.product_news_content);
			picView = (SmartImageView) convertView
					.findViewById(R.id.product_news_pic);
			mixLayout = (LinearLayout) convertView.findViewById(R.id.mixLayout);
			detailLayout = (RelativeLayout) convertView
					.findViewById(R.id.read_detailslayout);

			lineTitle = (ImageView) convertView.findViewById(R.id.linetitle);
			lineContent = (ImageView) convertView
					.findViewById(R.id.linecontent);

			timeView.setText(TextUtil
					.formatRelativeTime(products.get(position).PostTime));
			titleView.setText(products.get(position).titlecontent);
			contentView.setText(products.get(position).textcontent);

			// lineContent is hidden in both branches; only lineTitle follows whether text is
			// present.
			if (products.get(position).textcontent != null
					&& !"".equals(products.get(position).textcontent)) {
				contentView.setVisibility(View.VISIBLE);
				lineTitle.setVisibility(View.VISIBLE);
				lineContent.setVisibility(View.GONE);
			} else {
				contentView.setVisibility(View.GONE);
				lineTitle.setVisibility(View.GONE);
				lineContent.setVisibility(View.GONE);
			}

			// piccontent is used as the image address, while picurl is the click target bound
			// below. TextUtil.isEmpty also treats the text "null" as empty.
			if (TextUtil.isEmpty((products.get(position).piccontent))) {
				picView.setVisibility(View.GONE);
			} else {
				picView.setVisibility(View.VISIBLE);
				picView.setImageUrl(products.get(position).piccontent, R.drawable.loading);
			}

			mixList = products.get(position).mix;
			// A reused row still carries the previous item's mix children, so they are removed
			// before new ones are added.
			mixLayout.removeAllViews();
			if (mixList != null && mixList.size() > 0) {

				for (int i = 0; i < mixList.size(); i++) {
					mixLayout.setVisibility(View.VISIBLE);
					View mixView = inflater.inflate(
							R.layout.product_model_mix_item, null);
					// bindMixViews points the adapter's mixContent and mixPic at this child's
					// views for the lines that follow.
					bindMixViews(mixView);
					if (mixList.get(i).content != null
							&& !"".equals(mixList.get(i).content))
						mixContent.setText(mixList.get(i).content);
					else
						mixContent.setText("");
					if (TextUtil.isEmpty(mixList.get(i).pic)) {
						mixPic.setVisibility(View.GONE);
					} else {
						mixPic.setVisibility(View.VISIBLE);
						mixPic.setImageUrl(mixList.get(i).pic, R.drawable.loading);
					}
					
					// MixClickListener copies the adapter's mixList field in its constructor, so
					// it must be created while mixList still holds this row's list, as it is here.
					mixView.setOnClickListener(new MixClickListener(i));

					mixLayout.addView(mixView);
				}

			} else {
				mixLayout.setVisibility(View.GONE);
			}

			// The text-length check below runs after this one and decides the final visibility of
			// detailLayout: it is shown only for text longer than 500 characters.
			if (products.get(position).url != null
					&& !"".equals(products.get(position).url)) {
				detailLayout.setVisibility(View.VISIBLE);
			} else {
				detailLayout.setVisibility(View.GONE);
			}
			// 判断内容字数是否显示较多
			if (products.get(position).textcontent.length() > 500) {
				detailLayout.setVisibility(View.VISIBLE);
			} else {
				detailLayout.setVisibility(View.GONE);
			}
			
			// Each tap target gets its own listener holding its URL; ClickUrlListener ignores null
			// or empty URLs.
			titleView.setOnClickListener(new ClickUrlListener(products.get(position).titleurl));
			contentView.setOnClickListener(new ClickUrlListener(products.get(position).texturl));
			picView.setOnClickListener(new ClickUrlListener(products.get(position).picurl));
			detailLayout.setOnClickListener(new ClickUrlListener(products.get(position).url));

			return convertView;
		}

		private void bindMixViews(View parent) {
			mixContent = (TextView) parent.findViewById(R.id.mix_content);
			mixPic = (SmartImageView) parent.findViewById(R.id.mix_pic);
		}

		private void openArticle(String url) {
			// The title is the BrokerName extra, read again from the Intent that launched this
			// screen.
			String title = getIntent().getStringExtra("BrokerName");
			Intent intent = new Intent();
			intent.putExtra("url", url);
			// Passes the six characters at indices 48 to 53 as productcode, or an empty string
			// when the URL is shorter than 54 characters.
			String params = url.length() >= 54 ? url.substring(48, 54) : "";
			System.out.println("params == " + params);
			intent.putExtra("productcode", params);
			intent.putExtra("title", title);
			// 判断是不是信息中心的经纪公司，丰利和稳健在信息中心
			if (title != null && (title.contains("丰利") || title.contains("稳健"))) {
				intent.putExtra("isInfo", true);
				intent.putExtra("from", "home");
			}
			// 用来鉴别是不是交易助手页面的h5
			intent.putExtra("isProductTool", true);
			intent.setClass(ProductNews.this, InfoWebViewActivity.class);
			ProductNews.this.startActivity(intent);
		}

		class ClickUrlListener implements View.OnClickListener {
			String url;
			
			public ClickUrlListener(String url) {
				this.url = url;
			}
			
			@Override
			public void onClick(View v) {
				if (url != null && !"".equals(url)) {
					String clickUrl;
					// The current token is appended directly to the end of the URL, with no
					// separator added.
					if (url.contains("ryhclienttoken")) {// 这个和客户端交互
						clickUrl = url + app.userInfo.getTokenValue();
					} else {
						clickUrl = url;
					}
					
					System.out.println("clickUrl ===== " + url);
					openArticle(clickUrl);
				}
			}
		}

		class MixClickListener implements View.OnClickListener {
			int position = 0;
			List<Mix> mixList;
			public MixClickListener(int position) {
				this.position = position;
				// The list reference is taken at construction, so later reassignments of the
				// adapter's mixList do not affect this listener.
				this.mixList = ProductAdapter.this.mixList;
			}
			
			@Override
			public void onClick(View v) {
				// Skips a null or empty list, a null entry and an empty url.
				if (mixList != null
						&& mixList.size() != 0
						&& mixList.get(position) != null
						&& !"".equals(mixList.get(position).url)) {
					String url = mixList.get(position).url;
					openArticle(url);
				}

			}
		}
	}
}
