package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;
import com.stock.ui.stocklist.ColorTheme;
import com.stock.ui.stocklist.ColorUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Base of the K-line chart indicators: holds the bars, the computed series and the value range
 * of one panel, and draws series, title and values scaled into that panel.
 */
public class BaseIndicator {

	/**
	 * Colours of the K-line panels.
	 */
	public static class ColorScheme {
		public static int[] maColors = { ColorUtil.toColor(255, 255, 255), ColorUtil.toColor(255, 255, 0),
				ColorUtil.toColor(255, 0, 255), ColorUtil.toColor(0, 255, 0), ColorUtil.toColor(0, 160, 255),
				ColorUtil.toColor(255, 128, 0) };
		public static int[] lineColors = { ColorUtil.toColor(255, 255, 255), ColorUtil.toColor(255, 255, 0),
				ColorUtil.toColor(255, 0, 255), ColorUtil.toColor(0, 255, 0) };
		public static int normalColor = ColorUtil.toColor(255, 255, 255);
		public static int dateLineColor = ColorUtil.toColor(77, 77, 77);
		public static int riseColor = ColorUtil.toColor(255, 0, 0);
		public static int fallColor = ColorUtil.toColor(0, 255, 0);
		public static int barColor = ColorUtil.toColor(0, 255, 255);
		public static int closeLineColor = ColorUtil.toColor(255, 255, 255);
		public static int labelBackground = ColorUtil.toColor(0, 0, 128);
		public static int labelText = ColorUtil.toColor(255, 255, 255);
		public static int positiveColor = ColorUtil.toColor(255, 0, 0);
		public static int negativeColor = ColorUtil.toColor(0, 255, 0);
		public static int buySignalColor = ColorUtil.toColor(255, 0, 0);
		public static int sellSignalColor = ColorUtil.toColor(0, 255, 0);
	}

	public static ColorTheme colorScheme = new ColorTheme(0);

	// the window of the panel being drawn, copied from the chart model
	public static int startIndex;
	public static int endIndex;
	public static float barWidth;

	protected Context context;
	protected ChartModel chartModel;
	protected List<HisStatusValue> data;
	protected float[][] series;
	protected String title = "";
	protected String[] labels = new String[0];
	protected int subRows = 1;
	protected int displayType;
	protected int lineCount;
	protected Rect bounds;
	protected Rect chartRect;
	protected Rect offsetRect;
	protected float maxPrice;
	protected float minPrice;
	// room above the lines for the title row
	protected int paddingTop = 20;
	public int padding;
	public double xScale = 1.0, yScale = 1.0, zoomScale = 1.0;

	public BaseIndicator(ChartModel chartModel, Context context) {
		this.chartModel = chartModel;
		this.context = context;
	}

	/**
	 * Takes the bars and the panel, computes the series and the price range of the shown bars.
	 */
	public void drawChart(Canvas canvas, Rect bounds, List<HisStatusValue> data, Rect offsetRect) {
		this.data = data;
		this.bounds = bounds;
		this.chartRect = bounds;
		this.offsetRect = offsetRect;
		int size = data == null ? 0 : data.size();
		startIndex = chartModel.startIndex;
		endIndex = Math.min(chartModel.endIndex, size - 1);
		barWidth = chartModel.barWidth;
		prepare();
		maxPrice = 0;
		minPrice = 0;
		for (int i = startIndex; i <= endIndex; i++) {
			HisStatusValue bar = data.get(i);
			if (i == startIndex || bar.highPrice > maxPrice)
				maxPrice = bar.highPrice;
			if (i == startIndex || bar.lowPrice < minPrice)
				minPrice = bar.lowPrice;
		}
	}

	/**
	 * Computes series from data; indicators with series override it.
	 */
	public void prepare() {
	}

