/*
 * Builds the market quotes screen as a single list: row 0 is a quotes header, and each later row
 * shows one stock from stockList. onCreate must bind views before initComponents sets the title,
 * and must create the adapter before loadStocks notifies it. Building the header inflates a
 * two-page pager of index blocks, binds their views into activity fields and routes their clicks
 * to this activity's onClick, which opens the stock list screen. Tapping a stock row copies that
 * stock's code, name and inner code into application fields and opens the time-chart screen.
 */
package com.stock.ui.stocklist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.StockBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the click listener for the refresh and search buttons and for the header views
 * wired in bindHeaderClicks.
 */
public class Hangqing_MainPage extends Activity implements View.OnClickListener
{
	private TextView title;
	private Button refreshButton;
	private ImageView searchButton;
	/**
	 * Held as fields because PageChangeListener swaps their backgrounds and has no holder to reach
	 * them through; they point at the most recently built header.
	 */
	private ImageView dotPage1;
	private ImageView dotPage2;
	private ListView listView;
	private MainListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Backs rows 1 to n, where row r shows stockList.get(r - 1). While it is null, the list shows
	 * the header alone.
	 */
	private List<StockBean> stockList;
	
	// for UP - DOWN information
	private BlockPagerAdapter blockPagerAdapter;
	/**
	 * Bound to the three blocks on page 1 and the three on page 2 by bindBlockViews, and
	 * reassigned each time the header row is built.
	 */
	private LinearLayout shanghaiIndicator;
	private LinearLayout shenzhenIndicator;
	private LinearLayout chuangyeIndicator;
	private LinearLayout shenzhenzongIndicator;
	private LinearLayout hushen300Indicator;
	private LinearLayout middlesmallIndicator;

	private TextView shanghaiNowPrice;
	private TextView shenzhenNowPrice;
	private TextView chuangyebanNowPrice;
	private TextView shenzhenzongNowPrice;
	private TextView hushen300NowPrice;
	private TextView middlesmallNowPrice;
	private TextView shanghaiUpdown;
	private TextView shenzhenUpdown;
	private TextView chuangyebanUpdown;
	private TextView shenzhenzongUpdown;
	private TextView hushen300Updown;
	private TextView middlesmallUpdown;
	private TextView shanghaiUpdownRate;
	private TextView shenzhenUpdownRate;
	private TextView chuangyebanUpdownRate;
	private TextView shenzhenzongUpdownRate;
	private TextView hushen300UpdownRate;
	private TextView middlesmallCompanyUpdownRate;

