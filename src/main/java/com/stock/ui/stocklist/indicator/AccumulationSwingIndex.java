/*
 * Sets the title "ASI", one empty label and display type 2 on a BaseIndicator; nothing is computed
 * here.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class AccumulationSwingIndex extends BaseIndicator {

	public AccumulationSwingIndex(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "ASI";
		labels = new String[] { "" };
		displayType = 2;
	}
	
}
