/*
 * Configures a BaseIndicator subclass with the fixed title "CCI", one empty label and display type
 * 2; it computes nothing itself.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class CommodityChannelIndex extends BaseIndicator {
	private final int[] periods = { 21 };

	public CommodityChannelIndex(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "CCI";
		labels = new String[] { "" };
		displayType = 2;
	}
}