	/**
	 * Widens the range to the shown values of a series from index start on.
	 */
	protected void clearBefore(float[] values, int start) {
		if (values == null)
			return;
		int end = Math.min(endIndex, values.length - 1);
		for (int i = Math.max(start, startIndex); i <= end; i++) {
			if (values[i] > maxPrice)
				maxPrice = values[i];
			if (values[i] < minPrice)
				minPrice = values[i];
		}
	}

	/**
	 * Moving average of the close over period bars; entries before period - 1 stay 0.
	 */
	protected void calcMa(int period, float[] values) {
		if (data == null || period < 1 || period > data.size())
			return;
		double sum = 0;
		for (int i = 0; i < data.size(); i++) {
			sum += data.get(i).closePrice;
			if (i >= period)
				sum -= data.get(i - period).closePrice;
			if (i >= period - 1)
				values[i] = (float) (sum / period);
		}
	}

	protected float toY(float value) {
		return bounds.top + paddingTop + (maxPrice - value) * (bounds.height() - paddingTop) / (maxPrice - minPrice);
	}

	/**
	 * Draws a series as a line over the shown bars, from index start on.
	 */
	protected void drawSeries(Canvas canvas, float[] values, int start, int color) {
		if (values == null || maxPrice - minPrice <= 0 || bounds.height() - paddingTop <= 0)
			return;
		int from = Math.max(start, startIndex);
		int end = Math.min(endIndex, values.length - 1);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		float left = (offsetRect != null ? offsetRect.right : bounds.left) + barWidth / 2;
		float px = 0, py = 0;
		for (int i = from; i <= end; i++) {
			float x = left + (i - startIndex) * barWidth;
			float y = toY(values[i]);
			if (i > from)
				canvas.drawLine(px, py, x, y, paint);
			px = x;
			py = y;
		}
	}

	/**
	 * Draws the title in the top row of the panel.
	 */
	protected void drawTitle(Canvas canvas, int rows, String name) {
		if (bounds == null)
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(colorScheme.textColor);
		canvas.drawText(name != null ? name : title, bounds.left + 2, bounds.top - paint.ascent(), paint);
	}

	/**
	 * Draws each series' label and its value at bar index after the title.
	 */
	public void drawIndex(Canvas canvas, int index) {
		if (bounds == null || series == null)
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float x = bounds.left + 2 + paint.measureText(title + "  ");
		for (int i = 0; i < labels.length && i < series.length; i++) {
			if (series[i] == null || index < 0 || index >= series[i].length)
				continue;
			String text = labels[i] + ":" + String.format(Locale.US, "%.2f", series[i][index]) + " ";
			paint.setColor(ColorScheme.maColors[i % ColorScheme.maColors.length]);
			canvas.drawText(text, x, bounds.top - paint.ascent(), paint);
			x += paint.measureText(text);
		}
	}

	/**
	 * Marks the price at the cursor; the price chart draws it.
	 */
	public void drawPriceLabel(Canvas canvas, Paint paint, int position) {
	}

	/**
	 * Writes the date of the bar under the cursor below the panel.
	 */
	public void drawCursorInfo(Canvas canvas, int count, int x, int position) {
		int index = startIndex + position;
		if (bounds == null || data == null || index < 0 || index >= count || index >= data.size())
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(ColorScheme.labelText);
		String text = formatDate(data.get(index).date, "yyyy-MM-dd");
		canvas.drawText(text, x - paint.measureText(text) / 2, bounds.bottom - paint.ascent(), paint);
	}

	/**
	 * Formats a date held as yyyyMMdd (or yyyyMMddHHmm) digits.
	 */
	public String formatDate(long date, String pattern) {
		String digits = String.valueOf(date);
		String from = digits.length() > 8 ? "yyyyMMddHHmm".substring(0, Math.min(digits.length(), 12)) : "yyyyMMdd";
		try {
			return new SimpleDateFormat(pattern, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(digits));
		} catch (Exception e) {
			return digits;
		}
	}
}
