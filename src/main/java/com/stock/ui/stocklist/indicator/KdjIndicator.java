/*
 * Computes the K, D and J series from all bars, then fixes the panel's value range from the bars
 * on screen, starting at index 8 because the first eight bars have no KDJ. It then draws the title
 * and the three lines in the first three maColors.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.util.List;

/**
 * 随机指标 KDJ(9,3,3)
 */
public class KdjIndicator extends BaseIndicator {

	private final int[] kdjPeriods = { 9, 3, 3 };

	public KdjIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		this.title = "KDJ(" + kdjPeriods[0] + "," + kdjPeriods[1] + "," + kdjPeriods[2] + ")";
		this.labels = new String[] { "K", "D", "J" };
		this.subRows = 2;
	}

	@Override
	public void drawChart(Canvas canvas, Rect topRect, List<HisStatusValue> vales, Rect rect) {
		if (vales == null || vales.size() == 0)
			return;
		super.drawChart(canvas, topRect, vales, rect);
		calcKdj();
		this.maxPrice = 0;
		// The range starts inverted (max 0, min 10000), so clearBefore lowers min and raises max
		// to fit the values actually shown. With fewer than 9 bars nothing moves it, and
		// drawSeries then draws nothing because max - min is not above 0.
		this.minPrice = 10000;
		for (int i = 0; i < 3; i++)
			clearBefore(series[i], kdjPeriods[0] - 1);
		drawTitle(canvas, 2, "KDJ");
		for (int i = 0; i < 3; i++)
			drawSeries(canvas, series[i], kdjPeriods[0] - 1, ColorScheme.maColors[i]);
	}

	/**
	 * 计算KDJ: RSV over 9 bars, K and D smoothed with weights 1/3, J = 3K - 2D; K and D start at 50.
	 */
	public void calcKdj() {
		series = new float[3][data.size()];
		int n = kdjPeriods[0];
		// Fewer than 9 bars leaves all three series zero-filled.
		if (n > data.size())
			return;
		float k = 50, d = 50;
		for (int i = n - 1; i < data.size(); i++) {
			float high = data.get(i).highPrice, low = data.get(i).lowPrice;
			// Together with bar i itself, this covers the 9-bar window i-8 to i.
			for (int j = i - n + 1; j < i; j++) {
				high = Math.max(high, data.get(j).highPrice);
				low = Math.min(low, data.get(j).lowPrice);
			}
			// A flat window has high equal to low, and gives RSV 50 instead of dividing by zero.
			// For low 10, high 14 and close 13: RSV = 75, K = (2×50+75)/3 = 58.33, D =
			// (2×50+58.33)/3 = 52.78, J = 69.44.
			float rsv = high == low ? 50 : (data.get(i).closePrice - low) / (high - low) * 100;
			k = ((kdjPeriods[1] - 1) * k + rsv) / kdjPeriods[1];
			d = ((kdjPeriods[2] - 1) * d + k) / kdjPeriods[2];
			series[0][i] = k;
			series[1][i] = d;
			series[2][i] = 3 * k - 2 * d;
		}
	}
}
