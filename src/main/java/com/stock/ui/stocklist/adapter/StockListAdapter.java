/*
 * Turns a list of StockBean quotes into ListView rows and colors each field by the sign or size of
 * its value. getView inflates one of three row layouts, chosen by viewMode, or reuses a recycled
 * row, then hands it to bindView. bindView fills the texts and colors and attaches an
 * ItemClickListener to the row's title layout. A click writes the chosen stock's code, name and
 * inner code into shared fields of the application object, then opens a StockPopupMenu. The menu
 * is skipped only when StockListActivity.blockId is 0 and the stock's market is "1".
 */
package com.stock.ui.stocklist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.StockBean;
import com.stock.ui.stocklist.StockListActivity;
import com.stock.ui.view.StockPopupMenu;
import com.stock.utils.CommonUtils;

import java.util.List;

public class StockListAdapter extends BaseAdapter{

	/**
	 * The list is held by reference rather than copied. A null list gives zero rows, and null
	 * elements are allowed: they render as "--" placeholder rows.
	 */
	private List<StockBean> stockList;
    Context context;
	private LayoutInflater inflater;
	/**
	 * This application object receives the clicked stock's code, name and inner code, so other
	 * screens can read the selection from it.
	 */
	QLRYHAndroidApp app;
	/**
	 * This value picks the row layout: 1 for allstock, 2 for bankuai and 3 for fund. It is read
	 * only when a new row is inflated, so a recycled row keeps the layout it was first built with.
	 */
	int viewMode=1;
	/**
	 * The holder caches the row's views. Each layout fills only the fields whose views it
	 * contains, and the rest stay null. For example, fund rows leave updown, turnoverRate, qRatio,
	 * raiseRate and amplitude unset.
	 */
	class ViewHolder {
		public TextView stockName;
		public TextView stockCode;
		public TextView nowPrice;//成交
		public TextView updown;//增减
		public TextView updownRate;//幅度
		public TextView turnoverRate;//换手
		public TextView totalVolume;//总手
		public TextView totalValue;//总值
		public TextView qRatio;//量比
		public TextView raiseRate;//涨速
		public TextView amplitude;//振幅
		public TextView preclose;//昨收
        public TextView topUpdown;
        public TextView pbRatio;//市净率
        public TextView peRatio;//市盈率
        public TextView accumulatedInflow;//累计净值
        public TextView endDate;//净值日期
        public TextView lastPrice;
		public LinearLayout titleLayout;
	}
	
