/*
 * Fills each row of the stock search result list and adds the tapped stock to the user's
 * watchlist. getView splits a comma-separated item string and shows its fourth and second fields,
 * with the first match of the search activity's keyword highlighted. It then sets the add button
 * by whether the local stock database already holds the first field as an integer code. The
 * button's tag carries the split fields and its outer layout's tag carries the button, so the
 * shared click listener can walk from layout to button to fields. The listeners use the activity
 * obtained from ContextHolder.
 */
package com.QL.QLRYHAndroid;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.QL.QLRYHAndroid.activity.basic.ResourceListAdapter;
import com.QL.QLRYHAndroid.util.ContextHolder;
import com.stock.api.StockApi;
import com.stock.data.MyStock;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 代码搜索结果列表适配器
 */
public class SearchListAdapter  extends ResourceListAdapter{
	/**
	 * Resolved lazily from ContextHolder in getView and again on every click; showDialogListener
	 * relies on one of these having run first.
	 */
	private LocalSearchActivity activity;
	/**
	 * Created once on first use and then reused, so each new message replaces the text of the same
	 * toast.
	 */
	private Toast toast;
	private Context context2;
	/**
	 * Shared across calls; each getView call reassigns it to the current row's holder before using
	 * it.
	 */
	private ViewHolder holder= null;
	
	/**
	 * 构造函数
	 * @param context
	 * @param items
	 * @param listView
	 * @param isDrawFlag
	 */
	public SearchListAdapter(Context context,List<?> items,ListView listView,
			boolean isDrawFlag) {
		super(context, items, listView);
		this.context2=context;
	}
	
	/**
	 * Stored as the row view's tag so recycled rows skip the lookup of their child views.
	 */
	class ViewHolder{
		TextView stockView;
		ImageView searchButton;
		//自选按钮的外沿layout
		RelativeLayout buttonLayout;
	}
	
