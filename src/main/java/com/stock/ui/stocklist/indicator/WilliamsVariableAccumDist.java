/*
 * Configures a BaseIndicator subclass with title "WVAD(24,6)", one empty label and display type 2;
 * it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class WilliamsVariableAccumDist extends BaseIndicator {
	private final int[] periods = { 24, 6 };

	public WilliamsVariableAccumDist(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "WVAD";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "" };
		displayType = 2;
	}
}
