/*
 * Adapts a list of City objects to a ListView, showing each cityName in a salesdepartment_item row
 * and reusing recycled rows through a view holder stored in the view's tag.
 */
package com.stock.ui.kaihu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.City;

import java.util.List;

public class CityAdapter extends BaseAdapter {
	Context context;
	List<City> cities;
	LayoutInflater inflater;
	public CityAdapter(Context context,List<City> cities){
		super();
		this.context=context;
		this.cities=cities;
		inflater=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows; getView is only called for
		// positions below this count, so it can read cities without a null check.
		return cities!=null?cities.size():0;
	}

	@Override
	public Object getItem(int position) {
		return cities!=null&&cities.size()>0?cities.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHolder viewHolder;	
		if(null==convertView){
			convertView=inflater.inflate(R.layout.salesdepartment_item, null);
			viewHolder=new CityViewHolder();
			viewHolder.nameView=(TextView) convertView.findViewById(R.id.salesdepartment_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(CityViewHolder)convertView.getTag();
		}
		// A null entry still yields a row, with its text cleared so a recycled view does not keep
		// the previous city's name.
		if(cities.get(position)!=null)
			viewHolder.nameView.setText(cities.get(position).cityName);
		else viewHolder.nameView.setText("");	
		return convertView;
	}
	class CityViewHolder{
		public TextView nameView;
	}
}
