/*
 * Shows the signed-in user's watchlist so it can be edited. On every resume, LoadZixuanTask shows
 * a progress dialog and asks ServerApi for the list, using the token read in initData. The reply
 * comes through resultCallback, which only wraps it in a Message for handler. handler dismisses
 * the dialog and, for type 0, builds a new ZixuanListAdapter from the returned list; other known
 * types show a toast. The back button closes the screen and the search icon opens
 * LocalSearchActivity.
 */
package com.stock.ui.exclusive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.QL.QLRYHAndroid.LocalSearchActivity;
import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.activity.QiLuBaseActivity;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.ServiceStockBean;
import com.stock.ui.exclusive.adapter.ZixuanListAdapter;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

import java.util.List;

public class EditZixuanListActivity  extends  QiLuBaseActivity implements View.OnClickListener {

	private Button backButton = null;
	private ImageView searchImage = null;
	private ListView listView = null;
	
	ServerApi  stockService;
	private ProgressDialog progressDialog;
	
	ZixuanListAdapter zixuanAdapter;

	private List<ServiceStockBean> stockList;
	
	QLRYHAndroidApp app;
	
	private String token; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_zixuan);
		AppManager.getInstance().addActivity(this);
		// bindViews must run first, because initData and bindListeners both use the views it looks
		// up.
		bindViews();
		initData();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, not only after onCreate, so coming back from the
		// search screen refreshes it. A new task is built each time because an AsyncTask instance
		// can execute only once.
		LoadZixuanTask task = new LoadZixuanTask();
		task.execute();
		com.umeng.a.a_2.b(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.a_2.a(this);
	}
	
	
	/**
	 * 绑定view
	 */
	private void bindViews(){
		backButton = (Button)findViewById(R.id.zixuan_back);
		searchImage = (ImageView)findViewById(R.id.zixuan_search);
		listView = (ListView)findViewById(R.id.zixuan_listview);
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		app = (QLRYHAndroidApp)getApplicationContext();
		// The token is captured once, and every later load from this screen sends this same value.
		token = app.userInfo.getTokenValue();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍候...");
		stockService = ServerApi.getInstance();
		// stockList is still null here, so the adapter starts with zero rows until handler
		// replaces it.
		zixuanAdapter = new ZixuanListAdapter(EditZixuanListActivity.this, stockList);
		listView.setAdapter(zixuanAdapter);
	}
	/**
	 * 绑定事件
	 */
	private void bindListeners(){
		backButton.setOnClickListener(this);
		searchImage.setOnClickListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				return false;
			}
			
		});
	}
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.zixuan_back:
			finish();
			break;
		case R.id.zixuan_search:
			openSearch();
			break;
			default:
				break;
		}

	}
	/**
	 * 打开搜索界面
	 */
	private void openSearch(){
		Intent intent = new Intent();
		intent.setClass(EditZixuanListActivity.this, LocalSearchActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * 获取自选股数据
	 *
	 */
	class LoadZixuanTask extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected void onPostExecute(Void result) {
			finishTask(result);
		}
		
		protected void finishTask(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return runInBackground(arg0);
		}

		protected Void runInBackground(Void... arg0) {
			// The list arrives only through resultCallback, never as this task's result. Closing
			// the dialog shown in onPreExecute is therefore left to handler.
			stockService.fetchZxgList(token, resultCallback);
			return null;
		}
	}
	
	/**
	 * Passes the reply type and payload to handler in a Message. handler is created with the
	 * activity, so the list and toasts are handled on its looper. The index argument is ignored.
	 */
	private ResultListener resultCallback = new ResultListener(){

		@Override
		public void resultListener(byte type, Object obj , int index) {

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
			hideProgress();
			// Types 1, 112 and 10 only show a toast and keep the current list. Any other type just
			// closes the dialog.
			switch(msg.what){
			case 0:
				Object obj = msg.obj;
				stockList = (List<ServiceStockBean>)obj;
				// A new adapter is built instead of refreshing the old one, because the old
				// adapter keeps the list reference it was given, which was null before the first
				// load.
				zixuanAdapter = new ZixuanListAdapter(EditZixuanListActivity.this, stockList);
				listView.setAdapter(zixuanAdapter);
				break;
			case 1:
				CommonUtils.showToast(EditZixuanListActivity.this, "请求数据失败");
				break;
			case 112:
				CommonUtils.showToast(EditZixuanListActivity.this, getResources().getString(R.string.time_out));
			    break;
			case 10:
				CommonUtils.showToast(EditZixuanListActivity.this, "暂无数据");
				break;
			}
		}
		
	};
	
	/**
	 * 显示进度条
	 */
	private void showProgress(){
		// The isShowing check stops repeated show calls when loads overlap. Outside touches cannot
		// cancel the dialog, so it stays until handler dismisses it.
		if(progressDialog != null && !progressDialog.isShowing()){
			progressDialog.setCanceledOnTouchOutside(false);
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
