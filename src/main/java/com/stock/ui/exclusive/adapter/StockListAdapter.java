/*
 * Binds a list of ServiceStockBean quotes to ListView rows, and reuses each inflated row through a
 * ViewHolder kept in the row's tag. Each row shows name, code, price, change, rate, volume and
 * value. Its middle band is tinted red, green or gray from the sign of the rate string. Tapping a
 * row's showPopLayout copies that stock's code, name and inner code into shared fields of the
 * application object, then opens a StockPopupMenu. The adapter reads the caller's list itself, not
 * a copy.
 */
package com.stock.ui.exclusive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.ServiceStockBean;
import com.stock.ui.view.StockPopupMenu;

import java.util.List;

public class StockListAdapter extends  BaseAdapter{
	LayoutInflater inflater;
	private List<ServiceStockBean> stocks;
	private Context context;
	QLRYHAndroidApp app;
	public StockListAdapter(Context _context, List<ServiceStockBean> _valueList) {
		context = _context;
		stocks = _valueList;
		// The cast requires the application object to be a QLRYHAndroidApp; any other type makes
		// the constructor throw ClassCastException.
		app = (QLRYHAndroidApp) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows, so the ListView shows nothing and never calls getView.
		return stocks != null ?stocks.size(): 0;
	}

	@Override
	public Object getItem(int position) {
		// Gives null for a null or empty list; otherwise position must be below stocks.size().
		return stocks != null && stocks.size() > 0 ? stocks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so the same stock gets a different id once the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// The findViewById lookups run only when a row is first inflated; recycled rows get their
		// holder back from the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.serview_listview_item_zixuan, null);
			viewHolder = new ViewHolder();
			viewHolder.middleBg = (LinearLayout) convertView.findViewById(R.id.middleBg);
			viewHolder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutitem);
			viewHolder.stockName = (TextView)convertView.findViewById(R.id.stockName);
			viewHolder.stockCode = (TextView)convertView.findViewById(R.id.stockCode);
			viewHolder.nowPrice = (TextView)convertView.findViewById(R.id.nowv);
			viewHolder.upDownRate = (TextView)convertView.findViewById(R.id.UpdownRate);
			viewHolder.upDown = (TextView)convertView.findViewById(R.id.Updown);
			viewHolder.totalVolume = (TextView)convertView.findViewById(R.id.liTotalVolumeTrade);
			viewHolder.totalValue = (TextView)convertView.findViewById(R.id.liTotalValueTrade);
			viewHolder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
			viewHolder.showPopLayout = (LinearLayout) convertView.findViewById(R.id.showPopLayout);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Same null/empty guard as getCount, so a recycled row is returned unchanged if the list
		// empties.
		if(stocks != null && stocks.size() > 0){
			ServiceStockBean thisStock = stocks.get(position);
			viewHolder.stockName.setText(thisStock.StockName);
			viewHolder.stockCode.setText(thisStock.StockCode);
			viewHolder.nowPrice.setText(thisStock.nowv);
			viewHolder.upDownRate.setText(thisStock.UpdownRate);
			viewHolder.upDown.setText(thisStock.Updown);
			viewHolder.totalVolume.setText(thisStock.liTotalVolumeTrade);
			viewHolder.totalValue.setText(thisStock.liTotalValueTrade);
			// For example "+1.25%" gives red with an up arrow, "-0.80%" gives green with a down
			// arrow, and "0.00" gives gray with the arrow hidden but still taking space. Every
			// branch sets the band again, so a recycled row never keeps the previous stock's
			// color.
			if(thisStock.UpdownRate.startsWith("+")){
				viewHolder.middleBg.setBackgroundResource(R.drawable.red);
				viewHolder.arrow.setBackgroundResource(R.drawable.arrow_up);
				viewHolder.arrow.setVisibility(View.VISIBLE);
			}else if(thisStock.UpdownRate.startsWith("-")){
				viewHolder.middleBg.setBackgroundResource(R.drawable.green_bg);
				viewHolder.arrow.setBackgroundResource(R.drawable.arrow_down);
				viewHolder.arrow.setVisibility(View.VISIBLE);
			}else{
				viewHolder.middleBg.setBackgroundResource(R.drawable.gray);
				viewHolder.arrow.setVisibility(View.INVISIBLE);
			}
			// A new listener is bound on every call because a recycled row may now show a
			// different position.
			viewHolder.showPopLayout.setOnClickListener(new ItemClickListener(context, viewHolder.showPopLayout, position));
		}
		return convertView;
	}
	
	/**
	 * Captures the row position when bound and looks the stock up in the adapter's list only when
	 * clicked.
	 */
	class ItemClickListener implements View.OnClickListener{

		Context context;
		View view;
		int position;
		public ItemClickListener(Context _context, View _view, int _paosition) {
			context = _context;
			view = _view;
			position = _paosition;
		}


		@Override
		public void onClick(View v) {
			app.lastQuery = stocks.get(position).StockCode;
			app.filterText = stocks.get(position).StockName;
			app.tradeToken = stocks.get(position).InnerCode;
			// InnerCode must parse as an int, or this throws NumberFormatException before the menu
			// opens.
			app.sortIndex = Integer.parseInt(stocks.get(position).InnerCode);
			// The first menu flag is true when the stock database finds a record for this code;
			// the second is true when block is exactly "0".
			boolean has = app.stockDb.findStock(app.sortIndex) != null;
			boolean is = stocks.get(position).block.equals("0");
			StockPopupMenu popupMenu = new StockPopupMenu(context, v, app.lastQuery, has, is);
			popupMenu.showPopup();
			
		}
		
	}
	/**
	 * Caches a row's child views so getView does not search the layout again on every bind.
	 */
	class ViewHolder {
		public TextView stockName;
		public TextView stockCode;
		public TextView nowPrice;
		public TextView upDownRate;
		public TextView upDown;
		public TextView totalVolume;
		public TextView totalValue;
		public LinearLayout middleBg;
		public ImageView arrow;
		public LinearLayout showPopLayout;
		public RelativeLayout layoutItem;
	}
}
