/*
 * Draws the K-line chart, then overlays 5-, 10- and 20-bar moving averages of the data. drawChart
 * stores the values, computes the averages in prepare, and lets the parent compute the range and
 * draw bars. It then draws each average from the first bar with a full period.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.util.List;

public class MaIndicator extends KLineIndicator {

	/**
	 * One moving-average series and one "MA<n>" label per entry.
	 */
	private final int[] periods = { 5, 10, 20 };

	public MaIndicator(ChartModel chartModel, Context context, int chartType) {
		super(chartModel, context, chartType);
		this.title = "MA";
		labels = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			labels[i] = "MA" + periods[i];
		}
	}

	/**
	 * prepare must run before super.drawChart, because the overridden calcPriceRange reached from
	 * there indexes series[i].
	 */
	@Override
	public void drawChart(Canvas canvas, Rect toRect, List<HisStatusValue> values, Rect rect) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		this.data = values;
		prepare();
		super.drawChart(canvas, toRect, values, rect);
		// Each average is drawn from index period - 1, the first bar with a full window.
		for (int i = 0; i < periods.length; i++) {
			drawSeries(canvas, series[i], periods[i] - 1,
					ColorScheme.maColors[i]);
		}
	}

	/**
	 * Rebuilds series on every call with one array per period; for null or empty data the array
	 * entries stay null.
	 */
	@Override
	public void prepare() {
		series = new float[periods.length][];
		if (data == null || data.size() == 0)
			return;
		for (int i = 0; i < periods.length; i++) {
			series[i] = new float[data.size()];
			calcMa(periods[i], series[i]);
		}
	}

	/**
	 * After the bar range, each average is passed to clearBefore with its first full-window index.
	 */
	@Override
	protected void calcPriceRange() {
		super.calcPriceRange();
		for (int i = 0; i < periods.length; i++)
			clearBefore(series[i], periods[i] - 1);

	}

}
