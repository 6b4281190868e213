/*
 * Builds a panel of ten buttons for one stock, and each button opens InfoWebViewActivity on a web
 * page about that stock. The constructor inflates the f10_view layout, looks up the buttons in it
 * and then attaches the click listeners. That order is required because the listeners are set on
 * the fields that bindButtons fills. Every listener builds an Intent with a "url" extra, made from
 * its own page path plus the stock code and ".html", and a fixed "title" extra, then starts the
 * activity from the stored context. Callers place the view returned by getRootView in their own
 * layout.
 */
package com.stock.ui.stocklist;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;
import com.stock.ui.zixun.InfoWebViewActivity;

public class F10Panel
{
	/**
	 * Used to inflate the layout and to start the web activity; the intents set no task flags, so
	 * this should be an Activity context.
	 */
	private Context context;
	private View rootView;
	LayoutInflater inflater;
	/**
	 * Appended unchanged to every page path, so it must be in the form the pages are named by; no
	 * format check is made here.
	 */
	private String stockCode;
	private Button marginButton;
	private Button basicInfoButton;
	private Button announcementButton;
	private Button dividendButton;
	private Button abnormalTradeButton;
	private Button blockTradeButton;
	private Button shareholderButton;
	private Button companyResearchButton;
	private Button financeButton;
	private Button ratingButton = null;
	
	public F10Panel(Context cont, String code)
	{
		context = cont;

		stockCode = code;
		
		inflateView();
		
		bindButtons(rootView);
		
		setButtonListeners();
	}
	
	public View getRootView()
	{
		return rootView;
	}

	private void inflateView()
	{
		inflater = LayoutInflater.from(context);
        // Inflated with a null parent, so root layout params declared in f10_view are not applied
        // until a caller adds the view to a parent.
        rootView = inflater.inflate(R.layout.f10_view, null);
	}

	/**
	 * Each id must exist in f10_view and be a Button, or the cast fails here or setOnClickListener
	 * fails later on null.
	 */
	private void bindButtons(View rootView)
	{
		marginButton = (Button) rootView.findViewById(R.id.rongyiguanzhu);
		announcementButton = (Button) rootView.findViewById(R.id.gongsigonggao);
		basicInfoButton = (Button) rootView.findViewById(R.id.jibenziliao);
		dividendButton = (Button) rootView.findViewById(R.id.fenhongkuogu);
		abnormalTradeButton = (Button)rootView.findViewById(R.id.chengjiaoyidong);
		blockTradeButton = (Button)rootView.findViewById(R.id.dazongjiaoyi);
		shareholderButton = (Button)rootView.findViewById(R.id.gudongyanjiu);
		companyResearchButton = (Button)rootView.findViewById(R.id.gongsiyanjiu);
		financeButton = (Button)rootView.findViewById(R.id.caiwushuju);
		ratingButton = (Button)rootView.findViewById(R.id.jigoupingji);
		marginButton = (Button)rootView.findViewById(R.id.rongyiguanzhu);
	}

	private void setButtonListeners()
	{
		// The URL is built on each click from the stockCode field, which is set only in the
		// constructor.
		marginButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				// Every URL below follows this shape, so code 600000 on this button yields a path
				// ending RYGZ/600000.html.
				intent.putExtra("url", "http://f10.securities.example/html/RYGZ/" + stockCode + ".html");
				intent.putExtra("title", "融易关注");
				// setClass targets the activity explicitly, so no intent filter is involved in
				// choosing it.
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		basicInfoButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/basicinfo/" + stockCode + ".html");
				intent.putExtra("title", "基本资料");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		dividendButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/Dividend/" + stockCode + ".html");
				intent.putExtra("title", "分红扩股");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		abnormalTradeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/7PercentChange/" + stockCode + ".html");
				intent.putExtra("title", "成交异动");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		blockTradeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/BigDeal/" + stockCode + ".html");
				intent.putExtra("title", "大宗交易");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		shareholderButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/shResearch/" + stockCode + ".html");
				intent.putExtra("title", "股东研究");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		companyResearchButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/CompanyResearch/" + stockCode + ".html");
				intent.putExtra("title", "公司研究");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		financeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/MainIndexNew/" + stockCode + ".html");
				intent.putExtra("title", "财务数据");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		ratingButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/IndustryNews/" + stockCode + ".html");
				intent.putExtra("title", "机构评级");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
		
		announcementButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.putExtra("url", "http://f10.securities.example/html/Announcement/" + stockCode + ".html");
				intent.putExtra("title", "公司公告");
				intent.setClass(context, InfoWebViewActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
