/*
 * Shows a list of strings, one per list_item row, writing each string into the row's text view.
 */
package com.stock.ui.kaihu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	TextView textView;
	public StringListAdapter(Context context,List<String> items) {
		this.context=context;
		this.items=items;
	}
	@Override
	public int getCount() {
		// Unlike the other adapters here, a null list is not handled, so items must be non-null
		// when constructed.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.list_item, null);
		}
		// The text view is looked up on every call and kept in a shared field, which only holds
		// the last bound row's view.
		textView=(TextView) convertView.findViewById(R.id.text);
		textView.setText(items.get(position));
		return convertView;
	}

}
