/*
 * Configures a BaseIndicator subclass with title "W%R(14,6)", labels WR1 and WR2, and display type
 * 2; it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class WilliamsR extends BaseIndicator {
	private final int[] periods = { 14, 6 };

	public WilliamsR(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "W%R";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			labels[i] = "WR" + (i + 1);
		}
		displayType = 2;
	}
}
