/*
 * Shows news for one stock in five tabs (notices, news, research, comments and grades), loads each
 * list a page at a time from ServerApi, and opens a tapped item in InfoWebViewActivity. The
 * constructor builds the layout, adapter, footer and tab group; fetching starts with loadPage or a
 * tab change. Each LoadTask remembers the value of loadGeneration when it is created. Its request
 * callback passes a reply on to resultCallback only if no tab switch has happened since.
 * resultCallback posts every outcome to the handler, which appends the page to items and decides
 * whether the load-more footer shows. The fields page, listName and category are shared state, and
 * the next request and any opened article read them.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.InfoBean;
import com.stock.ui.zixun.InfoWebViewActivity;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class InfoPanel {
	View rootView;
	private Context context;
	private LinearLayout titleLayout = null;
	InfoAdapter adapter;
	LayoutInflater inflater;
	private ProgressDialog progressDialog;
	View loadMoreView = null;
	private String title = "";
	private ListView listView = null;
	
	/**
	 * The rows the adapter shows; it is null only after clear(), until the next loadPage.
	 */
	public List<InfoBean> items;
	private int total = 0;
	/**
	 * Empty until initTitleLayout sets the notices list; each tab then replaces it.
	 */
	private String listName = ""; // 拉取数据的列表名
	private String type = "stock";
	private String stockCode = "";
	private int page = 1;
	private int pageSize = 20;
	private ServerApi dataManager = ServerApi.getInstance();
	private RadioButton noticeRadio = null;
	private RadioButton newsRadio = null;
	private RadioButton researchRadio = null;
	private RadioButton commentsRadio = null;
	private RadioButton gradeRadio = null;
	private RadioGroup radioGroup = null;
	/**
	 * Goes into an opened article's share link: 0 for notices, 2 for news, 1 for research, 3 for
	 * comments and 4 for grades.
	 */
	private int category = 0;
	/**
	 * Raised on every tab switch and copied by each new LoadTask; replies from an older value are
	 * thrown away. It is volatile because the callback may read it on another thread.
	 */
	private volatile int loadGeneration = 0;
	
	/**
	 * The inflater is created first because inflateView and initList both use it. After that the
	 * order follows the same needs as the view fields.
	 */
	public InfoPanel(Context context,String code) {
		this.context = context;
		inflater = LayoutInflater.from(context);	
		this.stockCode = code;
		
		inflateView();
		bindViews(rootView);
		setupListView();
		initList();
		initTitle();
	}


	/**
	 * Drops the list, so the adapter shows nothing and the handler skips appending until loadPage
	 * makes a new list at page 1.
	 */
	public void clear() {
		if ( items != null ) {
			items.clear();
		}

		items = null;
	}

	public View getView3(){
		return rootView;
	}
	
	private void inflateView(){
		rootView = inflater.inflate(R.layout.view_info, null);		
	}
	
	/**
	 * Does nothing offline and casts context, so context must be an Activity. A null list is
	 * rebuilt here with page reset to 1.
	 */
	public void loadPage(){
		if(CommonUtils.isNetworkAvailable((Activity)context)){
			if(items == null){
				items = new ArrayList<InfoBean>();
				page = 1;
				loadMoreView.setVisibility(View.GONE);
			}
			new LoadTask().execute();
		}
	}
	private void bindViews(View v) {		
		listView = (ListView) v.findViewById(R.id.info_listview);
		titleLayout = (LinearLayout)v.findViewById(R.id.titleLayout);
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
		// Reports, grades and industry report lists open the report-detail page; every other list
		// opens the document-detail page.
		String url = listName.equals("reportslist")||listName.equals("levelslist")||listName.equals("industryreportslist")?"http://news.example/service/ios/ReportDetail.aspx?docID=":"http://news.example/service/ios/DocumentDetail.aspx?docID=";
		// Taps at or beyond the item count are ignored. For example, with 20 items, position 20
		// does nothing.
		if(position < items.size()){
			String id = items.get(position).id;
			String newstitle = items.get(position).title ;
			// The share link pairs the item id with the current tab's category number.
			String shareUrl = "http://news.example/weixin/android/article.aspx?newsid="+id+"&newstype="+category;		
            System.out.println(shareUrl);
            intent.putExtra("shareUrl", shareUrl);
            intent.putExtra("isInfo", true);
            intent.putExtra("newstitle", newstitle);			
			intent.putExtra("url", url);
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.setClass(context, InfoWebViewActivity.class);
			context.startActivity(intent);
		}
		
	}
	
	private void initList() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("加载中，请稍候...");		

		loadMoreView = inflater.inflate(R.layout.loadmore, null);
		items = new ArrayList<InfoBean>();
		adapter = new InfoAdapter();
		// The footer must be added before setAdapter for older ListView versions. It stays hidden
		// until a full page arrives.
		listView.addFooterView(loadMoreView);
		listView.setAdapter(adapter);
		loadMoreView.setOnClickListener(loadMoreListener);
		loadMoreView.setVisibility(View.GONE);
	}
	
	private void initTitle(){
		initTitleLayout();
		title = "公告";
	}
	
	private void clearItems() {
		if (items != null)
			items.clear();
		adapter.notifyDataSetChanged();
	}
	
	private void initTitleLayout() {
		titleLayout.removeAllViews();
			
		View view = inflater.inflate(R.layout.info_title_gegu, null);
		titleLayout.addView(view);
		radioGroup = (RadioGroup)view.findViewById(R.id.info_title_geguGroup);
		
		noticeRadio = (RadioButton)view.findViewById(R.id.notice);
		newsRadio = (RadioButton)view.findViewById(R.id.news);
		researchRadio = (RadioButton)view.findViewById(R.id.research_programme);
		commentsRadio = (RadioButton)view.findViewById(R.id.comments);
		gradeRadio = (RadioButton)view.findViewById(R.id.grade);
		radioGroup.setOnCheckedChangeListener(checkedListener);
				
		// Default state matches the notices title that initTitle sets right after.
		page = 1;
		listName = "noticeslist";
	}
	
	private OnCheckedChangeListener  checkedListener = new OnCheckedChangeListener(){

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			page = 1;
			// The generation is raised before the list is cleared, so a reply still in flight for
			// the old tab cannot add its rows to the new tab. For example, with a news request
			// pending, choosing grades moves the generation from 1 to 2, and the news reply,
			// tagged 1, is dropped.
			loadGeneration++;
			clearItems();	
			loadMoreView.setVisibility(View.GONE);
			switch (checkedId) {
			case R.id.notice:
				noticeRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				researchRadio.setTextColor(context.getResources().getColor(R.color.white));
				commentsRadio.setTextColor(context.getResources().getColor(R.color.white));
				gradeRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "公告";
				category = 0;
				listName = "noticeslist";
				loadPage();
				break;
			case R.id.news:
				noticeRadio.setTextColor(context.getResources().getColor(R.color.white));
				newsRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				researchRadio.setTextColor(context.getResources().getColor(R.color.white));
				commentsRadio.setTextColor(context.getResources().getColor(R.color.white));
				gradeRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "新闻";
				category = 2;
				listName = "newslist";
				loadPage();
				break;
			case R.id.research_programme:
				noticeRadio.setTextColor(context.getResources().getColor(R.color.white));
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				researchRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				commentsRadio.setTextColor(context.getResources().getColor(R.color.white));
				gradeRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "研究报告";
				category = 1;
				listName = "reportslist";
				loadPage();
				break;
			case R.id.comments:
				noticeRadio.setTextColor(context.getResources().getColor(R.color.white));
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				researchRadio.setTextColor(context.getResources().getColor(R.color.white));
				commentsRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				gradeRadio.setTextColor(context.getResources().getColor(R.color.white));
				title = "点评";
				category = 3;
				listName = "commentslist";
				loadPage();
				break;
			case R.id.grade:
				noticeRadio.setTextColor(context.getResources().getColor(R.color.white));
				newsRadio.setTextColor(context.getResources().getColor(R.color.white));
				researchRadio.setTextColor(context.getResources().getColor(R.color.white));
				commentsRadio.setTextColor(context.getResources().getColor(R.color.white));
				gradeRadio.setTextColor(context.getResources().getColor(R.color.jinsezi));
				title = "评级";
				category = 4;
				listName = "levelslist";
				loadPage();
				break;

			default:
				break;
				
			}
		}
		
	};
	
	private OnClickListener loadMoreListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns before touching page so that, when offline, the counter does not move ahead
			// while no request is made.
			if(!CommonUtils.isNetworkAvailable((Activity)context))
				return;
			// Moves forward only when more than one item is shown; otherwise it restarts at page
			// 1.
			if(items != null && items.size() > 1) {
				page++;
			} else
				page = 1;
			loadPage();
		}
	};
	
	private void showProgress(){
		if(progressDialog != null && !progressDialog.isShowing())
			progressDialog.show();
	}
	
	private void hideProgress(){
		if(progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Reached only through the generation check in LoadTask. It stores err as the total on success
	 * and forwards every outcome to the handler.
	 */
	private ResultListener resultCallback = new ResultListener() {
		@Override
		public void resultListener(byte what, int err, Object obj) {
			switch (what) {
			case 0: {
					if(obj != null) {
						total = err;								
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
	 * Bound to the Looper of the constructing thread. It hides the progress dialog for every
	 * message and always refreshes the adapter afterwards.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		hideProgress();

            switch (msg.what) {
            case 0:
            	Object obj = msg.obj;
            	List<InfoBean> lst = (List<InfoBean>)obj;
            	if(lst != null && items != null) {
            		items.addAll(lst);
            	}	
            	// A null list counts as zero, which hides the footer; exactly 20 items show it,
            	// because another page may exist.
            	int size = lst != null ? lst.size() : 0;
            	if(size == pageSize)
            		loadMoreView.setVisibility(View.VISIBLE);
            	else
            		loadMoreView.setVisibility(View.GONE);
                break;
            // Codes 10, 1 and 112 each step page back, so a later load-more asks for the failed
            // page again. For example, a failure on page 2 sets page back to 1.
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
	
    private class LoadTask extends AsyncTask<Void, Integer, Void> {
        /**
         * Set when loadPage creates the task, so it records the tab that was current at that
         * moment.
         */
        private final int generation = loadGeneration;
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
    		// listName, stockCode, page and pageSize are read now, on the background thread. The
    		// wrapping listener compares the remembered generation with the current one and passes
    		// the reply on only when they match.
    		dataManager.fetchInformationByStocks(listName,type,stockCode,page,pageSize,new ResultListener() {
    			@Override
    			public void resultListener(byte what, int err, Object obj) {
    				if (generation == loadGeneration)
    					resultCallback.resultListener(what, err, obj);
    			}
    		});
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishLoad(result);
        }
    }
    
    class InfoAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items != null ? items.size():0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null for an empty or cleared list instead of indexing into it.
			return items != null && items.size() > 0 ? items.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row reuses the ViewHolder in its tag and skips the inflate and the view
            // lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.info_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.info_content);
                holder.timeView = (TextView)convertView.findViewById(R.id.info_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(items.get(position).title);
            holder.timeView.setText(items.get(position).date);
            return convertView;
		}
		
        class ViewHolder {
            public TextView titleView,timeView;

        }
    }
}
