/*
 * Computes the six MIKE support and resistance bands over a 12-bar window on top of an OHLC-bar
 * price chart. prepare first fills series[0] and series[1] with the rolling lowest low and highest
 * high. It then overwrites all six series from the typical price (close + high + low) / 3.
 * calcPriceRange passes each band to clearBefore after the base range is set.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

public class MikeIndicator extends KLineIndicator {

	private final int[] periods = { 12 };

	public MikeIndicator(ChartModel chartModel, Context context) {
		// Chart type 1 draws the bars in OHLC style.
		super(chartModel, context, 1);
		this.title = "MIKE";
		// MIKE(N)
		this.title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0)
				this.title += ",";
			this.title += this.periods[i];
		}
		this.title += ")";
		// WR MR SR WS MS SS
		this.labels = new String[] { "WR", "MR", "SR", "WS", "MS", "SS" };
		this.subRows = 2;
	}

	/**
	 * Indexes all six series, so prepare must have filled them; if prepare returned early, the
	 * entries are null.
	 */
	@Override
	protected void calcPriceRange() {
		super.calcPriceRange();
		for (int i = 0; i < 6; i++)
			clearBefore(series[i], periods[0]);
	}

	@Override
	public void prepare() {
		series = new float[6][];
		if (data == null || data.size() <= 0)
			return;
		int p = periods[0];
		// Leaves the six series null when there are fewer bars than the period.
		if ( p > data.size() || p < 1)
			return;
		for (int i = 0; i < 6; i++)
			series[i] =new float[data.size()];
		calcLowBand(p,series[0]);
		calcHighBand(p,series[1]);
		
		//计算MIKE的主指标
		for(int i=p-1;i<data.size();i++){
			// Bars before index p - 1 keep 0 in every band.
			float c=data.get(i).closePrice;
			// The band extremes are read into locals before series[0] and series[1] are
			// overwritten with bands in this iteration.
			float wl = series[0][i];
			float wh = series[1][i];
			// With close 10, high band 12 and low band 8, mid is 10, giving WR 12, MR 14, SR 16,
			// WS 8, MS 6 and SS 4.
			float mid=(c+wh+wl)/3;
			series[0][i]=mid+(mid-wl);
			series[1][i]=mid+(wh-wl);
			series[2][i]=2*wh-wl;
			series[3][i]=mid-(wh-mid);
			series[4][i]=mid-(wh-wl);
			series[5][i]=2*wl-wh;
		}
	}

	/**
	 * Rolling minimum of lowPrice over the p bars ending at i, rescanning each window, so the cost
	 * is about n * p.
	 */
	private void calcLowBand(int p, float[] ma) {
		if (this.data == null || this.data.size() == 0)
			return;
		if ( p > this.data.size() || p < 1)
			return;
		for (int i = p - 1; i < this.data.size(); i++) {
			double low = this.data.get(i - p + 1).lowPrice;
			for (int j = i - p + 2; j <= i; j++) {
				if (low > this.data.get(j).lowPrice)
					low = this.data.get(j).lowPrice;
			}
			ma[i] = (float) low;
		}
	}
	/**
	 * Rolling maximum of highPrice over the p bars ending at i, with the same scan as calcLowBand.
	 */
	private void calcHighBand(int p, float[] ma) {
		if (this.data == null || this.data.size() == 0)
			return;
		if ( p > this.data.size() || p < 1)
			return;
		for (int i = p - 1; i < this.data.size(); i++) {
			double low = this.data.get(i - p + 1).highPrice;
			for (int j = i - p + 2; j <= i; j++) {
				if (low < this.data.get(j).highPrice)
					low = this.data.get(j).highPrice;
			}
			ma[i] = (float) low;
		}
	}
}
