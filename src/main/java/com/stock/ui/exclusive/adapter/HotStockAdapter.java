/*
 * Binds ServiceStockBean results to item_hot rows showing name, code, current value and up/down
 * rate. The rate's sign picks the row colours. Each row has two click targets that both write
 * shared fields on the application object. The popup area checks the local stock database and
 * opens a StockPopupMenu. The add area calls StockApi.addWatchlist. Only when that returns true
 * does it store the stock locally, show a toast and send empty message 0 to the Handler given by
 * the caller.
 */
package com.stock.ui.exclusive.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.api.StockApi;
import com.stock.data.MyStock;
import com.stock.data.ServiceStockBean;
import com.stock.ui.view.StockPopupMenu;
import com.stock.utils.CommonUtils;

import java.util.List;

/**
 * 热门条件选股的适配器
 */
public class HotStockAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceStockBean> stocks = null;

	LayoutInflater inflater = null;

	QLRYHAndroidApp app;
	
	Handler handler;
	public HotStockAdapter(Context context, List<ServiceStockBean> stocks, Handler handler) {
		this.context = context;
		this.stocks = stocks;
		app = (QLRYHAndroidApp) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		this.handler = handler;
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
		
		HotViewHolder holder = null;

		// Views are inflated and looked up once, then kept in the tag for recycling.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hot, null);
			holder = new HotViewHolder();
			holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.middleBg);
			holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.layoutitem);
			holder.nameText = (TextView)convertView.findViewById(R.id.stockName);
			holder.codeText = (TextView)convertView.findViewById(R.id.stockCode);
			holder.priceText = (TextView)convertView.findViewById(R.id.hotNowp);
			holder.rateText = (TextView)convertView.findViewById(R.id.UpdownRate);
			holder.popupLayout = (LinearLayout)convertView.findViewById(R.id.showPopLayout);
			holder.addStatusLayout = (LinearLayout)convertView.findViewById(R.id.addStatusImage);
			convertView.setTag(holder);
			
		} else {
			holder = (HotViewHolder) convertView.getTag();
		}
		if (stocks != null && stocks.size() > 0) {
			ServiceStockBean bean = stocks.get(position);
			holder.nameText.setText(bean.StockName);
			holder.codeText.setText(bean.StockCode);
			holder.priceText.setText(bean.nowv);
			holder.rateText.setText(bean.UpdownRate);
			// The sign prefix of UpdownRate sets the price colour and row background together. "+"
			// gives red, "-" gives light green with green_bg, and anything else gives gray with
			// gray. UpdownRate must not be null.
			if(bean.UpdownRate.startsWith("+")){
				holder.priceText.setTextColor(context.getResources().getColor(R.color.red));
				holder.bgLayout.setBackgroundResource(R.drawable.red);
			}else if(bean.UpdownRate.startsWith("-")){
				holder.priceText.setTextColor(context.getResources().getColor(R.color.lightgreen));
				holder.bgLayout.setBackgroundResource(R.drawable.green_bg);
			}else{
				holder.priceText.setTextColor(context.getResources().getColor(R.color.gray));
				holder.bgLayout.setBackgroundResource(R.drawable.gray);
			}
			// Both listeners are replaced on each bind, so a recycled row acts on the position it
			// now shows.
			holder.popupLayout.setOnClickListener(new HotPopupClickListener(context, holder.popupLayout, position));
			holder.addStatusLayout.setOnClickListener(new AddClickListener(position));
		}

		return convertView;
	}
	
	class HotViewHolder{
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView codeText;
		public TextView priceText;
		public TextView rateText;
		public LinearLayout bgLayout;
		public LinearLayout popupLayout;
		public LinearLayout addStatusLayout;
	}
	/**
	 * 弹出菜单点击事件
	 *
	 */
	class HotPopupClickListener implements View.OnClickListener{
		Context context;
		View view;
		int position;
		public HotPopupClickListener(Context context, View view, int position){
			this.context = context;
			this.view = view;
			this.position = position;
		}
		

		@Override
		public void onClick(View v) {
			app.lastQuery = stocks.get(position).StockCode;
			app.filterText = stocks.get(position).StockName;
			app.tradeToken = stocks.get(position).InnerCode;
			// parseInt throws NumberFormatException unless InnerCode is a plain integer.
			app.sortIndex = Integer.parseInt(stocks.get(position).InnerCode);
			// stockInZixuan is true when the local database already holds this inner code. The
			// menu receives this flag along with whether block equals "0".
			boolean stockInZixuan = app.stockDb.findStock(app.sortIndex)!=null?true:false;
						
			boolean isZhishu = stocks.get(position).block.equals("0") ?true:false;
			// 弹出菜单
			StockPopupMenu popup = new StockPopupMenu(context, v, app.lastQuery, stockInZixuan, isZhishu);
			popup.showPopup();
		}
		
	};
	/**
	 * 添加到自选股
	 */
	class AddClickListener implements View.OnClickListener{
		int position;
		
		public AddClickListener(int pos){
			this.position = pos;
		}
		@Override
		public void onClick(View v) {
			
			// Sets the same app fields as the popup listener, so after an add the shared state
			// points at the added stock.
			app.lastQuery = stocks.get(position).StockCode;
			app.filterText = stocks.get(position).StockName;
			app.tradeToken = stocks.get(position).InnerCode;
			app.sortIndex = Integer.parseInt(stocks.get(position).InnerCode);
			MyStock stock = new MyStock();
			stock.setInnerCode(app.sortIndex);
			
			// addWatchlist is called directly inside onClick, so it runs on the UI thread until it
			// returns. If it returns false, nothing is stored, no toast appears and no message is
			// sent.
			if(StockApi.addWatchlist(app.userInfo.getTokenValue(), app.sortIndex)){
				app.stockDb.addStock(stock);
				CommonUtils.showToast(context , "添加自选股成功");
				// handler comes from the constructor and must be non-null when an add succeeds.
				handler.sendEmptyMessage(0);
			}
			
		}
		
	};
}
