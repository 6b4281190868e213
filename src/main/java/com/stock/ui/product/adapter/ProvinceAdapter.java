/*
 * Adapts a list of Province records for a list widget, one row per province from the
 * salesdepartment_item layout showing its name. SortAdapter nests one of these inside each group
 * row. A ViewHolder stored as the row's tag keeps the name view for recycled rows. A null list
 * gives zero rows.
 */
package com.stock.ui.product.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;
import com.stock.data.Province;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	List<Province> provinces;

	public ProvinceAdapter(Context context, List<Province> provinceList) {
		this.context = context;
		this.provinces = provinceList;
		inflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		return provinces != null ? provinces.size() : 0;
	}

	@Override
	public Object getItem(int id) {
		// Returns null only for a null or empty list.
		return provinces != null && provinces.size() > 0 ? provinces.get(id)
				: null;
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

		// A null entry clears the reused row's text instead of leaving a previous province's name.
		if (provinces.get(pos) != null) {
			holder.nameView.setText(provinces.get(pos).name);
		} else {
			holder.nameView.setText("");
		}

		return view;
	}

	class ViewHolder {
		public TextView nameView;
	}

}
