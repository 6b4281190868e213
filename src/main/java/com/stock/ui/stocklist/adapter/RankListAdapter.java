/*
 * Feeds a ListView with one row per StockBean that shows only the name and code. getView reuses
 * recycled rows through a ViewHolder kept as the row's tag, so each row's views are looked up
 * once.
 */
package com.stock.ui.stocklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.StockBean;

import java.util.List;

/**
 * 排行左侧股票列表
 */
public class RankListAdapter extends BaseAdapter{

	private List<StockBean> stockList;
    Context context;
	private LayoutInflater inflater;
	
	class ViewHolder {
		public TextView stockName;
		public TextView stockCode;
	}
	
	public RankListAdapter(Context context, List<StockBean> list) {
		this.context=context;
		stockList = list;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return stockList != null ? stockList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null for any position; otherwise the position goes straight
		// to the list and must lie between 0 and size minus 1.
		return (stockList != null && stockList.size() > 0) ? stockList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// No row is available to recycle, so one is inflated and its holder attached.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.stock_ranking_title_item, null);
			holder.stockName = (TextView) convertView.findViewById(R.id.stock_name);
			holder.stockCode = (TextView) convertView.findViewById(R.id.stock_code);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		StockBean bean=stockList.get(position);
		if(bean!=null){
			holder.stockName.setText(bean.getStockname());
			holder.stockCode.setText(bean.getStockcode());
		}else{
			holder.stockName.setText("--");
			holder.stockCode.setText("--");
		}
		// Only a row that is currently selected has its background set to black here.
		if(convertView.isSelected()){
        	convertView.setBackgroundColor(context.getResources().getColor(R.color.black));
		}
		return convertView;
	}

}
