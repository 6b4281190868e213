/*
 * Configures a BaseIndicator subclass with title "BRAR(26)", labels AR and BR, and display type 2;
 * it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class BrarIndicator extends BaseIndicator {
	private final int[] periods = { 26 };

	public BrarIndicator(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "BRAR";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "AR", "BR" };
		displayType = 2;
	}
}
