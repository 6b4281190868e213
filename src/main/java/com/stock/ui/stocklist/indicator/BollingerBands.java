/*
 * Draws a middle line and upper and lower bands over closing prices with a 10-bar period, on top
 * of what KLineIndicator draws. drawChart stores the data, runs prepare to fill the three series,
 * draws the base chart, then draws each series from index 18 (2*10-2), the first index where
 * prepare sets a band value. calcPriceRange clears the same prefix.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.util.List;


public class BollingerBands extends KLineIndicator {
	private final int[] periods = { 10 };

	public BollingerBands(ChartModel hisModel, Context context) {
		super(hisModel, context, 0);
		title = "BOLL";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0) {
				title += ",";
			}
			title += periods[i];
		}
		title += ")";
		labels = new String[] { "MID", "UPPER", "LOWER" };
		displayType = 2;
	}

	@Override
	public void drawChart(Canvas canvas, Rect chartArea, List<HisStatusValue> data, Rect dataArea) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// prepare reads this.data, so the field must be set before prepare runs.
		this.data = data;
		prepare();
		super.drawChart(canvas, chartArea, data, dataArea);
		for (int i = 0; i < 3; i++) {
			drawSeries(canvas, series[i], periods[0] * 2 - 2, ColorScheme.lineColors[i]);
		}
	}

	@Override
	protected void calcPriceRange() {
		super.calcPriceRange();
		for (int i = 0; i < 3; i++) {
			clearBefore(series[i], periods[0] * 2 - 2);
		}
	}

	@Override
	public void prepare() {
		series = new float[3][];

		if (data == null || data.size() <= 0)
			return;

		int period = periods[0];
		// At least 2*period-1 bars are needed (19 for period 10); otherwise the three series stay
		// null.
		if (period > data.size() || period < 1 || (2 * period - 2) >= data.size()) {
			return;
		}

		for (int i = 0; i < 3; i++) {
			series[i] = new float[data.size()];
		}
		float[] mid = series[0];
		float[] upper = series[1];
		float[] lower = series[2];

		calcMa(period, mid);
		float sum = 0;
		// Pre-loads the squared deviations of indexes period-1 to 2*period-3 (9 to 17), one short
		// of a full window.
		for (int i = period - 1; i < 2 * period - 2; i++) {
			float diff = data.get(i).closePrice - mid[i];
			sum += diff * diff;
		}
		// rolling sum of squared deviations over the last "period" closes
		float md = 0;
		for (int i = 2 * period - 2; i < data.size(); i++) {
			float diff = data.get(i).closePrice - mid[i];
			sum += diff * diff;
			// Half-width is 1.805 times the root mean square deviation: sum/period = 4 gives
			// 2*1.805 = 3.61.
			md = (float) Math.sqrt(sum / period) * 1.805f;
			upper[i] = mid[i] + md;
			lower[i] = mid[i] - md;
			diff = data.get(i - period + 1).closePrice - mid[i - period + 1];
			sum -= diff * diff;
		}
	}
}
