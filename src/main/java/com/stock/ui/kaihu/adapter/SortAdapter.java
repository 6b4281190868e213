/*
 * Lists groups of cities under a sort key: each row shows the key and embeds a ListView bound to a
 * fresh CityAdapter for that group's cityList. Tapping a city stores its yingyebuList on the
 * shared app object and opens SalesdepartmentInCityActivity for a result from the hosting
 * activity.
 */
package com.stock.ui.kaihu.adapter;

import android.app.Activity;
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
import com.stock.data.SortBean;
import com.stock.ui.kaihu.SalesdepartmentInCityActivity;

import java.util.List;

public class SortAdapter extends BaseAdapter {
	Context context;
	List<SortBean> sortBeans;
	LayoutInflater inflater;
	QLRYHAndroidApp app;
	/**
	 * Overwritten on every getView call, so it only refers to the adapter of the most recently
	 * bound row.
	 */
	CityAdapter cityAdapter;
	/**
	 * Forwarded to the next screen as an extra and also picks the request code: 1 when false, 2
	 * when true.
	 */
	boolean selectAgent;

	public SortAdapter(Context context, List<SortBean> sortBeans,
			boolean selectAgent) {
		super();
		this.context = context;
		this.sortBeans = sortBeans;
		inflater = LayoutInflater.from(context);
		app = (QLRYHAndroidApp) context.getApplicationContext();
		this.selectAgent = selectAgent;
	}

	@Override
	public int getCount() {
		return sortBeans != null ? sortBeans.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return sortBeans != null && sortBeans.size() > 0 ? sortBeans
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SortViewHolder viewHolder;
		if (null == convertView) {
			convertView = inflater.inflate(
					R.layout.salesdepartment_citylist_layout_sortitem, null);
			viewHolder = new SortViewHolder();
			viewHolder.keyView = (TextView) convertView
					.findViewById(R.id.sortkey);
			viewHolder.cityListView = (ListView) convertView
					.findViewById(R.id.cityListview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SortViewHolder) convertView.getTag();
		}
		viewHolder.keyView.setText(sortBeans.get(position).key);
		// A new CityAdapter and a new listener are bound on every call, because a recycled row may
		// have shown a different group before.
		cityAdapter = new CityAdapter(context, sortBeans.get(position).cityList);
		viewHolder.cityListView.setAdapter(cityAdapter);
		viewHolder.cityListView
				.setOnItemClickListener(new CityClickListener(position));
		return convertView;
	}

	// 城市点击事件监听器
	class CityClickListener implements AdapterView.OnItemClickListener {
		/**
		 * The outer row index, needed together with the inner list index to find the tapped city
		 * in sortBeans.
		 */
		int position;

		public CityClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int index,
				long arg3) {
			// app.yingyebu is cleared before the group's list is stored, so the next screen starts
			// with it unset.
			app.yingyebu = null;
			app.yingyebuList = sortBeans.get(position).cityList.get(index).yingyebuList;
			Intent intent = new Intent();
			intent.putExtra("selectAgent", selectAgent);
			intent.setClass(context, SalesdepartmentInCityActivity.class);
			// The context given to the constructor must be an Activity here, since the result is
			// delivered to it through startActivityForResult.
			if (!selectAgent) {
				((Activity) context).startActivityForResult(intent, 1);
			} else {
				((Activity) context).startActivityForResult(intent, 2);
			}

		}
	}

	class SortViewHolder {
		public TextView keyView;
		public ListView cityListView;
	}
}