	/**
	 * 设置组件属性
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		String resName = null;
		try {
			//获取item的view的布局xml
			resName = getResourceName();
			String layoutPrefix = getResourcePrefix(resName);
			int layoutId = findResourceId("layout", layoutPrefix);
			
			//如果convertView是null，则获取searchitem_layout的布局view
			if(null == convertView) {
				view = inflater.inflate(layoutId, null);
				//将searchitem_layout的所有view对象加入viewMap
				viewMap = this.bindViews(view);
				holder = new ViewHolder();
				holder.stockView =  (TextView) viewMap.get("search_stockView");
				holder.searchButton = (ImageView) viewMap.get("search_btn");
				holder.buttonLayout = (RelativeLayout) viewMap.get("search_btnLayout");
				// Setting the tag here is what lets the recycled branch below cast getTag() back
				// to a ViewHolder.
				view.setTag(holder);
			}else {
				//取得searchitem_layout的所有view对象
				holder =(ViewHolder)convertView.getTag();
				view = convertView;
			}
			
			//用listview已有的code列表中的一项初始化searchitem_layout布局
			String code = (String) items.get(position);
			//以“，”号为分隔字符，生产code的字符串数组
			String[] StockInfo=code.split(",");
			// Example: the item "1,AB,x,CD" splits into four fields and displays "CD  ( AB )"; an
			// item with fewer than four fields throws, and the catch below leaves the row
			// unfilled.
			String search_result = StockInfo[3] + "  ( " + StockInfo[1] + " )";
			if(null == activity)
				activity = ((LocalSearchActivity) ContextHolder.getActivity());
			
			//设置股票代码的颜色
			SpannableStringBuilder style=new SpannableStringBuilder(search_result);
			BackgroundColorSpan bc = new BackgroundColorSpan(activity.getResources().getColorStateList(R.color.color_drgable_listview_red).getDefaultColor());
			ForegroundColorSpan fc=new ForegroundColorSpan(0xffffffff);
			// Pattern.quote makes the keyword match literally, and only its first occurrence is
			// coloured. With keyword "AB" and text "CD  ( AB )", find() gives start 6 and end 8.
			// An empty keyword matches at position 0 with zero length, so the equals check keeps
			// it from adding spans.
			Pattern p = Pattern.compile(Pattern.quote(activity.keyword)); 
			Matcher m = p.matcher(search_result);
			if(m.find()) {
				if(!activity.keyword.equals("")) {
					style.setSpan(bc,m.start(),m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(fc,m.start(),m.end(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			holder.stockView.setText(style);
			
			
			// Integer.parseInt on the first field throws for a non-numeric code, ending row setup
			// in the catch. A null result means the stock is not yet in the local list.
			MyStock stock= activity.app.stockDb.findStock(Integer.parseInt(StockInfo[0]));
			//设置自选按钮的图片显示，有自选设置为成功图片，否即正常图片
			if(stock==null){
				holder.searchButton.setBackgroundResource(R.drawable.button_zixuan);
				holder.buttonLayout.setEnabled(true);
				
			}else{
				holder.searchButton.setBackgroundResource(R.drawable.addsuccess);	
				// Disabling the outer layout stops further add clicks for a stock that is already
				// held.
				holder.buttonLayout.setEnabled(false);
			}
	
			//设置查询自选按钮属性
			holder.searchButton.setTag(StockInfo);
			// 0 is View.VISIBLE.
			holder.searchButton.setVisibility(0);
			holder.buttonLayout.setVisibility(0);
			//设置按钮外沿的layout
			holder.buttonLayout.setTag(holder.searchButton);
			//设置父控件点击事件
			holder.buttonLayout.setOnClickListener(itemClickListener);
		} catch(Exception ex) {
			
		}
		// Returns the inflated or recycled view even when filling it failed; it is null only if
		// convertView was null and inflation itself threw.
		return view;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View itemView) {
			try {
				// Read again on each click, so the listener does not depend on getView having set
				// the field.
				activity = ((LocalSearchActivity) ContextHolder.getActivity());
				ImageView buttonView = (ImageView) itemView.getTag();
				
				String[] StockInfo =(String[]) buttonView.getTag();
				String searchStockCode = StockInfo[0];		
				String searchCodeStr = StockInfo[0];
				if(searchCodeStr != null) {
					// Built before the server call, so this same object is added to the local
					// database on success.
					MyStock stock=new MyStock();
					stock.setInnerCode(Integer.parseInt(searchCodeStr));
					if(null == toast)
						toast = Toast.makeText(context2, "",Toast.LENGTH_SHORT);
						// The local list changes only after the server call returns true. On false
						// only the failure toast is shown. The server is asked off the UI thread,
						// and its answer is shown back on it.
						new Thread() {
							@Override
							public void run() {
								final boolean added = StockApi.addWatchlist(activity.app.userInfo.getTokenValue(), Integer.parseInt(searchCodeStr));
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if(added){
											activity.app.stockDb.addStock(stock);
											toast.setText("添加自选股成功");
											toast.show();
											buttonView.setBackgroundResource(R.drawable.addsuccess);
											itemView.setEnabled(false);
										}else{
											toast.setText("添加自选股失败");
											toast.show();
										}
									}
								});
							}
						}.start();
				}
				
			} catch(Exception ex) {
				// Only errors raised before the worker thread starts land here; the thread's own
				// work runs outside this try.
				if(null == toast)
					toast = Toast.makeText(context2, "",Toast.LENGTH_SHORT);
				toast.setText("添加自选股失败");
				toast.show();
				
			}
		}
	};

	/**
	 * 用于弹出警告就会窗口的监听器
	 */
	public DialogInterface.OnClickListener showDialogListener=new DialogInterface.OnClickListener() {
			
			// Asks the search activity to show dialog id 0; the activity field must already have
			// been set by getView or a click.
			@Override
			public void onClick(DialogInterface dialog, int which) {
			
				//显示警告窗口
				activity.showDialog(0);		
					
			}
	};
	
	/**
	 * 用于取消提示框的监听器
	 */
	public DialogInterface.OnClickListener dismissListener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			dialog.dismiss();		
				
		}
	};
	@Override
	public String getResourceName() {
		// getView derives the row layout to inflate from this name.
		return "searchitem_layout";
	}
}
