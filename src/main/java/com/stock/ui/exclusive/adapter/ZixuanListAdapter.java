/*
 * Backs the editable watchlist: each zixuan_item row shows a stock's name and code with a delete
 * button. A press runs DeleteTask, which shows the progress dialog and sends the stock's inner
 * code and this adapter's token to ServerApi. The reply reaches handler as a Message carrying the
 * bean itself. On type 0, handler removes that bean, refreshes the rows and finishes the hosting
 * Activity once the list is empty. Other known types only show a toast.
 */
package com.stock.ui.exclusive.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ServiceStockBean;
import com.stock.utils.CommonUtils;

import java.util.List;

/**
 * 编辑自选股列表的适配器
 */
public class ZixuanListAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceStockBean> stocks = null;

	LayoutInflater inflater = null;
	private ProgressDialog progressDialog;
	
	QLRYHAndroidApp app;
	ServerApi stockService;
	
	String token = "";
	int selectedPos = -1;
	
	
	
	
	public ZixuanListAdapter(Context context,
			List<ServiceStockBean> stocks) {
		this.context = context;
		this.stocks = stocks;
		inflater = LayoutInflater.from(context);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("请稍候...");
		app = (QLRYHAndroidApp)context.getApplicationContext();
		// The token is read once per adapter. EditZixuanListActivity builds a new adapter after
		// each load, so each one gets the token current at that time.
		token = app.userInfo.getTokenValue();
		stockService = ServerApi.getInstance();
		
	}

	@Override
	public int getCount() {
		return stocks != null ? stocks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return stocks != null && stocks.size() > 0 ? stocks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ZixuanViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.zixuan_item, null);
			holder = new ZixuanViewHolder();
			holder.deleteButton = (Button)convertView.findViewById(R.id.zixuan_delete);
			holder.nameText = (TextView)convertView.findViewById(R.id.zixuan_stockname);
			holder.codeText = (TextView)convertView.findViewById(R.id.zixuan_stockcode);
			convertView.setTag(holder);
		} else {
			holder = (ZixuanViewHolder) convertView.getTag();
		}
		if (stocks != null && stocks.size() > 0) {
			ServiceStockBean bean = stocks.get(position);
			holder.nameText.setText(bean.StockName);
			holder.codeText.setText(bean.StockCode);
			// A new listener on each bind keeps a recycled row's button tied to its current
			// position.
			holder.deleteButton.setOnClickListener(new DeleteClickListener(position));
		}

		return convertView;
	}
	
	class ZixuanViewHolder{
		public Button deleteButton;
		public TextView nameText;
		public TextView codeText;
	}
	
	
	class DeleteClickListener implements View.OnClickListener{

		int position = 0;
		
		public DeleteClickListener(int pos){
			position = pos;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// A new DeleteTask is needed per press because an AsyncTask instance can run only
			// once. Two quick presses start two separate deletes.
			new DeleteTask().execute(position);
			
		}
		
	}
	
	
	
	
	/**
	 * 从自选股中删除股票
	 *
	 */
	class DeleteTask extends AsyncTask<Integer, Integer, Void>
	{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected void onPostExecute(Void result) {
			onResult(result);
		}
		
		protected void onResult(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			return deleteStock(params);
		}

		protected Void deleteStock(Integer... params) {
			// Runs on a background thread. Each request carries its own row so the handler
			// knows which row to remove.
			final ServiceStockBean bean = stocks.get(params[0]);
			String innercode = bean.InnerCode;
			selectedPos = params[0];
			stockService.deleteZxgList(token, innercode, new ResultListener(){
				@Override
				public void resultListener(byte type, Object obj) {
					Message msg = new Message();
					msg.what = type;
					// The server's obj is dropped and the bean is sent in its place.
					msg.obj = bean;
					handler.sendMessage(msg);
				}
			});
			return null;
		}
	}
	
	private ResultListener resultCallback = new ResultListener(){



		@Override
		public void resultListener(byte type, Object obj) {
			Message msg = new Message();
			msg.what = type;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
		
	};
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every reply type. With several deletes in flight, the
			// first reply hides it.
			hideProgress();
			switch(msg.what){
			case 0:
				Object obj = msg.obj;
				
				// Removes the row this reply belongs to, if it is still in the list.
				if(obj != null){
					stocks.remove(obj);
				}
				ZixuanListAdapter.this.notifyDataSetChanged();
				CommonUtils.showToast(context, "删除成功");
				// Removing the last stock closes the screen. This cast requires context to be an
				// Activity.
				if(stocks.size() == 0){
					CommonUtils.showToast(context, "已无自选股");
					((Activity)context).finish();
				}
				break;
			case 1:
				CommonUtils.showToast(context, "请求数据失败");
				break;
			case 112:
				CommonUtils.showToast(context, context.getResources().getString(R.string.time_out));
			    break;
			case 10:
				CommonUtils.showToast(context, "暂无数据");
				break;
			}
		}
		
	};
	
	/**
	 * 显示进度条
	 */
	private void showProgress(){
		if(progressDialog != null && !progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	/**
	 * 隐藏进度条
	 */
	private void hideProgress(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	
}
