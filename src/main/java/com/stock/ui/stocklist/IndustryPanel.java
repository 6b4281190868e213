/*
 * Shows one stock's industry articles in a list with three tabs, loads them a page at a time from
 * ServerApi, and opens a tapped article in InfoWebViewActivity. The constructor builds the layout,
 * adapter, footer and tab group, but does not fetch anything; fetching starts with loadPage or a
 * tab change. Each fetch runs in a LoadTask whose request reports to resultCallback. That callback
 * stores the total and the "belongs" text, then posts a Message to the handler, which appends the
 * page to industryItems, the list the adapter reads. The fields page, listName and newsType are
 * shared state, and each next request reads them.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.InfoIndustryBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class IndustryPanel {
	View rootView;

	Context context;
	QLRYHAndroidApp app;
	private LayoutInflater inflater;
	private Button button = null;
	private LinearLayout titleLayout = null;
	private String title = "";
	private TextView belongsView = null;
	/**
	 * Filled from the server's reply on success and shown by the handler in belongsView as the
	 * stock's industry label.
	 */
	public String belongs = "";
	private ListView listView = null;
	
	private int total = 0;
	private String type = "stock";
	private String token = "";
	private String stockCode = "";
	/**
	 * Goes into the share link of an opened article; each tab sets its own value (5, 7 or 6).
	 */
	private int newsType = 5;
	/**
	 * Tells ServerApi which list to fetch; each tab change replaces it before loadPage runs.
	 */
	private String listName = "industrynewslist";// 拉取数据的列表名
	/**
	 * One-based page counter; load-more raises it, and a failed or empty reply lowers it again.
	 */
	private int page = 1;
	private int pageSize = 20;
	private ProgressDialog progressDialog;
	IndustryAdapter adapter;
	private ServerApi dataManager = ServerApi.getInstance();
	public List<InfoIndustryBean> industryItems;
	private RadioButton newsRadio = null;
	private RadioButton reportRadio = null;
	private RadioButton trendsRadio = null;
	private RadioGroup radioGroup = null;
	View loadMoreView = null;

    /**
     * Unlike clearItems, this drops the list itself, so the adapter reports zero rows and the
     * handler skips appending until loadPage creates a new list and resets page to 1.
     */
    public void clear() {
        if ( industryItems != null ) {
            industryItems.clear();
        }

        industryItems = null;
    }

	/**
	 * The order matters: bindViews needs rootView from inflateView, initList needs the inflater
	 * and listView, and initTitle needs titleLayout. The token is read once here and reused by
	 * every request.
	 */
	public IndustryPanel( Context context, String stockCode ) {
		this.context = context;
		this.stockCode = stockCode;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		token = app.userInfo.getTokenValue();
		inflateView();
		bindViews(rootView);
		setupListView();
		initList();
		initTitle();
	}
	
	/**
	 * Moves to the next page only when more than one item is already shown; otherwise it starts
	 * over at page 1. For example, 20 items on page 1 make page 2.
	 */
	private OnClickListener loadMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(industryItems != null && industryItems.size() > 1) {
				page++;
			} else
				page = 1;
			loadPage();
		}
	};
	
	
	public View getView2(){
		return rootView;
	}
	
	private void inflateView(){
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.market_info_hangye, null);
	}
	
	/**
	 * Does nothing when the network is down, and casts context, so context must be an Activity.
	 * After clear() it rebuilds the list and restarts at page 1.
	 */
	public void loadPage(){
		if(CommonUtils.isNetworkAvailable((Activity)context)){
			if(industryItems == null){
				industryItems = new ArrayList<InfoIndustryBean>();
				page = 1;
				loadMoreView.setVisibility(View.GONE);
			}
			new LoadTask().execute();
		}
	}
	private void bindViews(View v) {		
		listView = (ListView) v.findViewById(R.id.info_listview);
		titleLayout = (LinearLayout)v.findViewById(R.id.titleLayout);
		belongsView = (TextView)v.findViewById(R.id.belongs);
	}
	
	private void setupListView(){
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				openArticle(intent, position);
			}			
		});		
	}
	
	/**
	 * 打开文章
	 * 
	 * @param intent
	 * @param position
	 */
	private void openArticle(Intent intent, int position) {
		// position indexes industryItems directly, so the row order must match the list the
		// adapter shows.
		String id = industryItems.get(position).id;
		String newstitle = industryItems.get(position).title;
		// The share link pairs the article id with the current tab's newsType; the "url" extra
		// below carries only a prefix, and the id is passed separately.
		String url = "http://news.example/weixin/android/article.aspx?newsid="+id+"&newstype="+newsType;		
		System.out.println(url);
		intent.putExtra("shareUrl", url);
		intent.putExtra("isInfo", true);
		intent.putExtra("newstitle", newstitle);
		intent.putExtra("url", "http://news.example/service/ios/DocumentDetail.aspx?docID=");
		intent.putExtra("id", id);
		// Passes the current tab's name, so the opened page is titled by the active tab.
		intent.putExtra("title", title);
		intent.setClass(context, InfoWebViewActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The footer is added before setAdapter, because older ListView versions accept footers only
	 * before an adapter is set. It stays hidden until a full page arrives.
	 */
	private void initList() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中，请稍候...");		

		loadMoreView = inflater.inflate(R.layout.loadmore, null);
		industryItems = new ArrayList<InfoIndustryBean>();
		adapter = new IndustryAdapter();
		listView.addFooterView(loadMoreView);
		listView.setAdapter(adapter);
		loadMoreView.setOnClickListener(loadMoreListener);
		loadMoreView.setVisibility(View.GONE);
	}
	
	private void initTitle(){
		initTitleLayout();		
		// Matches the news tab that initTitleLayout selects as the default listName.
		title = "行业新闻";
	}
	
	private OnCheckedChangeListener  checkedListener = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Every tab switch restarts at page 1, empties the shown rows and hides the footer
			// before anything else. Each case then sets newsType and listName before loadPage, so
			// the request uses the new tab's list. For example, choosing the research tab gives
			// newsType 7 and industryreportslist at page 1.
			page = 1;
			clearItems();	
			loadMoreView.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.busness_new://行业新闻
				newsRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				reportRadio.setTextColor(context.getResources().getColor(R.color.white));
				trendsRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "行业新闻";
				newsType = 5;
				listName = "industrynewslist";
				loadPage();
				break;
			case R.id.busness_reseach://研究报告
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				reportRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				trendsRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "研究报告";
				newsType = 7;
				listName = "industryreportslist";
				loadPage();
				break;
			case R.id.busness_trends://行业动向
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				reportRadio.setTextColor(context.getResources().getColor(R.color.white));
				trendsRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				title = "行业动向";
				newsType = 6;
				listName = "industrytrendslist";
				loadPage();
				break;

			default:
				break;
				
			}
		}
		
	};
	
	/**
	 * Keeps the list object, so loadPage does not reset page, and the adapter is told to redraw
	 * the empty list.
	 */
	private void clearItems() {		
		if (industryItems != null)
			industryItems.clear();
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Replaces any earlier title view, hooks the tab listener and restores the news defaults for
	 * page and listName.
	 */
	private void initTitleLayout() {
		titleLayout.removeAllViews();
		View view = inflater.inflate(R.layout.info_title_hangye, null);
		titleLayout.addView(view);
		radioGroup = (RadioGroup)view.findViewById(R.id.hangeyeRadiogroup);
		
		newsRadio = (RadioButton)view.findViewById(R.id.busness_new);
		reportRadio = (RadioButton)view.findViewById(R.id.busness_reseach);
		trendsRadio = (RadioButton)view.findViewById(R.id.busness_trends);
		radioGroup.setOnCheckedChangeListener(checkedListener);
		
		page = 1;
		listName = "industrynewslist";
	}
	
	private void showProgress(){
		if(progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}
	
	private void hideProgress(){
		// Skips dismissing once the Activity is finishing, when the dialog's window may already be
		// gone.
		if(progressDialog != null && progressDialog.isShowing() && !((Activity)context).isFinishing())
			progressDialog.dismiss();
	}
	
	/**
	 * Records state only on success (what 0). Every outcome, including errors, is forwarded
	 * through the handler, so view changes happen on the handler's thread.
	 */
	private ResultListener resultCallback = new ResultListener() {
		@Override
		public void resultListener(byte what, StringBuffer belongs, int err, Object obj) {
			switch (what) {
			case 0: {
					if(obj != null) {
						// On success the err argument holds the total count and is stored as such.
						total = err;
						IndustryPanel.this.belongs = belongs.toString();						
					}
				}
				break;
			default:
				break;
			}
			Message msg = new Message();
			msg.what = what;
			msg.obj = obj;
			handler.sendMessage(msg);			
		}
	};
	
	/**
	 * Created during construction, so it is bound to the Looper of the thread that builds the
	 * panel. It hides the progress dialog on every outcome and always refreshes the adapter at the
	 * end.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		hideProgress();

            switch (msg.what) {
            case 0:
            	Object obj = msg.obj;
            	// Combines app.filterText with the belongs value stored by resultCallback just
            	// before this message was posted.
            	belongsView.setText(app.filterText+"属"+"["+belongs+"]");
            	List<InfoIndustryBean> lst = (List<InfoIndustryBean>)obj;
            	if(industryItems != null && lst != null) {
            		industryItems.addAll(lst);
            	}	
            	int size = lst.size();
            	// A full page of 20 suggests more may follow, so the footer is shown; for example,
            	// 13 items mark the last page and hide it.
            	if(size == pageSize)
            		loadMoreView.setVisibility(View.VISIBLE);
            	else
            		loadMoreView.setVisibility(View.GONE);
                break;
            // Codes 10, 1 and 112 each roll page back, so the next load-more asks for the same
            // page again. For example, a timeout on page 3 sets page to 2, and the next click
            // moves it to 3 again.
            case 10: {
        		if(page > 1)
        			page--;
                CommonUtils.showToast(context, "暂无数据");				
            }
            break;
            case 1:
            	if(page > 1)
        			page--;
                CommonUtils.showToast(context, "请求数据失败");
                break;
            case 112:
            	if(page > 1)
        			page--;
                CommonUtils.showToast(context, context.getResources().getString(R.string.time_out));
                break;
            default:
                break;
            }
            adapter.notifyDataSetChanged();
		}
	};
	
    /**
     * The progress dialog appears on the UI thread before the request. Results come through
     * resultCallback, not onPostExecute, which only passes the call on to the superclass.
     */
    private class LoadTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            return requestData(arg0);
        }

        protected void finishLoad(Void result) {
            super.onPostExecute(result);
        }

        protected Void requestData(Void... arg0) {
        	// Reads listName, page and the other fields when the background work runs, not when
        	// the task was created.
        	dataManager.fetchStocksInformation(listName, type, page, pageSize, stockCode, token, resultCallback);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }
    }
    
    /**
     * Reads industryItems live, so changes to that list appear after notifyDataSetChanged.
     */
    class IndustryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return industryItems != null ? industryItems.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty or cleared list instead of indexing it.
			return industryItems != null && industryItems.size() > 0 ? industryItems.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row keeps its ViewHolder in the tag, so the two TextViews are looked up
            // only once per row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.info_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.info_content);
                holder.timeView = (TextView)convertView.findViewById(R.id.info_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(industryItems.get(position).title);
            holder.timeView.setText(industryItems.get(position).date);
            return convertView;
		}
		
        class ViewHolder {
            public TextView titleView,timeView;

        }
    }

}
