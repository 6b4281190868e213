/*
 * Plain adapter over a list of strings that renders each one into the text view of list_item. The
 * list must not be null, because getCount and getItem use it without a check.
 */
package com.stock.ui.product.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.QL.QLRYHAndroid.R;

import java.util.List;

public class TextListAdapter extends BaseAdapter{

	private List<String> items;
	private Context context;
	
	TextView textView;

	public TextListAdapter(Context context, List<String> itemList) {
	  this.context=context;
	  this.items=itemList;
	}


	@Override
	public int getCount() {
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
	public View getView(int position, View convertView, ViewGroup arg2) {
	   if (convertView==null)
	   {
		convertView=  View.inflate(context, R.layout.list_item, null);	  
	   }
	   
	   // The text view is looked up on every bind, so the textView field only holds the one from
	   // the latest call.
	   textView=(TextView) convertView.findViewById(R.id.text);
	   textView.setText(items.get(position));	   
	   
		return convertView;
	}

}
