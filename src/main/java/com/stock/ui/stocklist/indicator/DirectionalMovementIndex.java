/*
 * Configures a BaseIndicator subclass with title "DMI(7,6,5)", four labels for three periods, and
 * display type 2; it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class DirectionalMovementIndex extends BaseIndicator {
	private final int[] periods = { 7, 6, 5 };

	public DirectionalMovementIndex(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "DMI";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "+DI", "-DI", "ADX", "ADXR" };
		displayType = 2;
	}
}