	public StockListAdapter(Context context, List<StockBean> list) {
		this.context=context;
		stockList = list;
		// The cast requires the application object to be a QLRYHAndroidApp; any other type throws
		// ClassCastException during construction.
		app=(QLRYHAndroidApp)context.getApplicationContext();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return stockList != null ? stockList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; otherwise the position is passed straight to the
		// list.
		return (stockList != null && stockList.size() > 0) ? stockList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			// The three branches differ only in which layout they inflate and which view ids they
			// look up. Any other viewMode value leaves convertView null.
			if(viewMode==1){
				convertView = inflater.inflate(R.layout.hangqing_listview_item_allstock, null);
				holder.stockName = (TextView) convertView.findViewById(R.id.stock_name);
				holder.stockCode = (TextView) convertView.findViewById(R.id.stock_code);
				holder.nowPrice = (TextView) convertView.findViewById(R.id.nowv);
				holder.updownRate = (TextView) convertView.findViewById(R.id.UpdownRate);
				holder.updown = (TextView) convertView.findViewById(R.id.Updown);
				holder.turnoverRate = (TextView) convertView.findViewById(R.id.TurnoverRate);
				holder.totalVolume = (TextView) convertView.findViewById(R.id.liTotalVolumeTrade);
				holder.totalValue = (TextView) convertView.findViewById(R.id.liTotalValueTrade);
				holder.qRatio = (TextView) convertView.findViewById(R.id.qRatio);
				holder.raiseRate = (TextView) convertView.findViewById(R.id.raiseRate);
				holder.amplitude = (TextView) convertView.findViewById(R.id.amplitude);
				holder.preclose = (TextView) convertView.findViewById(R.id.preclose);
				holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.hangqing_title_layout);
			}else if(viewMode==2){
				convertView = inflater.inflate(R.layout.hangqing_listview_item_bankuai, null);
				holder.stockName = (TextView) convertView.findViewById(R.id.stock_name);
				holder.stockCode = (TextView) convertView.findViewById(R.id.stock_code);
				holder.nowPrice = (TextView) convertView.findViewById(R.id.nowv);
				holder.updownRate = (TextView) convertView.findViewById(R.id.UpdownRate);
				holder.turnoverRate = (TextView) convertView.findViewById(R.id.TurnoverRate);
				holder.totalVolume = (TextView) convertView.findViewById(R.id.liTotalVolumeTrade);
				holder.totalValue = (TextView) convertView.findViewById(R.id.liTotalValueTrade);
				holder.preclose = (TextView) convertView.findViewById(R.id.preclose);
				holder.topUpdown = (TextView) convertView.findViewById(R.id.top_Updown);
				holder.pbRatio = (TextView) convertView.findViewById(R.id.shijinglv);
				holder.peRatio = (TextView) convertView.findViewById(R.id.shiyinglv);
				holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.hangqing_title_layout);
			}else if(viewMode==3){
				convertView = inflater.inflate(R.layout.hangqing_listview_item_fund, null);
				holder.stockName = (TextView) convertView.findViewById(R.id.stock_name);
				holder.stockCode = (TextView) convertView.findViewById(R.id.stock_code);
				holder.nowPrice = (TextView) convertView.findViewById(R.id.nowv);
				holder.updownRate = (TextView) convertView.findViewById(R.id.UpdownRate);
				holder.preclose = (TextView) convertView.findViewById(R.id.preclose);
				holder.accumulatedInflow = (TextView) convertView.findViewById(R.id.leijingzhi);
				holder.endDate = (TextView) convertView.findViewById(R.id.endDate);
				holder.lastPrice = (TextView) convertView.findViewById(R.id.lastPrice);
				holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.hangqing_title_layout);
			}
			// Storing the holder as the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for both new and recycled rows, so every field and listener is overwritten
		// and none of the previous row's content survives.
		bindView(holder, position);
		return convertView;
	}
	/**
	 * This method reads the bean at the position and sets the text colors, the change-rate
	 * background and the text. A null bean gets "--" in every field. In both cases it also
	 * replaces the title layout's click listener.
	 */
	private void bindView(final ViewHolder holder, int position) {
		StockBean bean=stockList.get(position);
		if(bean!=null){
			// A positive nowv turns the price red and a negative one light green. A zero nowv
			// leaves the price color unchanged here, although the updown check below can still set
			// it to white.
			if(bean.getNowv()> 0){
				holder.nowPrice.setTextColor(context.getResources().getColor(R.color.red));
			}else if(bean.getNowv()<0){
				holder.nowPrice.setTextColor(context.getResources().getColor(R.color.lightgreen));
			}
			// Updown "+1.20" turns red and "-0.50" turns light green. "--" starts with "-" but is
			// excluded, so it falls to the last branch, which whitens both updown and the price.
			// That overrides the price color chosen above.
			if (bean.getUpdown().startsWith("+"))
                holder.updown.setTextColor(context.getResources().getColor(R.color.red));
            else if (bean.getUpdown().startsWith("-")&&!bean.getUpdown().equals("--"))
                holder.updown.setTextColor(context.getResources().getColor(R.color.lightgreen));
            else {
            	holder.nowPrice.setTextColor(context.getResources().getColor(R.color.white));
                holder.updown.setTextColor(context.getResources().getColor(R.color.white));
            }
			// The change-rate background is red for "+", green for "-" and gray for anything else,
			// including "--".
			if (bean.getUpdownRate().startsWith("+"))
                holder.updownRate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red));
            else if (bean.getUpdownRate().startsWith("-"))
                holder.updownRate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_bg));
            else
                holder.updownRate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray));;	
            // "--" means no value and gives white. Otherwise the text is parsed as a number:
            // "1.35" is above 1 and turns red, "0.80" turns light green, and exactly "1" stays
            // white. Text that is not numeric throws NumberFormatException.
            if(!bean.getqRatio().equals("--")){
	            Double qRatioValue=Double.parseDouble(bean.getqRatio());
	            if(qRatioValue>1)
	            	holder.qRatio.setTextColor(context.getResources().getColor(R.color.red));
	            else if(qRatioValue<1)
	            	holder.qRatio.setTextColor(context.getResources().getColor(R.color.lightgreen));
	            else {
	            	holder.qRatio.setTextColor(context.getResources().getColor(R.color.white));
	            }
	        }else{
	        	holder.qRatio.setTextColor(context.getResources().getColor(R.color.white));
	        }
            
            // Raise rate and amplitude follow the same sign-prefix rule as updown: "+" is red, "-"
            // is light green and anything else is white.
            if(bean.getRaiseRate().startsWith("+"))
            	holder.raiseRate.setTextColor(context.getResources().getColor(R.color.red));
            else if(bean.getRaiseRate().startsWith("-"))
            	holder.raiseRate.setTextColor(context.getResources().getColor(R.color.lightgreen));
            else {
            	holder.raiseRate.setTextColor(context.getResources().getColor(R.color.white));
            }
            if(bean.getAmplitude().startsWith("+"))
            	holder.amplitude.setTextColor(context.getResources().getColor(R.color.red));
            else if(bean.getAmplitude().startsWith("-"))
            	holder.amplitude.setTextColor(context.getResources().getColor(R.color.lightgreen));
            else {
            	holder.amplitude.setTextColor(context.getResources().getColor(R.color.white));
            }
			
			
			// The sign of nowv appears only as the color, so a nowv of -12.5 is shown as "12.5" in
			// light green.
			holder.nowPrice.setText(Math.abs(bean.getNowv())+"");
			holder.updown.setText(bean.getUpdown());
			holder.updownRate.setText(bean.getUpdownRate());
			holder.turnoverRate.setText(bean.getTurnoverRate());
			holder.totalVolume.setText(bean.getLiTotalVolumeTrade());
			holder.totalValue.setText(bean.getLiTotalValueTrade());
			holder.qRatio.setText(bean.getqRatio()+"");
			holder.raiseRate.setText(bean.getRaiseRate());
			holder.amplitude.setText(bean.getAmplitude());
			holder.preclose.setText(bean.getPreclose());
			holder.stockName.setText(bean.getStockname());
			holder.stockCode.setText(bean.getStockcode());
		}else{
			// A null bean resets every color, so a recycled row shows no leftover coloring. The
			// code turns gray, the rest turn white, and the change-rate background becomes a plain
			// gray color.
			holder.nowPrice.setTextColor(context.getResources().getColor(R.color.white));
			holder.updown.setTextColor(context.getResources().getColor(R.color.white));
			holder.updownRate.setTextColor(context.getResources().getColor(R.color.white));
			holder.turnoverRate.setTextColor(context.getResources().getColor(R.color.white));
			holder.totalVolume.setTextColor(context.getResources().getColor(R.color.white));
			holder.totalValue.setTextColor(context.getResources().getColor(R.color.white));
			holder.qRatio.setTextColor(context.getResources().getColor(R.color.white));
			holder.raiseRate.setTextColor(context.getResources().getColor(R.color.white));
			holder.amplitude.setTextColor(context.getResources().getColor(R.color.white));
			holder.preclose.setTextColor(context.getResources().getColor(R.color.white));
			holder.stockName.setTextColor(context.getResources().getColor(R.color.white));
			holder.stockCode.setTextColor(context.getResources().getColor(R.color.gray));
			holder.updownRate.setBackgroundColor(context.getResources().getColor(R.color.gray));
			holder.nowPrice.setText("--");
			holder.updown.setText("--");
			holder.updownRate.setText("--");
			holder.turnoverRate.setText("--");
			holder.totalVolume.setText("--");
			holder.totalValue.setText("--");
			holder.qRatio.setText("--");
			holder.raiseRate.setText("--");
			holder.amplitude.setText("--");
			holder.preclose.setText("--");
			holder.stockName.setText("--");
			holder.stockCode.setText("--");
		}
		// A null element gets no listener. Clearing it matters because a recycled row would
		// otherwise keep the previous row's listener and its position.
		if(stockList.get(position)!=null){
			holder.titleLayout.setOnClickListener(new ItemClickListener(position));			
		}else{
			holder.titleLayout.setOnClickListener(null);
		}
	}
	/**
	 * The listener captures the position at bind time and looks the bean up again when clicked, so
	 * it uses whatever element is at that index at the moment of the click.
	 */
	class ItemClickListener implements View.OnClickListener{
		 int position;
		 public ItemClickListener(int pos){
			 this.position=pos;
		 }
		@Override
		public void onClick(View v) {
			// A click does something only if the app exists, the element is non-null and its inner
			// code is non-null and non-empty.
			if(app!=null
					&&stockList.get(position)!=null
					&&stockList.get(position).getInnercode()!=null
					&&!"".equals(stockList.get(position).getInnercode())){
				app.lastQuery=stockList.get(position).getStockcode();
				app.filterText=stockList.get(position).getStockname();
				app.tradeToken=stockList.get(position).getInnercode();
				// The inner code is also used as an int key, so an inner code that is not an
				// integer throws NumberFormatException here.
				app.sortIndex=Integer.parseInt(stockList.get(position).getInnercode());
				//是否是板块
				boolean isBlock=true;
				//是否独立
				boolean isAlone=false;
				//是否关注
				boolean isCare=false;
				// The stock counts as cared for when stockDb finds an entry under the integer
				// inner code.
				if(app.stockDb.findStock(app.sortIndex)!=null){
					isCare=true;
				}
				// When blockId is 0 the popup is opened in alone mode. The selection fields are
				// written again before the market check.
				if(StockListActivity.blockId==0){
					isAlone=true;
					app.lastQuery=stockList.get(position).getStockcode();
					app.filterText=stockList.get(position).getStockname();
					app.tradeToken=stockList.get(position).getInnercode();
					app.sortIndex=Integer.parseInt(stockList.get(position).getInnercode());
					// Market "1" shows an in-development toast and returns before the popup,
					// although the selection fields have already been written to the app.
					if(stockList.get(position).getMarket().equals("1")){
						CommonUtils.showToast(context, "查看国外指数详情正在开发中，敬请期待");
						return;
					}
				}
				// The popup is anchored to the clicked title layout and keyed by the stock code
				// held in app.lastQuery. The block flag is always true, and the care and alone
				// flags come from the checks above.
				new StockPopupMenu(context,v,app.lastQuery,isCare, isBlock, isAlone).showPopup();
			}
		}
	}
}
