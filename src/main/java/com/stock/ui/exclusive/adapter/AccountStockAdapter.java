/*
 * Binds a list of account holdings to service_listview_item_myaccount rows showing name, code,
 * cost, market value, rate and holding count. The list is held by reference, so changes the caller
 * makes appear on the next redraw. Each row's popup area gets an AccountPopupClickListener. On a
 * tap, it copies the stock's code, name and inner code into shared fields on the application
 * object, checks the local stock database for that inner code, and opens a StockPopupMenu.
 */
package com.stock.ui.exclusive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.AccountStockListItem;
import com.stock.ui.view.StockPopupMenu;

import java.util.List;

/**
 * 账户股票列表的适配器
 */
public class AccountStockAdapter extends BaseAdapter {
	private Context context;
	private List<AccountStockListItem> stocks = null;

	LayoutInflater inflater = null;

	QLRYHAndroidApp app;
	
	public AccountStockAdapter(Context context,
			List<AccountStockListItem> stocks) {
		this.context = context;
		this.stocks = stocks;
		app = (QLRYHAndroidApp)context.getApplicationContext();
		inflater = LayoutInflater.from(context);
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
		
		AccountViewHolder holder = null;

		// A new view is inflated and its children looked up only once. They are stored as the tag,
		// so recycled views skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_listview_item_myaccount, null);
			holder = new AccountViewHolder();
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.myaccount_item);
			holder.nameText = (TextView)convertView.findViewById(R.id.stockName);
			holder.codeText = (TextView)convertView.findViewById(R.id.stockCode);
			holder.marketValText = (TextView)convertView.findViewById(R.id.marketval);
			holder.numText = (TextView)convertView.findViewById(R.id.stocknum);
			holder.rateText = (TextView)convertView.findViewById(R.id.rate);
			holder.costText = (TextView)convertView.findViewById(R.id.chicangchengben);
			holder.popupLayout = (LinearLayout)convertView.findViewById(R.id.showPopLayout);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		if (stocks != null && stocks.size() > 0) {
			AccountStockListItem item = stocks.get(position);
			holder.nameText.setText(item.getStockName());
			holder.codeText.setText(item.getStkcode());
			holder.costText.setText(item.getBuycost());
			holder.marketValText.setText(item.getMktval());
			holder.rateText.setText(item.getRate());
			holder.numText.setText(item.getStkbal());
			// The rate text is coloured by its first character: "+" gives red, "-" gives light
			// green, and anything else gives white. The colour is set on every bind because a
			// recycled view keeps its old colour. getRate must not return null.
			if(item.getRate().startsWith("+")){
				holder.rateText.setTextColor(context.getResources().getColor(R.color.red));
			}else if(item.getRate().startsWith("-")){
				holder.rateText.setTextColor(context.getResources().getColor(R.color.lightgreen));
			}else{
				holder.rateText.setTextColor(context.getResources().getColor(R.color.white));
			}

			// The background depends on the row's place in the list. A single row gets bg_one.
			// Otherwise the first row gets top_bg, the last gets down_bg and the rest get
			// line_middle. For example, with three stocks, positions 0, 1 and 2 get top_bg,
			// line_middle and down_bg.
			if(stocks.size()==1){
				holder.itemLayout.setBackgroundResource(R.drawable.bg_one);
			}else if(position==0){
				holder.itemLayout.setBackgroundResource(R.drawable.top_bg);
			}else if(position==(stocks.size()-1)){
				holder.itemLayout.setBackgroundResource(R.drawable.down_bg);
			}else{
				holder.itemLayout.setBackgroundResource(R.drawable.line_middle);
			}
			// A fresh listener is attached on each bind, so a recycled view opens the menu for the
			// position it now shows.
			holder.popupLayout.setOnClickListener(new AccountPopupClickListener(context, holder.popupLayout, position));
		}

		return convertView;
	}
	
	class AccountViewHolder{
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView codeText;
		public TextView marketValText;
		public TextView numText;
		public TextView rateText;
		public TextView costText;
		public LinearLayout popupLayout;
		
	}
	/**
	 * 弹出菜单点击事件
	 *
	 */
	class AccountPopupClickListener implements View.OnClickListener{
		Context context;
		View view;
		int position;
		public AccountPopupClickListener(Context context, View view, int position){
			this.context = context;
			this.view = view;
			this.position = position;
		}
		

		@Override
		public void onClick(View v) {
			// Overwrites the application-wide lastQuery, filterText, tradeToken and sortIndex with
			// this stock before the menu is built.
			app.lastQuery = stocks.get(position).getStkcode();
			app.filterText = stocks.get(position).getStockName();
			app.tradeToken = stocks.get(position).getInnercode();
			// Integer.parseInt throws NumberFormatException unless the inner code is a plain
			// integer.
			app.sortIndex = Integer.parseInt(stocks.get(position).getInnercode());
			boolean stockInZixuan = app.stockDb.findStock(app.sortIndex)!=null?true:false;
						
			// isZhishu is true only when getBlock() equals "0". Calling equals on a null block
			// would throw.
			boolean isZhishu = stocks.get(position).getBlock().equals("0") ?true:false;
			
			StockPopupMenu popup = new StockPopupMenu(context, v, app.lastQuery, stockInZixuan, isZhishu);
			popup.showPopup();
		}
		
	};
}
