/*
 * Adapts a list of P_City records for a list widget, one row per city built from the
 * salesdepartment_item layout and showing the city's name. A ViewHolder kept as the row's tag
 * holds the name view, so recycled rows skip findViewById. A null list yields zero rows, and a
 * null entry shows blank text.
 */
package com.stock.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.P_City;

import java.util.List;

public class CityAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	List<P_City> cities;

	public CityAdapter(Context context, List<P_City> citiesList) {
		this.context = context;
		this.cities = citiesList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return cities != null ? cities.size() : 0;
	}

	@Override
	public Object getItem(int id) {
		// Returns null only for a null or empty list.
		return cities != null && cities.size() > 0 ? cities.get(id) : null;
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup group) {

		View view = null;

		ViewHolder holder = null;

		if (convertView == null) {
			view = inflater.inflate(R.layout.salesdepartment_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.salesdepartment_name);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// A null entry clears the recycled row's text so it does not keep a previous city's name.
		if (cities.get(pos) != null) {
			holder.nameView.setText(cities.get(pos).name);
		} else {
			holder.nameView.setText("");
		}

		return view;
	}

	class ViewHolder {
		public TextView nameView;
	}

}
