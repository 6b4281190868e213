/*
 * Volume panel. drawChart lets the base indicator draw first, then recomputes moving averages of
 * totalAmount. It replaces maxPrice and minPrice with the visible volume limits, then draws one
 * coloured bar per bar and one average line per period. computeVolumeRange must run before
 * drawVolumeBars, which scales every bar from those overwritten values.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.util.List;

/**
 * 成交量指标
 */
public class VolumeIndicator extends BaseIndicator {
	// 成交量默认的参数，目前先给了两个初值（可根据实际情况微调）
	private final int[] periods = { 5, 10 };

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            数据源
	 * @param context
	 *            调用上下文环境
	 */
	public VolumeIndicator(ChartModel data, Context context) {
		super(data, context);
		title = "VOL";
		lineCount = 0;

		// One label per period, giving MA5 and MA10.
		labels = new String[periods.length];
		for (int i = 0; i < periods.length; i++) {
			labels[i] = "MA" + periods[i];
		}
	}

	/**
	 * 这里的drawChart是BaseIndicator中的同名函数：增加了成交量动态柱形图以及移动平均图；需要 结合BaseIndicator源代码进行理解
	 */
	@Override
	public void drawChart(Canvas canvas, Rect bounds, List<HisStatusValue> datas, Rect previousBounds) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		super.drawChart(canvas, bounds, datas, previousBounds);
		computeAverages();
		// This runs after the base drawing and replaces maxPrice and minPrice with volume limits,
		// so the bars are scaled by volume and not by price.
		computeVolumeRange();
		drawTitle(canvas, 0, "VOL");
		drawVolumeBars(canvas);// 画出动态的成交量柱形图
		// Each average line starts at index periods[i]-1, the first bar with a full window.
		// Colours are picked by i, so seriesColors needs an entry for every period.
		for (int i = 0; i < periods.length; i++)
			drawSeries(canvas, series[i], periods[i] - 1, KLineIndicator.colorScheme.seriesColors[i]);
	}

	/**
	 * 移动平均：周期内成交量的算术平均
	 */
	public void computeAverages() {
		// When the data is empty or shorter than a period, that row of series is left null.
		series = new float[periods.length][];
		for (int i = 0; i < periods.length; i++)
			computeAverage(i);
		series = new float[periods.length][];
		for (int i = 0; i < periods.length; i++) {
			computeAverage(i);
		}
	}

	private void computeVolumeRange() {// 和K线图画图中max及min的确定是类似的
		// Starting both at 0 keeps the lowest volume at 0 unless an amount is negative, so bars
		// grow from zero. For visible volumes 300, 500 and 200 the range is 0 to 500.
		maxPrice = minPrice = 0;
		for (int i = chartModel.startIndex; i <= chartModel.endIndex; ++i) {
			if (data.get(i).totalAmount > maxPrice)// 求成交量在上下边缘的值
				maxPrice = data.get(i).totalAmount;
			if (minPrice > data.get(i).totalAmount)
				minPrice = data.get(i).totalAmount;
		}
	}

	private void drawVolumeBars(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);

		// An all-zero range or no drawable height would make fPixPerValue zero or break the
		// division, so nothing is drawn.
		if (maxPrice - minPrice == 0 || bounds.height() - paddingTop <= 0)// 判断有效性
			return;

		// Bars under 3 pixels wide become a single line. Otherwise the half width is
		// (barWidth+1)/3, forced odd: barWidth 8 gives 3, barWidth 11 gives 4 and then 3.
		int halfWidth;
		if (chartModel.barWidth < 3)
			halfWidth = 0;
		else
			halfWidth = (int) ((chartModel.barWidth + 1) / 3);
		if (halfWidth % 2 == 0 && halfWidth > 0)
			halfWidth--;

		float x = bounds.left + (chartModel.barWidth / 2);
		// 有前一区域时，柱形从前一区域的右边界开始画
		float barX = (offsetRect == null) ? x : offsetRect.right + (chartModel.barWidth / 2);
		// This is volume per pixel. With a range of 0 to 500 over 200 pixels it is 2.5, so a
		// volume of 300 puts the bar top (500−300)/2.5 = 80 pixels below bounds.top + paddingTop.
		float fPixPerValue = (maxPrice - minPrice) / (bounds.height() - paddingTop);
		for (int i = chartModel.startIndex; i <= chartModel.endIndex; ++i) {
			int top = bounds.top + paddingTop + (int) ((maxPrice - data.get(i).totalAmount) / fPixPerValue);
			// Falling bars (open above close) use downColor and end one pixel further right.
			// Rising and unchanged bars both use upColor.
			if (data.get(i).openPrice > data.get(i).closePrice) {
				mPaint.setColor(KLineIndicator.colorScheme.downColor);
				canvas.drawRect((int) barX - halfWidth, top, barX + halfWidth + 1, bounds.top + bounds.height() - 1, mPaint);
			} else if (data.get(i).openPrice < data.get(i).closePrice) {
				mPaint.setColor(KLineIndicator.colorScheme.upColor);
				canvas.drawRect((int) barX - halfWidth, top, barX + halfWidth, bounds.top + bounds.height() - 1, mPaint);
			} else {
				mPaint.setColor(KLineIndicator.colorScheme.upColor);
				canvas.drawRect((int) barX - halfWidth, top, barX + halfWidth, bounds.top + bounds.height() - 1, mPaint);
			}

			barX += chartModel.barWidth;
			// Drawing stops once the next bar centre passes the right edge, even if endIndex is
			// not reached yet.
			if (barX > bounds.right)
				break;
		}
	}

	/**
	 * Sliding-window mean. It pre-sums the first pers-1 volumes, then per bar adds the new volume
	 * and subtracts the one that left. For pers 2 and volumes 10, 20, 30 it gives 15 at index 1
	 * and (30−10+30)/2 = 25 at index 2.
	 */
	private void computeAverage(int which) {// 移动平均函数，需根据index的不同计算成交量的多周期移动平均值
		if (data == null || data.size() == 0)
			return;
		int pers = periods[which];
		if (pers > data.size() || pers < 1)
			return;

		series[which] = new float[data.size()];
		float[] result = series[which];
		// The running sum is kept in double so long series lose less precision than a float sum
		// would.
		double sum = 0;
		for (int i = 0; i < (pers - 1); ++i)
			sum += data.get(i).totalAmount;
		float oldValue = 0;
		for (int i = pers - 1; i < data.size(); ++i) {
			sum = sum - oldValue + data.get(i).totalAmount;
			result[i] = (float) (sum / pers);
			// This saves the oldest volume still in the window, so the next step can subtract it.
			oldValue = data.get(i - pers + 1).totalAmount;
		}
	}
}