	/**
	 * Pages of the header pager; setupPager replaces this with a fresh list each time row 0 is
	 * built.
	 */
	private List<View> pageViews = new ArrayList<View>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hangqing_main);
		// findViews must run first, because setTitle in initComponents writes to title and
		// attachAdapter needs listView.
		findViews();
		initComponents();
		attachAdapter();
		// loadStocks calls adapter.notifyDataSetChanged, so initComponents must already have
		// created the adapter.
		loadStocks();
		setListeners();
	}
	
	private void loadStocks()
	{
		stockList = new ArrayList<StockBean>();
		// Fills ten beans with the same fixed values; each call replaces the list rather than
		// appending to it.
		for (int i = 0; i < 10; i++)
		{
			StockBean bean = new StockBean();
			bean.setStockcode("110010");
			bean.setStockname("易基价值");
			bean.setUpdown("+10.86");
			bean.setUpdownRate("+1.30%");
			bean.setNowv(2.14);
			stockList.add(bean);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void findViews()
	{
		title = (TextView) findViewById(R.id.hangqing_title);
		refreshButton = (Button) findViewById(R.id.hangqing_refresh);
		searchButton = (ImageView) findViewById(R.id.hangqing_search);
		listView = (ListView) findViewById(R.id.hangqing_main_listview);
	}

	/**
	 * Fills the header holder from the inflated header view; the page dots go to activity fields
	 * instead, so the page listener can reach them.
	 */
	private void bindQuoteViews(HeaderHolder headerHolder, View headerView)
	{
		// for quotes view
		headerHolder.dapanLayout = (RelativeLayout) headerView.findViewById(R.id.layout_dapan);
		headerHolder.bankuaiLayout = (RelativeLayout) headerView.findViewById(R.id.layout_bankuai);
		headerHolder.guegeLayout = (RelativeLayout) headerView.findViewById(R.id.layout_gegu);
		headerHolder.dapanPager = (ViewPager) headerView.findViewById(R.id.viewPager_dapan);

		dotPage1 = (ImageView) headerView.findViewById(R.id.dot_page1);
		dotPage2 = (ImageView) headerView.findViewById(R.id.dot_page2);
		headerHolder.bankuaiHangyeLayout = (LinearLayout) headerView.findViewById(R.id.bankuai_hangye);
		headerHolder.bankuaiGainianLayout = (LinearLayout) headerView.findViewById(R.id.bankuai_gainian);
		headerHolder.bankuaiChuangyebanLayout = (LinearLayout) headerView.findViewById(R.id.bankuai_chuangyeban);
		headerHolder.hangyeName1 = (TextView) headerView.findViewById(R.id.bankuai_hangye_name1);
		headerHolder.hangyeName2 = (TextView) headerView.findViewById(R.id.bankuai_hangye_name2);
		headerHolder.hangyeUpdownRate1 = (TextView) headerView.findViewById(R.id.bankuai_hangye_updownRate1);
		headerHolder.hangyeUpdownRate2 = (TextView) headerView.findViewById(R.id.bankuai_hangye_updownRate2);
		headerHolder.gainianName1 = (TextView) headerView.findViewById(R.id.bankuai_gainian_name1);
		headerHolder.gainianName2 = (TextView) headerView.findViewById(R.id.bankuai_gainian_name2);
		headerHolder.gainianUpdownRate1 = (TextView) headerView.findViewById(R.id.bankuai_gainian_updownRate1);
		headerHolder.gainianUpdownRate2 = (TextView) headerView.findViewById(R.id.bankuai_gainian_updownRate2);
		headerHolder.chuangyebanName1 = (TextView) headerView.findViewById(R.id.bankuai_chuangyeban_name1);
		headerHolder.chuangyebanName2 = (TextView) headerView.findViewById(R.id.bankuai_chuangyeban_name2);
		headerHolder.chuangyebanUpdownRate1 = (TextView) headerView.findViewById(R.id.bankuai_chuangyeban_updownRate1);
		headerHolder.chuangyebanUpdownRate2 = (TextView) headerView.findViewById(R.id.bankuai_chuangyeban_updownRate2);
	}

	private void initComponents()
	{
		setTitle();
		// Kept for getView and for the pager pages, which are all inflated without a parent.
		inflater = getLayoutInflater();
		adapter = new MainListAdapter();
	}

	private void attachAdapter()
	{
		listView.setAdapter(adapter);
	}

	private void setListeners()
	{
		refreshButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
				// row 0 is the quotes header, stock rows start at 1
				if(position>0)
				{
				// A tap on a row whose bean or inner code is null does nothing.
				if(stockList.get(position - 1)==null||stockList.get(position - 1).getInnercode()==null){

				}else{
					// These application fields pass the chosen stock to TimeImageActivity, which
					// is started with a plain intent that carries no extras.
					QLRYHAndroidApp application=(QLRYHAndroidApp) Hangqing_MainPage.this.getApplicationContext();
					application.lastQuery=stockList.get(position - 1).getStockcode();
					application.filterText=stockList.get(position - 1).getStockname();
					application.tradeToken=stockList.get(position - 1).getInnercode();
					// The inner code is also parsed as an int, so a non-numeric code throws here
					// before the next screen starts.
					application.sortIndex=Integer.parseInt(stockList.get(position - 1).getInnercode());
					Intent intent = new Intent();
					intent.setClass(Hangqing_MainPage.this, TimeImageActivity.class);
					startActivity(intent);
				}}
			}
		});
	}

	private void setTitle()
	{
		title.setText("融易行情");
	}

	/**
	 * Views of the quotes header row: the three section layouts, the index pager, and a pair of
	 * names with rates in each of the three sector blocks.
	 */
	class HeaderHolder
	{
		public RelativeLayout dapanLayout;
		public RelativeLayout bankuaiLayout;
		public RelativeLayout guegeLayout;
		public ViewPager      dapanPager = null;
		public LinearLayout bankuaiHangyeLayout;
		public LinearLayout bankuaiGainianLayout;
		public LinearLayout bankuaiChuangyebanLayout;
		public TextView hangyeName1;
		public TextView hangyeName2;
		public TextView hangyeUpdownRate1;
		public TextView hangyeUpdownRate2;
		public TextView gainianName1;
		public TextView gainianName2;
		public TextView gainianUpdownRate1;
		public TextView gainianUpdownRate2;
		public TextView chuangyebanName1;
		public TextView chuangyebanName2;
		public TextView chuangyebanUpdownRate1;
		public TextView chuangyebanUpdownRate2;
	}
	
	/**
	 * Views of one stock row, bound in getView for positions above 0.
	 */
	class GeguItemHolder
	{
		public TextView nowPriceView;
		public TextView stockCodeView;
		public TextView stockNameView;
		public TextView updownRateView;
	}
	
	class MainListAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// One extra row for the header, so an empty or null list still shows the header.
			return (stockList != null ? stockList.size() + 1 : 1);
		}

		@Override
		public Object getItem(int position)
		{
			return (stockList != null ? stockList.get(position - 1) : null);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			GeguItemHolder     geguHolder = null;
			HeaderHolder       headerHolder = null;
			// rows are never recycled: the header and the stock rows use different layouts
			convertView = null;
			if (convertView == null)
			{
				// Row 0 inflates the header and wires its pager and clicks from scratch. Since
				// rows are never recycled, this runs whenever row 0 is drawn, replacing pageViews,
				// the pager adapter and the block fields.
				if (position == 0)
				{
					headerHolder = new HeaderHolder();
					convertView = inflater.inflate(R.layout.hangqing_main_listview_item, null);
					bindQuoteViews(headerHolder, convertView);
					setupPager(headerHolder);
					bindHeaderClicks(headerHolder);
					convertView.setTag(headerHolder);
				}
				else
				{
					geguHolder = new GeguItemHolder();
					convertView = inflater.inflate(R.layout.hangqing_gegu_listview_item, null);
					geguHolder.nowPriceView = (TextView) convertView.findViewById(R.id.gegu_item_nowprice);
					geguHolder.stockCodeView = (TextView) convertView.findViewById(R.id.gegu_item_stock_code);
					geguHolder.stockNameView = (TextView) convertView.findViewById(R.id.gegu_item_stock_name);
					geguHolder.updownRateView = (TextView) convertView.findViewById(R.id.gegu_item_updownRate);
					convertView.setTag(geguHolder);
				}
			}
			else
			{
				geguHolder = (GeguItemHolder) (convertView.getTag());
				headerHolder = (HeaderHolder) (convertView.getTag());
			}
			
			if (position > 0)
			{
				StockBean bean = stockList.get(position - 1);
				if (bean != null)
				{
					// The double is turned into text by concatenation, so 2.14 shows as "2.14".
					geguHolder.nowPriceView.setText(bean.getNowv() + "");
					geguHolder.stockCodeView.setText(bean.getStockcode());
					geguHolder.stockNameView.setText(bean.getStockname());
					geguHolder.updownRateView.setText(bean.getUpdownRate());
					// A positive price turns red and a negative one light green. A zero price
					// keeps the layout's colour, which stays correct only because rows are never
					// recycled.
					if (bean.getNowv() > 0)
					{
						geguHolder.nowPriceView.setTextColor(getResources().getColor(R.color.red));
					}
					else if (bean.getNowv() < 0)
					{
						geguHolder.nowPriceView.setTextColor(getResources().getColor(R.color.lightgreen));
					}
					// The background follows the sign prefix of the rate text: "+1.30%" gives red,
					// "-0.50%" gives green, and any other text gives gray.
					if (bean.getUpdownRate().startsWith("+"))
					{
						geguHolder.updownRateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.red));
					}
					else if (bean.getUpdownRate().startsWith("-"))
					{
						geguHolder.updownRateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.green_bg));
					}
					else
					{
						geguHolder.updownRateView.setBackgroundDrawable(getResources().getDrawable(R.drawable.gray));
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the three header section layouts open StockListActivity. Other views that register
		// this listener, such as the refresh and search buttons and the three sector blocks, match
		// no case and do nothing.
		switch (v.getId())
		{
		case R.id.layout_dapan:
		case R.id.layout_bankuai:
		case R.id.layout_gegu:
		{
			Intent intent = new Intent();
			intent.setClass(Hangqing_MainPage.this, StockListActivity.class);		
			startActivity(intent);
			break;
		}
		}
	}

	/**
	 * pageview  adapter
	 */
	public class BlockPagerAdapter extends PagerAdapter {
		/**
		 * Pages in pager order: the list that setupPager built and inflatePagerBlocks filled.
		 */
		public List<View> views;
		public BlockPagerAdapter(List<View> views) {   
			 this.views = views;  
		}   
		//销毁position位置的界面
		@Override
		public void destroyItem(View view, int position, Object object) {   
			((ViewPager) view).removeView(views.get(position));   
		}   
		@Override
		public void finishUpdate(View arg0) {
		}
		//获取当前窗体界面数
		@Override
		public int getCount() {   
			return views.size();   
		}
		//初始化position位置的界面
		@Override
		public Object instantiateItem(View view, int position) {   
			((ViewPager) view).addView(views.get(position), 0);   
			// The page view itself is returned as the key, which is why isViewFromObject can
			// compare by identity.
			return views.get(position);   
		}
		//判断是否由对象生成界面  
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (arg1);
		}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		@Override
		public Parcelable saveState() {
			// Nothing is saved, and restoreState ignores its input.
			return null;
		}
		@Override
		public void startUpdate(View arg0) { 
		}
	}

	/**
	 * 页卡改变监听器
	 */
	public class PageChangeListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageSelected(int position) {			
			// Swaps the two dots to mark the page on show. inflatePagerBlocks adds exactly two
			// pages, so no other position arrives.
			switch(position)
			{
			case 0:
				dotPage1.setBackgroundResource(R.drawable.shape_round_white);
				dotPage2.setBackgroundResource(R.drawable.shape_round_gray);
				break;
			case 1:
				dotPage2.setBackgroundResource(R.drawable.shape_round_white);
				dotPage1.setBackgroundResource(R.drawable.shape_round_gray);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * for dapan sub-pagerview
	 * @param headerHolder 
	 */
	private void setupPager(HeaderHolder headerHolder)
	{
		// A new list on every call, so pages from an earlier header build are not added a second
		// time.
		pageViews = new ArrayList<View>();
		inflatePagerBlocks(headerHolder);
		blockPagerAdapter = new BlockPagerAdapter(pageViews);
		headerHolder.dapanPager.setAdapter(blockPagerAdapter);
		headerHolder.dapanPager.setCurrentItem(0);
		// Attached after setCurrentItem, so the initial selection of page 0 does not reach the dot
		// listener.
		headerHolder.dapanPager.setOnPageChangeListener(new PageChangeListener());
	}

	private void inflatePagerBlocks(HeaderHolder headerHolder)
	{
		View page1		= inflater.inflate(R.layout.hangqing_dapan_block1, null);
		View page2		= inflater.inflate(R.layout.hangqing_dapan_block2, null);
		// measure(0, 0) uses an UNSPECIFIED spec and so gives page 2's natural height. The pager
		// is then fixed to that height, because a ViewPager does not size itself to its pages;
		// page 1 is shown at the same height.
		page2.measure(0, 0);
		int  height = page2.getMeasuredHeight();
		FrameLayout.LayoutParams pagerParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
		headerHolder.dapanPager.setLayoutParams(pagerParam);
		pageViews.add(page1);
		pageViews.add(page2);
		// Runs once both pages exist; the six blocks' views go into activity fields, overwriting
		// those from any earlier header.
		bindBlockViews(page1, page2);
	}

	private void bindBlockViews(View page1, View page2)
	{
		// for page1: shanghai - shenzhen - chuangyeban
		shanghaiIndicator = (LinearLayout) page1.findViewById(R.id.block_shanghai_indicator);
		shenzhenIndicator = (LinearLayout) page1.findViewById(R.id.block_shenzhen_indicator);
		chuangyeIndicator = (LinearLayout) page1.findViewById(R.id.block_chuangye_indicator);

		// Each block has a now-price, a change and a change-rate view, bound in that order.
		shanghaiNowPrice = (TextView) page1.findViewById(R.id.nowprice_shanghai);
		shenzhenNowPrice = (TextView) page1.findViewById(R.id.nowprice_shenzhen);
		chuangyebanNowPrice = (TextView) page1.findViewById(R.id.nowprice_chuangyeban);
		shanghaiUpdown = (TextView) page1.findViewById(R.id.updown_shanghai);
		shenzhenUpdown = (TextView) page1.findViewById(R.id.updown_shenzhen);
		chuangyebanUpdown = (TextView) page1.findViewById(R.id.updown_chuangyeban);
		shenzhenUpdownRate = (TextView) page1.findViewById(R.id.updownRate_shenzhen);
		shanghaiUpdownRate = (TextView) page1.findViewById(R.id.updownRate_shanghai);
		chuangyebanUpdownRate = (TextView) page1.findViewById(R.id.updownRate_chuangyeban);
		
		// for page2: shenzhenzong - hushen300 - middlesmall
		shenzhenzongIndicator = (LinearLayout) page2.findViewById(R.id.block_shenzhenzong_indicator);
		hushen300Indicator = (LinearLayout) page2.findViewById(R.id.block_hushen300_indicator);
		middlesmallIndicator = (LinearLayout) page2.findViewById(R.id.block_middlesmall_company_indicator);

		shenzhenzongNowPrice = (TextView) page2.findViewById(R.id.nowprice_shenzhenzong);
		hushen300NowPrice = (TextView) page2.findViewById(R.id.nowprice_hushen300);
		middlesmallNowPrice = (TextView) page2.findViewById(R.id.nowprice_middlesmall_company);
		shenzhenzongUpdown = (TextView) page2.findViewById(R.id.updown_shenzhenzong);
		hushen300Updown = (TextView) page2.findViewById(R.id.updown_hushen300);
		middlesmallUpdown = (TextView) page2.findViewById(R.id.updown_middlesmall_company);
		shenzhenzongUpdownRate = (TextView) page2.findViewById(R.id.updownRate_shenzhenzong);
		hushen300UpdownRate = (TextView) page2.findViewById(R.id.updownRate_hushen300);
		middlesmallCompanyUpdownRate = (TextView) page2.findViewById(R.id.updownRate_middlesmall_company);
	}

	/**
	 * All six views report to this activity's onClick, where only the three section layouts have a
	 * case.
	 */
	private void bindHeaderClicks(HeaderHolder headerHolder)
	{
		headerHolder.bankuaiLayout.setOnClickListener(this);
		headerHolder.dapanLayout.setOnClickListener(this);
		headerHolder.guegeLayout.setOnClickListener(this);
		headerHolder.bankuaiHangyeLayout.setOnClickListener(this);
		headerHolder.bankuaiGainianLayout.setOnClickListener(this);
		headerHolder.bankuaiChuangyebanLayout.setOnClickListener(this);
	}
}
