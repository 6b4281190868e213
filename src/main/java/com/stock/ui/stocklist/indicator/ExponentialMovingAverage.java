/*
 * Draws three exponential moving averages of closing prices, with periods 5, 20 and 50, on the
 * KLineIndicator chart. prepare fills one series per period, and calcPriceRange clears each series
 * before index period-1.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;


public class ExponentialMovingAverage extends KLineIndicator {
	private final int[] periods = { 5, 20, 50 };

	public ExponentialMovingAverage(ChartModel hisModel, Context context) {
		super(hisModel, context, 0);
		title = "EXPMA";
		labels = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			labels[i] = "MA" + periods[i];
		}
	}

	@Override
	public void prepare() {
		series = new float[periods.length][];
		for (int i = 0; i < periods.length; i++) {
			series[i] = new float[data.size()];
			computeEma(periods[i], series[i]);
		}
	}

	private void computeEma(int n, float[] values) {
		// n=5 gives K=1/3, so a previous value of 10 and a close of 13 give 11; values[0] reads
		// the first close, so data must be non-empty.
		float K = 2.0f / (n + 1);
		values[0] = data.get(0).closePrice;
		for (int i = 1; i < data.size(); i++) {
			float closePrice = data.get(i).closePrice;
			values[i] = (closePrice - values[i - 1]) * K + values[i - 1];
		}
	}

	@Override
	protected void calcPriceRange() {
		super.calcPriceRange();
		for (int i = 0; i < periods.length; i++) {
			clearBefore(series[i], periods[i] - 1);
		}
	}
}
