/*
 * Configures a BaseIndicator subclass with title "DMA(10,50)", labels DMA and AMA, and display
 * type 2; it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class DmaIndicator extends BaseIndicator {
	private final int[] periods = { 10, 50 };

	public DmaIndicator(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "DMA";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "DMA", "AMA" };
		displayType = 2;
	}
}
