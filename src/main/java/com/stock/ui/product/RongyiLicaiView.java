/*
 * Wraps the rongyilicai layout, inflated once when the object is built, in a root view that fills
 * its parent's width and height. Callers take that view from getView.
 */
package com.stock.ui.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.QL.QLRYHAndroid.R;

public class RongyiLicaiView {

	View rootView;
	private LayoutInflater inflater;
	private Context context;

	RongyiLicaiView(Context context) {
		this.context = context;
		initView();
	}

	public View getView() {
		return rootView;
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		// The null parent means the layout's own root layout params are dropped, so the next line
		// sets them explicitly.
		rootView = inflater.inflate(R.layout.rongyilicai, null);
		rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
}
