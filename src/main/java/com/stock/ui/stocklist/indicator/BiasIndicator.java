/*
 * Sets up a BaseIndicator subclass whose title and labels come from its period list; no values are
 * computed here.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class BiasIndicator extends BaseIndicator {
	private final int[] periods = { 6, 12 };

	public BiasIndicator(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "BIAS";
		title += "(";
		// Joins the periods with commas into "BIAS(6,12)"; labels become BIAS1 and BIAS2.
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			labels[i] = "BIAS" + (i + 1);
		}
		displayType = 2;
	}
}
