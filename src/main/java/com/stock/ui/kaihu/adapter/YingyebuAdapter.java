/*
 * Adapts a list of Yingyebu objects to a ListView, showing each yingyebuName in a
 * salesdepartment_item row with a tag-stored view holder for recycled rows.
 */
package com.stock.ui.kaihu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.Yingyebu;

import java.util.List;

public class YingyebuAdapter extends BaseAdapter {
	Context context;
	List<Yingyebu> items;
	LayoutInflater inflater;
	public YingyebuAdapter(Context context,List<Yingyebu> items){
		super();
		this.context=context;
		this.items=items;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// Returns 0 for a null list; getView relies on this, since it only receives positions
		// below this count.
		return items!=null?items.size():0;
	}

	@Override
	public Object getItem(int position) {
		return items!=null&&items.size()>0?items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		YingyebuViewHolder viewHolder;	
		if(null==convertView){
			convertView=inflater.inflate(R.layout.salesdepartment_item, null);
			viewHolder=new YingyebuViewHolder();
			viewHolder.nameView=(TextView) convertView.findViewById(R.id.salesdepartment_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(YingyebuViewHolder)convertView.getTag();
		}
		// A null element produces a blank row, clearing any name left over from a recycled view.
		if(items.get(position)!=null)
			viewHolder.nameView.setText(items.get(position).yingyebuName);
		else viewHolder.nameView.setText("");	
		return convertView;
	}
	class YingyebuViewHolder{
		public TextView nameView;
	}
}
