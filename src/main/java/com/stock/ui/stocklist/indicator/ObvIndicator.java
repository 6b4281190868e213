/*
 * Sets the OBV title, a two-row layout and labels for a blank-labelled line and a 12-bar average.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

public class ObvIndicator extends BaseIndicator {

	private final int[] periods = { 12 };

	public ObvIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		this.title = "OBV";
		// OBV,OBVMA periods[0]
		this.labels = new String[] { "", "MA" + periods[0] };
		this.subRows = 2;
	}

}
