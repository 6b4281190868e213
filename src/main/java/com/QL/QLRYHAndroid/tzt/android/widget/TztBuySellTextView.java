/*
 * A TextView that shrinks any positive layout height before applying it, more on 320x480 screens;
 * its constructors only pass through to TextView.
 */
package com.QL.QLRYHAndroid.tzt.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class TztBuySellTextView extends TextView {

	int layoutFlag=0;
	
	public TztBuySellTextView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// Integer scaling: a height of 64 becomes 54 (64*27/32) on a 320x480 screen and 56
		// (64*28/32) elsewhere; zero or negative heights such as MATCH_PARENT stay unchanged.
		if (params.height > 0 && AppConfig.screenWidth==320&&AppConfig.screenHeight==480) {
			params.height = params.height*27/32;
		}
		else if (params.height > 0) {
			params.height = params.height*28/32;
		}
		super.setLayoutParams(params);
	}
	
	public TztBuySellTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TztBuySellTextView(Context context) {
		super(context);
	}

}
