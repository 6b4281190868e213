/*
 * Shows a list of products fetched from the server and opens a product's link in a web view when
 * its row is tapped. onCreate finds the list view, reads the user's token and the device id, then
 * starts LoadProductsTask, which passes resultCallback to ServerApi.fetchProducts. The callback
 * turns each result into a Message for handler, which hides the progress dialog and, on id 0,
 * replaces products and refreshes ProductAdapter. The adapter, the item click listener and the
 * handler all read the same products field.
 */
package com.stock.ui.product;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ProductBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.AppManager;
import com.stock.utils.AsyncImageLoader;
import com.stock.utils.CommonUtils;
import com.stock.utils.DeviceIdHelper;

import java.io.Serializable;
import java.util.List;

public class Product_Pay extends QiLuBaseActivity {

	 
	private QLRYHAndroidApp app;
	private ListView listView;

	/**
	 * Null until the first successful result; handler replaces the whole list, and the adapter's
	 * count treats null as empty.
	 */
	private List<ProductBean> products; 

	private AsyncImageLoader imageLoader;
	ProductAdapter adapter;
	private ProgressDialog progressDialog;
	LayoutInflater inflater;

	private ServerApi apiClient;
	/**
	 * Both start empty and are filled once in initData; the product request sends them as they are
	 * at that point.
	 */
	private String token="";
	private String macId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_pay_test);
		AppManager.getInstance().addActivity(this);
		// initViews must come before initData, which sets the adapter on listView, and initData
		// before loadProducts, because the request reads token and macId.
		initViews();
		initData();
		showProgress();
		loadProducts(0);
		setListeners();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requests again only while no products have arrived, so coming back to a filled list
		// keeps it without a new request.
		if(products==null||products.size()==0){
			showProgress();
			loadProducts(0);
		}
		com.umeng.a.a_2.b(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		// Drops queued result messages so handler does not touch the list or the dialog after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	/**
	 * 初始化view
	 */
	private void initViews() {
	 
		 listView=(ListView) findViewById(R.id.all_product_listview);
	  
		
	}

	/**
	 * 初始化data
	 */
	private void initData() {
		app = (QLRYHAndroidApp) getApplicationContext();
		 
		imageLoader=new AsyncImageLoader();
		apiClient = ServerApi.getInstance();
		progressDialog=new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("加载中，请稍候...");
		inflater=LayoutInflater.from(this);
		
		DeviceIdHelper deviceIdHelper=new DeviceIdHelper(this);
		macId=deviceIdHelper.getMacId();
		token = app.userInfo.getTokenValue();
		
		adapter=new ProductAdapter();
		listView.setAdapter(adapter);
	}

 
	/**
	 * 初始化点击事件
	 */
	private void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(products==null||products.get(position)==null)
				{
					return;
				}
				Intent intent=new Intent();
				// Rows whose PLink is empty do nothing when tapped; PLink is expected to be
				// non-null here because equals is called on it.
				if (!products.get(position).PLink.equals("")) {
					intent.putExtra("url",products.get(position).PLink);
					intent.putExtra("title", products.get(position).PNAME);
					
					Bundle bundle=new Bundle();
					// The whole bean goes as a Serializable inside a nested Bundle under
					// "product", beside the plain url and title extras.
					bundle.putSerializable("product", (Serializable) products.get(position));
					intent.putExtra("product", bundle);
					
					intent.setClass(Product_Pay.this,InfoWebViewActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
 
	
	private void loadProducts(int loadType) {
		new LoadProductsTask().execute(loadType);
	}
	
	private void showProgress() {
		if (progressDialog!=null&&!progressDialog.isShowing()) 
			progressDialog.show();
	}
	
	private void hideProgress() {
		if (progressDialog!=null&&progressDialog.isShowing()) 
			progressDialog.dismiss();
	}
	
	
	 
	/*
	 *---------------------------------------------------------------------------------
	 *   加载产品
	 *--------------------------------------------------------------------------------- 
	 */

	/**
	 * 加载产品
	 */
	class LoadProductsTask extends AsyncTask< Integer, Integer, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected Void doInBackground(Integer... params) { 
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			finishLoad(result);
		}
		
		protected void finishLoad(Void result){
			super.onPostExecute(result);
		}
		
		/**
		 * Only load type 0 sends a request; any other value returns without calling the server.
		 * The result is always null, because data comes back through resultCallback, not
		 * onPostExecute, so the dialog is closed by handler rather than by this task.
		 */
		protected Void loadInBackground(Integer... pageIndex){
			switch (pageIndex[0]) { 
			case 0:
				apiClient.fetchProducts(token,macId, resultCallback);
				break; 
			default:
				break;
			}
			return null;
		}
	 
	}
	class ProductAdapter extends BaseAdapter
	{ 

		@Override
		public int getCount() {
			return products!=null?products.size():0;
		}

		@Override
		public Object getItem(int position) {
			return products!=null&&products.size()>0?products.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ProductViewHolder viewHolder = null;
			 
			// Rows are recycled: a row is inflated and its views cached in a ProductViewHolder tag
			// only when convertView is null; otherwise the cached holder is reused.
			if(convertView == null){
				viewHolder = new ProductViewHolder();
				
			 
				convertView=inflater.inflate(R.layout.order_item, null);
				viewHolder.icon=(ImageView)convertView.findViewById(R.id.icon_3);
				viewHolder.container=(RelativeLayout)convertView.findViewById(R.id.order);
				viewHolder.title=(TextView)convertView.findViewById(R.id.orderTitle);
				convertView.setTag(viewHolder);
			}else{ 
				viewHolder = (ProductViewHolder) convertView.getTag();
			}
			viewHolder.title.setText(products.get(position).PNAME);
			final String url=products.get(position).PImage;
			
			 
			// Tagging the icon with its URL lets the load callback find the row by that tag; if
			// the row has since been reused for another product, the lookup no longer finds it, so
			// the image does not land on the wrong row.
			viewHolder.icon.setTag(url);
			Drawable cachedImage = imageLoader.loadImage(Product_Pay.this, url,
			new AsyncImageLoader.ImageLoadedCallback() {
				@Override
				public void onImageLoaded(Drawable imageDrawable, String imageUrl) {
					ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
					Log.i("test", "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
					if (imageViewByTag!=null&&imageDrawable != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
						 
					}
				}
			});
			// Shows the placeholder icon until the asynchronous load delivers the image; a
			// drawable already cached is shown at once.
			if (cachedImage == null) { 
				viewHolder.icon.setImageResource(R.drawable.tuijian_icon);
						 
			}else{ 
				viewHolder.icon.setImageDrawable(cachedImage);
			}
			
			
			// A single row gets bg_one; otherwise the first gets top_bg, the last down_bg and the
			// rest line_middle. For three products: top_bg, line_middle, down_bg.
			if(products.size()==1)
			{
				viewHolder.container.setBackgroundResource(R.drawable.bg_one);
			}else{
				if(position==0){
					viewHolder.container.setBackgroundResource(R.drawable.top_bg); 
				 }else if(position==products.size()-1)
				 {
					viewHolder.container.setBackgroundResource(R.drawable.down_bg);  
				 }else{
					 viewHolder.container.setBackgroundResource(R.drawable.line_middle); 
				 }
			}
			
		

			return convertView;
		}

	}
	
	class ProductViewHolder 
	{ 
		 public ImageView icon;
		 public TextView title; 
		 public RelativeLayout container;
	}
		
	/**
	 * Forwards the result id and payload as a Message so that list and dialog work runs in
	 * handler, on the thread that created it.
	 */
	private ResultListener resultCallback = new ResultListener() {
 
		
		@Override
		public void resultListener(byte id, Object object) {
			Message msg = new Message();
			msg.what = id;
			msg.obj = object;
			handler.sendMessage(msg); 
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is hidden for every result id, including unknown ones, before the id is
			// examined.
			hideProgress();
			switch (msg.what) {
			case 0:
				// Id 0 carries the new list, cast to a List of ProductBean, then the adapter
				// redraws; ids 112, 1 and 10 only show a toast and keep the current list.
				products = (List<ProductBean>) msg.obj; 
				adapter.notifyDataSetChanged();
				break;
		 
				 
			case 112:
				CommonUtils.showToast(Product_Pay.this, getResources().getString(R.string.time_out));
				break;
			case 1:
				CommonUtils.showToast(Product_Pay.this, "请求数据失败");
				break;
			case 10:
				CommonUtils.showToast(Product_Pay.this, "暂无数据");
				break;			 
				default:
				break;

			}
		}
	};	
	
	 
	
}
