/*
 * Shows a paged list of market news items and opens a web detail page when one is tapped. The
 * constructor builds the view, list, footer and adapter, then calls loadPage, which checks the
 * network and starts a LoadTask asking ServerApi for page pageNo. The answer returns through
 * resultCallback, which posts its type code and list to handler. handler appends items, shows the
 * load-more footer only after a full page, steps pageNo back on error codes and refreshes the
 * adapter. infoItems, pageNo and the footer's visibility are the state these steps share.
 */
package com.stock.ui.stocklist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.InfoMarketBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoListController
{
	private Context context;
	LayoutInflater inflater;
	View rootView;
	
	View footerView = null;
	/**
	 * Doubles as a reset flag: when null, loadPage creates a new list and restarts from page 1.
	 */
	public List<InfoMarketBean> infoItems;
	private String title = "";
	private ListView listView = null;
	InfoAdapter adapter;
	private ProgressDialog progressDialog;
	private int totalCount = 0;
	private String docTypeCode = "1";
	private String keyword = "";
	private int pageNo = 1;
	/**
	 * A page of exactly this many items is taken to mean more may follow, which shows the footer.
	 */
	private int pageSize = 20;
	private ServerApi dataService = ServerApi.getInstance();
	private int newsType = 8;

	public InfoListController(Context context)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		inflateRootView();
		
		bindListView(rootView);
		setItemClickListener();
		initFooterAndAdapter();
		setTitleText();
		// Runs last because it needs the list, footer and adapter above; handler, resultCallback
		// and loadMoreListener are field initializers, so they exist before the constructor body.
		loadPage();
	}
	
	public void clearData(){
		if(null != this.infoItems){
			infoItems.clear();
		}
		// Setting null instead of only clearing makes the next loadPage reset pageNo to 1 and hide
		// the footer.
		this.infoItems = null;
	}
	public View getRootView()
	{
		return rootView;
	}
	
	private void inflateRootView()
	{
		rootView = inflater.inflate(R.layout.view_info, null);
	}
	
	private View.OnClickListener loadMoreListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!CommonUtils.isNetworkAvailable((Activity) context)) {
				return;
			}
			// With one item or none the list is reloaded from page 1; otherwise the next page is
			// requested, and handler steps pageNo back if that request fails.
			if (null != infoItems && infoItems.size() > 1) {
				pageNo = pageNo + 1; // 加载更多
			} else {
				pageNo = 1; // 重新加载
			}
			loadPage();
		}

	};
	public void loadPage() {
		if (CommonUtils.isNetworkAvailable((Activity) context)) {
			if (null == infoItems) {
				infoItems = new ArrayList<InfoMarketBean>();
				pageNo = 1; // 重新加载
				footerView.setVisibility(View.GONE);
			}
			new LoadTask().execute();
		}
	}
	
	class InfoAdapter extends BaseAdapter
   {

		@Override
		public int getCount() {
			if (null != infoItems) {
				return infoItems.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (null != infoItems && infoItems.size() > 0) {
				return infoItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			if (convertView == null)
			{
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.info_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.info_content);
				holder.timeView = (TextView) convertView.findViewById(R.id.info_time);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.titleView.setText(infoItems.get(position).TITLE);
			holder.timeView.setText(infoItems.get(position).PUB_DATE);
			return convertView;
		}
		
		class ViewHolder 
		{
			public TextView titleView;
			public TextView timeView;
		}
	}
	
	/** 
	 * 分页加载资讯列表数据 
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// The loading dialog is not hidden here but in handler, once the server's answer is
			// posted.
			finishLoad(result);
		} 
	 
		protected void finishLoad(Void result) {
			super.onPostExecute(result);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			requestData(params);
			
			return null;
		}
		
		protected Void requestData(Void... arg0) 
		{
			// Passes pageNo as it is at this moment; the data arrives through resultCallback, not
			// as this task's result.
			dataService.fetchMarketComments(pageNo,resultCallback);
			
			return null;
		}
	}
	
	private ResultListener resultCallback = new ResultListener()
   {
		@Override
		public void resultListener(byte type, int count, Object obj) 
		{
			switch (type) 
			{
			case 0:
				if (obj != null)
				{
					// totalCount is stored only for a success carrying data, but every type is
					// still posted to handler.
					totalCount = count;
				}
				break;
			default:
				break;
			}
			Message message = new Message();
			message.what = (int)type;
			message.obj = obj;
			// Posting moves the list and view updates onto the handler's thread, whichever thread
			// this callback runs on.
			handler.sendMessage(message);
		}
	};
	
	/**
	 * Created without a Looper, so it binds to the looper of the thread constructing the
	 * controller, which must have one.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			hideLoading();
			switch (msg.what) 
			{
			case 0:
				List<InfoMarketBean> moreworks = (List<InfoMarketBean>) msg.obj;
				if (moreworks != null && infoItems != null)
				{
					infoItems.addAll(moreworks);
				}
				// With pageSize 20, a page of 20 shows the footer and a page of 13 hides it, after
				// which no further page can be requested.
				if (moreworks != null && moreworks.size() == pageSize) {
					footerView.setVisibility(View.VISIBLE);
				} else {
					footerView.setVisibility(View.GONE);
				}

				break;
			case 1:
				// Undoes the footer's increment so a retry asks for the same page; pageNo never
				// drops below 1.
				if (pageNo > 1)
				{
					pageNo = pageNo - 1;
				}
				CommonUtils.showToast(context,
						"请求数据失败");
				break;
			case 10:
				if (pageNo > 1)
				{
					pageNo = pageNo - 1;
				}
				CommonUtils.showToast(context,"暂无数据");
				break;
			case 112:
				if (pageNo > 1)
				{
					pageNo = pageNo - 1;
				}
				CommonUtils.showToast(context,context.getResources().getString(R.string.time_out));
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
	};
	
	private void bindListView(View view) 
	{
		listView = (ListView) view.findViewById(R.id.info_listview);
	}
	
	private void setItemClickListener() 
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
			{
				Intent intent = new Intent();
				openInfoDetail(intent, position);
			}
		});
	}
	
   /** 
	 * 配置简单列表点击调整到资讯一览的参数 
	 * 
	 */  
	private void openInfoDetail(Intent intent, int position) 
	{
		// Keeps taps at or past the data size, such as the footer row at index size, from reading
		// beyond the list.
		if (position < infoItems.size()) 
		{
			String id =infoItems.get(position).DOC_ID;
			String newstitle = infoItems.get(position).TITLE;
			String shareUrl;
			shareUrl = "http://hd.securities.example/weixin/android/article.aspx?newsid=" + id + "&newstype=" + newsType;
			System.out.println(shareUrl);
			intent.putExtra("shareUrl", shareUrl);
			intent.putExtra("isInfo", true);
			intent.putExtra("newstitle", newstitle);
			// The base detail URL is sent without the id, which travels separately in the "id"
			// extra.
			intent.putExtra("url","http://hd.securities.example/service/ios/DocumentDetail.aspx?docID=");
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.setClass(context,InfoWebViewActivity.class);
			context.startActivity(intent);
		}
	}
	
	private void initFooterAndAdapter()
	{
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中，请稍候...");
		
		footerView = inflater.inflate(R.layout.loadmore, null);
		infoItems = new ArrayList<InfoMarketBean>();
		adapter = new InfoAdapter();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		footerView.setOnClickListener(loadMoreListener);
		footerView.setVisibility(View.GONE);
	}
	
	private void setTitleText() 
	{
		title = "大盘资讯";
	}
	
	private void showLoading()
	{
		if (progressDialog != null && !progressDialog.isShowing()) 
			progressDialog.show();
	}
	
	private void hideLoading()
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
