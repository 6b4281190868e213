/*
 * Shows a paged list of information items in one of three modes chosen by the "info_type" intent
 * extra, and opens a tapped item in InfoWebViewActivity. Each mode keeps its own bean list and tab
 * header. onCreate binds the views, wires the listeners, sets up the list and the tab header, then
 * starts the first load. LoadInfoTask sends the shared fields requestType, filter, page, pageSize,
 * searchKey and categoryCode to ServerApi.fetchInformation, and replies come back through
 * resultCallback and messageHandler, which append to the active list. A tab switch or an industry
 * pick resets page to 1 and clears the lists before reloading, while a tap on the footer row
 * raises page to append the next page.
 */
package com.stock.ui.zixun;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.activity.QiLuBaseActivity;
import com.stock.data.InfoBean;
import com.stock.data.InfoIndustryBean;
import com.stock.data.InfoMarketBean;
import com.stock.utils.AppManager;
import com.stock.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewInfoListActivity extends QiLuBaseActivity implements View.OnClickListener {
    /**
     * Mode read in initViews: 1 uses infoList, 2 uses industryInfoList, 3 uses marketInfoList. Any
     * other value leaves all three lists null, so the adapter shows no rows and no tab header is
     * built.
     */
    private int infoType = -1;
    private Button backButton = null;
    /**
     * "Load more" row added below the list; it stays hidden until a reply fills a whole page (see
     * updateFooter).
     */
    View footerView = null;
    /**
     * Only the list matching infoType is ever allocated and the other two stay null, which is why
     * clearData and getCount null-check them.
     */
    private List<InfoBean> infoList;
    private List<InfoMarketBean> marketInfoList;
    private List<InfoIndustryBean> industryInfoList;
    private Button changeButton = null;
    private TextView titleText = null;
    private LinearLayout titleLayout = null;
    /**
     * Sent to the detail screen as its "title" extra. initTitleByType sets it per mode and
     * checkedChangeListener sets it per tab.
     */
    private String titleName="";
    InfoListAdapter adapter;
    private LayoutInflater inflater;
    private ListView listView = null;
    /**
     * Server list name for the current tab; openDetail also uses it to choose which detail page to
     * open.
     */
    private String requestType = "";
    /**
     * Set to "all" by the mode 1 and mode 2 setup, to "1" or "2" by the market tabs, and to
     * "industry" by onActivityResult. The industry tabs leave it unchanged, so the "industry"
     * filter stays in place across their tab switches.
     */
    private String filter = "";
    /**
     * 1-based page sent with each request; load-more raises it and failure replies lower it again.
     */
    private int page = 1;
    /**
     * Also the size of a "full" page: updateFooter shows the load-more row only when a reply holds
     * exactly this many items.
     */
    private int pageSize = 20;
    /**
     * Industry returned by PickIndustryActivity; null when nothing was picked or the picker
     * returned "all".
     */
    private String searchKey = null;
    /**
     * Only the market setup and the market tabs set this, so it stays null in modes 1 and 2.
     */
    private String categoryCode = null;
    // 从服务器获取数据
    private ServerApi dataManager = ServerApi.getInstance();
    private ProgressDialog progressDialog;
    private RadioButton noticeButton = null;
    private RadioButton newsButton = null;
    private RadioButton researchButton = null;
    private RadioButton commentsButton = null;
    private RadioButton gradeButton = null;
    private RadioGroup geguGroup = null;

    private RadioButton industryNewsButton = null;
    private RadioButton industryResearchButton = null;
    private RadioButton industryTrendsButton = null;
    private RadioGroup industryGroup = null;

    private RadioButton marketCommentButton = null;
    private RadioButton financeNewsButton = null;
    private RadioButton morningSummaryButton = null;
    private RadioGroup marketGroup = null;

    /**
     * Number appended to the share link in openDetail. The tabs use 0–4 in mode 1, 5–7 for
     * industry and 8–10 for market.
     */
    private int newsType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_list);
        AppManager.getInstance().addActivity(this);
        // The order matters: views must be bound before listeners attach to them, initViews reads
        // infoType and creates the inflater that initTitleByType needs, and initTitleByType sets
        // the request fields that loadData sends.
        bindViews();
        setListeners();
        initViews();
        initTitleByType();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.a_2.a(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.a_2.b(this);
    }

    private void loadData() {
        // Without a network the request is skipped: no progress dialog, no toast and no message,
        // so a tab switch made offline leaves the list empty.
        if (CommonUtils.isNetworkAvailable(ViewInfoListActivity.this))
            new LoadInfoTask().execute();
    }

    private void bindViews() {
        backButton = (Button) findViewById(R.id.info_list_back);
        listView = (ListView) findViewById(R.id.info_listview);
        titleText = (TextView) findViewById(R.id.info_list_title);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        changeButton = (Button) findViewById(R.id.change);
    }

    private void setListeners() {
        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        // Each tap gets a fresh Intent, which openDetail fills and starts.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent();
                openDetail(intent, position);
            }
        });
    }

    private void openDetail(Intent intent, int position) {
        // Report and rating lists (reportslist, levelslist, industryreportslist) open the report
        // detail page; every other list opens the document detail page. The item id travels
        // separately in the "id" extra.
        String url = requestType.equals("reportslist") || requestType.equals("levelslist")|| requestType.equals("industryreportslist") ? "http://portal.example/service/ios/ReportDetail.aspx?docID="
                : "http://portal.example/service/ios/DocumentDetail.aspx?docID=";

        String id = "";
        // for gegu
        String title="";
        // The size checks keep a position past the data, such as the footer row's, from reading
        // out of range; id and title then stay empty.
        if (infoType == 1 && position < infoList.size()) {
            id = infoList.get(position).id;
            title=infoList.get(position).title;
        }
        // for hangey
        if (infoType == 2 && position < industryInfoList.size()){
            id = industryInfoList.get(position).id;
            title=industryInfoList.get(position).title;
        }
        // for market
        if (infoType == 3 && position < marketInfoList.size()){
            // Market beans expose DOC_ID and TITLE instead of id and title.
            id = marketInfoList.get(position).DOC_ID;
            title=marketInfoList.get(position).TITLE;
        }
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        // "title" carries the tab name from titleName, while the item's own headline goes in
        // "newstitle".
        intent.putExtra("title", titleName);

        // For an industry-news item with id 123, the link ends in newsid=123&newstype=5.
        String shareUrl = "http://portal.example/weixin/android/article.aspx?newsid=" + id + "&newstype=" + newsType;
        System.out.println(shareUrl);
        intent.putExtra("shareUrl", shareUrl);
        intent.putExtra("isInfo",true);
        intent.putExtra("newstitle",title);
        intent.setClass(this, InfoWebViewActivity.class);
        startActivity(intent);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("加载中，请稍候...");
        // infoType is first read here, so initViews must run before initTitleByType and before any
        // adapter call.
        infoType = this.getIntent().getIntExtra("info_type", -1);
        inflater = LayoutInflater.from(this);
        footerView = inflater.inflate(R.layout.loadmore, null);
        changeButton.setVisibility(View.GONE);
        if (infoType == 1) {
            infoList = new ArrayList<InfoBean>();
            // The starting newsType of each mode matches its first tab: 0 for notice, 5 for
            // industry news, 8 for market comment.
            newsType = 0;
        } else if (infoType == 3) {
            newsType = 8;
            marketInfoList = new ArrayList<InfoMarketBean>();
        } else if (infoType == 2) {
            newsType = 5;
            // Only mode 2 shows the change button, which opens PickIndustryActivity.
            changeButton.setVisibility(View.VISIBLE);
            industryInfoList = new ArrayList<InfoIndustryBean>();
        }else{
            changeButton.setVisibility(View.GONE);
        }
        adapter = new InfoListAdapter();
        // addFooterView is called before setAdapter, which older Android releases require.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        footerView.setOnClickListener(loadMoreListener);
        footerView.setVisibility(View.GONE);
    }

    private void initTitleByType() {
        // Each init*Title builds that mode's tab row and sets the starting request fields;
        // titleName starts as the first tab's name.
        switch (infoType) {
            case 1:
                initGeguTitle();
                titleName="公告";
                break;
            case 2:
                initHangyeTitle();
                titleName="行业新闻";
                break;
            case 3:
                initMarketTitle();
                titleName="大盘点评";
                break;
            default:
                break;
        }
    }

    private void clearData() {
        if (infoList != null)
            infoList.clear();
        if (marketInfoList != null)
            marketInfoList.clear();
        if (industryInfoList != null)
            industryInfoList.clear();
        // Notifying right away makes the ListView drop the old rows at once instead of keeping
        // positions that no longer exist.
        adapter.notifyDataSetChanged();
    }

    private void initGeguTitle() {
        titleText.setText(getResources().getString(R.string.zixun_item_title_gegu));
        // Clearing first makes sure the header holds only this mode's tabs.
        titleLayout.removeAllViews();
        View subview = inflater.inflate(R.layout.info_title_gegu, null);
        titleLayout.addView(subview);
        geguGroup = (RadioGroup) subview.findViewById(R.id.info_title_geguGroup);
        noticeButton = (RadioButton) subview.findViewById(R.id.notice);
        newsButton = (RadioButton) subview.findViewById(R.id.news);
        researchButton = (RadioButton) subview.findViewById(R.id.research_programme);
        commentsButton = (RadioButton) subview.findViewById(R.id.comments);
        gradeButton = (RadioButton) subview.findViewById(R.id.grade);

        // All three modes share one listener, which tells them apart by the checked button's id.
        geguGroup.setOnCheckedChangeListener(checkedChangeListener);
        // These values match the notice tab, so the first load shows that tab's data.
        page = 1;
        requestType = "noticeslist";
        filter = "all";
    }

    private void initHangyeTitle() {
        titleText.setText(getResources().getString(R.string.zixun_item_title_hangye));
        titleLayout.removeAllViews();
        View subview = inflater.inflate(R.layout.info_title_hangye, null);
        titleLayout.addView(subview);
        industryGroup = (RadioGroup) subview.findViewById(R.id.hangeyeRadiogroup);
        industryNewsButton = (RadioButton) subview.findViewById(R.id.busness_new);
        industryResearchButton = (RadioButton) subview.findViewById(R.id.busness_reseach);
        industryTrendsButton = (RadioButton) subview.findViewById(R.id.busness_trends);

        // The industry setup sets page, filter and requestType but no categoryCode, which stays
        // null.
        industryGroup.setOnCheckedChangeListener(checkedChangeListener);

        page = 1;
        filter = "all";
        requestType = "industrynewslist";
    }

    private void initMarketTitle() {
        titleText.setText(getResources().getString(R.string.zixun_item_title_market));
        titleLayout.removeAllViews();
        View subview = inflater.inflate(R.layout.info_title_market, null);
        titleLayout.addView(subview);
        marketGroup = (RadioGroup) subview.findViewById(R.id.market_titleRadioGroup);
        marketCommentButton = (RadioButton) subview.findViewById(R.id.grail_comment_on);
        financeNewsButton = (RadioButton) subview.findViewById(R.id.finance_news);
        morningSummaryButton = (RadioButton) subview.findViewById(R.id.morning_summary);

        marketGroup.setOnCheckedChangeListener(checkedChangeListener);

        page = 1;
        filter = "1";
        requestType = "marketcomment";
        // Same category and filter as the grail_comment_on tab, so the first market load matches
        // that tab.
        categoryCode = "0206";
    }

    private void showProgress() {
        // The guards make repeated show and hide calls harmless; hide runs for every handler
        // message.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void updateFooter(int listSize) {
        // With pageSize 20, a reply of 20 items shows the row because another page may follow,
        // while a reply of 13 or 0 items hides it.
        if (listSize == pageSize)
            footerView.setVisibility(View.VISIBLE);
        else
            footerView.setVisibility(View.GONE);
    }

    /**
     * Picks its list by infoType. messageHandler changes these lists on the main thread and then
     * calls notifyDataSetChanged, which keeps the counts the ListView sees in step with the data.
     */
    class InfoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // An unknown infoType, or a list that was never allocated, gives 0 rows.
            if (infoType == 1) {// 个股周边
                if (infoList != null) {
                    return infoList.size();
                }
            } else if (infoType == 3) {// 盘析点评
                if (marketInfoList != null) {
                    return marketInfoList.size();
                }
            } else if (infoType == 2) {// 行业新闻
                if (industryInfoList != null) {
                    return industryInfoList.size();
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (infoType == 1) {// 个股周边
                // Returns null for an empty list or an unknown mode; otherwise the position is
                // used as given.
                if (infoList != null && infoList.size() > 0) {
                    return infoList.get(position);
                }
            } else if (infoType == 3) {// 盘析点评
                if (marketInfoList != null && marketInfoList.size() > 0) {
                    return marketInfoList.get(position);
                }
            } else if (infoType == 2) {// 行业新闻
                if (industryInfoList != null && industryInfoList.size() > 0) {
                    return industryInfoList.get(position);
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows come back with their holder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.info_item, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.info_content);
                holder.timeView = (TextView) convertView.findViewById(R.id.info_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The ListView asks only for positions below getCount, so these direct get calls stay
            // in range for the active mode.
            if (infoType == 1) {// 个股周边
                holder.titleView.setText(infoList.get(position).title);
                holder.timeView.setText(infoList.get(position).date);

            } else if (infoType == 3) {// 盘析点评
                holder.titleView.setText(marketInfoList.get(position).TITLE);
                holder.timeView.setText(marketInfoList.get(position).PUB_DATE);
            } else if (infoType == 2) {// 行业新闻
                holder.titleView.setText(industryInfoList.get(position).title);
                holder.timeView.setText(industryInfoList.get(position).date);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView timeView;
        }

    }

    private View.OnClickListener loadMoreListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The network is checked before page++, so an offline tap does not move page ahead
            // without a request.
            if (!CommonUtils.isNetworkAvailable(ViewInfoListActivity.this))
                return;
            // For example, page 1 becomes 2 with the same requestType, filter and categoryCode,
            // and the reply is appended below the rows already shown.
            page++;
            loadData();
        }
    };

    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            // Every tab switch starts over: page 1, empty lists and a hidden footer, before the
            // case sets the new request fields.
            page = 1;
            clearData();
            footerView.setVisibility(View.GONE);
            // Each case colours the chosen tab jinsezi and the others white, then sets newsType,
            // titleName and the request fields before loading.
            switch (checkId) {
                // gegu
                case R.id.notice:
                    newsType = 0;
                    noticeButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    newsButton.setTextColor(getResources().getColor(R.color.white));
                    researchButton.setTextColor(getResources().getColor(R.color.white));
                    commentsButton.setTextColor(getResources().getColor(R.color.white));
                    gradeButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "公告";
                    requestType = "noticeslist";
                    filter = "all";
                    loadData();
                    break;
                case R.id.news:
                    newsType = 2;
                    noticeButton.setTextColor(getResources().getColor(R.color.white));
                    newsButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    researchButton.setTextColor(getResources().getColor(R.color.white));
                    commentsButton.setTextColor(getResources().getColor(R.color.white));
                    gradeButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "新闻";
                    requestType = "newslist";
                    filter = "all";
                    loadData();
                    break;
                case R.id.research_programme:
                    newsType = 1;
                    noticeButton.setTextColor(getResources().getColor(R.color.white));
                    newsButton.setTextColor(getResources().getColor(R.color.white));
                    researchButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    commentsButton.setTextColor(getResources().getColor(R.color.white));
                    gradeButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "研究报告";
                    requestType = "reportslist";
                    filter = "all";
                    loadData();
                    break;
                case R.id.comments:
                    newsType = 3;
                    noticeButton.setTextColor(getResources().getColor(R.color.white));
                    newsButton.setTextColor(getResources().getColor(R.color.white));
                    researchButton.setTextColor(getResources().getColor(R.color.white));
                    commentsButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    gradeButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "点评";
                    requestType = "commentslist";
                    filter = "all";
                    loadData();
                    break;
                case R.id.grade:
                    newsType = 4;
                    noticeButton.setTextColor(getResources().getColor(R.color.white));
                    newsButton.setTextColor(getResources().getColor(R.color.white));
                    researchButton.setTextColor(getResources().getColor(R.color.white));
                    commentsButton.setTextColor(getResources().getColor(R.color.white));
                    gradeButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    titleName = "评级";
                    requestType = "levelslist";
                    filter = "all";
                    loadData();
                    break;
//hangey
                case R.id.busness_new:
                    newsType = 5;
                    industryNewsButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    industryResearchButton.setTextColor(getResources().getColor(R.color.white));
                    industryTrendsButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "行业新闻";
                    requestType = "industrynewslist";
                    loadData();
                    break;
                case R.id.busness_reseach:
                    newsType = 7;
                    industryNewsButton.setTextColor(getResources().getColor(R.color.white));
                    industryResearchButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    industryTrendsButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "研究报告";
                    requestType = "industryreportslist";
                    loadData();
                    break;
                case R.id.busness_trends:
                    newsType = 6;
                    industryNewsButton.setTextColor(getResources().getColor(R.color.white));
                    industryResearchButton.setTextColor(getResources().getColor(R.color.white));
                    industryTrendsButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    titleName = "行业动向";
                    requestType = "industrytrendslist";
                    loadData();
                    break;
//market
                case R.id.grail_comment_on://大盘点评
                    newsType=8;
                    marketCommentButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    financeNewsButton.setTextColor(getResources().getColor(R.color.white));
                    morningSummaryButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "大盘点评";
                    requestType = "marketcomment";
                    categoryCode="0206";
                    filter = "1";
                    loadData();
                    break;
                case R.id.finance_news://财经要闻
                    newsType=9;
                    marketCommentButton.setTextColor(getResources().getColor(R.color.white));
                    financeNewsButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    morningSummaryButton.setTextColor(getResources().getColor(R.color.white));
                    titleName = "财经要闻";
                    requestType = "marketcomment";
                    categoryCode="0305";
                    filter = "1";
                    loadData();
                    break;
                case R.id.morning_summary://晨会纪要
                    newsType=10;
                    marketCommentButton.setTextColor(getResources().getColor(R.color.white));
                    financeNewsButton.setTextColor(getResources().getColor(R.color.white));
                    morningSummaryButton.setTextColor(getResources().getColor(R.color.jinsezi));
                    titleName = "晨会纪要";
                    requestType = "marketcomment";
                    categoryCode="1301";
                    filter = "2";
                    loadData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_list_back:
                finish();
                break;
            case R.id.change:
                // The footer is hidden while the picker is open; after a pick, the reload from
                // page 1 sets it again through updateFooter.
                footerView.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                intent.setClass(this, PickIndustryActivity.class);
                // Request code 0; onActivityResult checks only the result code.
                startActivityForResult(intent, 0);
                break;
            default:
                break;
        }
    }

    // 后台请求列表数据，结果经 resultCallback 返回
    private class LoadInfoTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog opens on the main thread before the background step; it is closed by
            // messageHandler, not by onPostExecute.
            showProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // 调用接口
            dataManager.fetchInformation(requestType, filter, page, pageSize, searchKey, categoryCode,
                    infoType, resultCallback);
            // No result is returned here; data reaches the screen only through resultCallback.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            onPostResult(result);
        }

        /**
         * Only forwards to the base onPostExecute.
         */
        protected void onPostResult(Void result) {
            super.onPostExecute(result);
        }

    }

    private ResultListener resultCallback = new ResultListener() {
        // 得到数据后回调，转交给主线程处理
        @Override
        public void resultListener(byte type, int size, Object object) {
            // The switch has only a default case, so every type, error codes included, is
            // forwarded; the size argument is ignored.
            switch (type) {
                default:
                    Message msg = new Message();
                    // The type byte becomes msg.what, the code that messageHandler switches on.
                    msg.what = type;
                    msg.obj = object;
                    messageHandler.sendMessage(msg);
                    break;
            }
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so handleMessage may touch views and the lists.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog closes for every code, whether the request succeeded or failed.
            hideProgress();
            switch (msg.what) {
                // Codes 1, 10 and 112 roll back the page++ from load-more, so the next tap asks for
                // the same page again.
                case 1:
                    // page never goes below 1, so a failed first load or tab switch retries page
                    // 1.
                    if (page > 1)
                        page--;
                    CommonUtils.showToast(ViewInfoListActivity.this, "请求数据失败");
                    break;
                case 112:
                    if (page > 1)
                        page--;
                    CommonUtils.showToast(ViewInfoListActivity.this, getResources()
                            .getString(R.string.time_out));
                    break;
                case 10:
                    if (page > 1)
                        page--;
                    CommonUtils.showToast(ViewInfoListActivity.this, "暂无数据");
                    break;
                // Code 0 is success: obj is cast to the active mode's bean list, and a null list
                // counts as an empty page, which hides the footer.
                case 0:
                    Object object = msg.obj;
                    if (infoType == 1) {

                        List<InfoBean> list = (List<InfoBean>) object;
                        if (list != null) {
                            // New items are appended so earlier pages stay; a tab switch or
                            // industry pick clears the lists first.
                            infoList.addAll(list);
                        }
                        updateFooter(list != null ? list.size() : 0);
                    } else if (infoType == 3) {

                        List<InfoMarketBean> list = (List<InfoMarketBean>) object;
                        if (list != null) {
                            marketInfoList.addAll(list);
                        }
                        updateFooter(list != null ? list.size() : 0);
                    } else if (infoType == 2) {

                        List<InfoIndustryBean> list = (List<InfoIndustryBean>) object;
                        if (list != null) {
                            industryInfoList.addAll(list);
                        }
                        updateFooter(list != null ? list.size() : 0);
                    }
                    break;

                default:
                    break;
            }
            // Runs for every code, so the list is redrawn even when nothing was added.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves every field and the list unchanged.
        if (RESULT_OK == resultCode) {
            searchKey = data.getExtras().getString("search");
            // From now on every request in this mode, tab switches included, uses the "industry"
            // filter.
            filter="industry";
            // Picking "all" turns into a null searchKey, the same as when no industry was picked.
            if (searchKey != null && searchKey.equals("all"))
                searchKey = null;
            // A new industry restarts paging: page 1, empty lists, then a fresh load.
            page = 1;
            clearData();
            loadData();
        }
    }
}
