/*
 * Configures a BaseIndicator subclass with title "CR(26,10,20,40)", four labels and display type
 * 2; it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class CrIndicator extends BaseIndicator {
	private final int[] periods = { 26, 10, 20, 40 };

	public CrIndicator(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "CR";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "CR", "a", "b", "c" };
		displayType = 2;
	}
}
