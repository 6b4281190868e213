/*
 * Shows grouped provinces: each row displays a group key and holds a nested ListView that gets a
 * fresh ProvinceAdapter over that group's provinceList. Tapping a province stores it and its
 * cityList on the shared application object, then starts CityActivity.
 */
package com.stock.ui.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.R;
import com.stock.data.ProductSortBean;
import com.stock.ui.product.CityActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	QLRYHAndroidApp app;

	/**
	 * Holds only the adapter from the most recent getView call; each row's ListView keeps its own
	 * reference.
	 */
	ProvinceAdapter cityAdapter;

	List<ProductSortBean> sorts;

	public SortAdapter(Context context, List<ProductSortBean> sortList) {
		this.context = context;
		this.sorts = sortList;
		inflater = LayoutInflater.from(context);
		app = (QLRYHAndroidApp) context.getApplicationContext();

	}

	@Override
	public int getCount() {
		return sorts != null ? sorts.size() : 0;
	}

	@Override
	public Object getItem(int id) {
		return sorts != null && sorts.size() > 0 ? sorts.get(id) : null;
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
			view = inflater.inflate(
					R.layout.salesdepartment_citylist_layout_sortitem, null);
			holder = new ViewHolder();
			holder.keyView = (TextView) view.findViewById(R.id.sortkey);
			holder.cityListView = (ListView) view
					.findViewById(R.id.cityListview);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.keyView.setText(sorts.get(pos).key);
		// A new adapter per bind, so a recycled row's nested list shows the current group's
		// provinces rather than the previous group's.
		cityAdapter = new ProvinceAdapter(context,
				sorts.get(pos).provinceList);

		holder.cityListView.setAdapter(cityAdapter);
		// The listener captures the outer row index, because the nested list's click reports only
		// the index within its group; tapping the third province of row 1 reads
		// sorts.get(1).provinceList.get(2).
		holder.cityListView.setOnItemClickListener(new CityClickListener(pos,
				context));
		return view;
	}

	class CityClickListener implements AdapterView.OnItemClickListener {

		int position;
		Context context;

		public CityClickListener(int position, Context context) {
			this.position = position;
			this.context = context;
		}

		@Override
		public void onItemClick(AdapterView<?> root, View view, int itemPoistion,
				long id) {
			// A null province entry is ignored: nothing is stored and no activity starts.
			if (sorts.get(position).provinceList.get(itemPoistion) == null) {
				return;
			}
			app.province = sorts.get(position).provinceList.get(itemPoistion);// 保存选中的省
			app.cityList = sorts.get(position).provinceList.get(itemPoistion).cityList;// 保存选中省份内的城市

			Intent intent = new Intent();
			intent.setClass(context, CityActivity.class);
			context.startActivity(intent);
		}

	}

	class ViewHolder {
		public TextView keyView;
		public ListView cityListView;
	}

}
