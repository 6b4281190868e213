/*
 * Configures a BaseIndicator subclass with title "EMV(14,9)", an empty first label and EMVMA; it
 * computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class EaseOfMovementValue extends BaseIndicator {
	private final int[] periods = { 14, 9 };

	public EaseOfMovementValue(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "EMV";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "", "EMVMA" };
		displayType = 2;
	}
}
