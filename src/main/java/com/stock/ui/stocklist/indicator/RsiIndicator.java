/*
 * Computes RSI over 6, 12 and 24 bars and draws the three lines in a two-row sub-chart. drawChart
 * runs the base draw, recomputes every series from the closes, resets the value range, then draws
 * each line from index 0. Each series uses a sliding window of close-to-close gains and losses,
 * giving 100 * gains / (gains + losses).
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.lang.reflect.Array;
import java.util.List;

public class RsiIndicator extends BaseIndicator {

	private final int[] rsiPeriods = { 6, 12, 24 };

	public RsiIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		// RSI(6,12,24)
		this.title = "RSI(" + rsiPeriods[0] + "," + rsiPeriods[1] + ","
				+ rsiPeriods[2] + ")";
		this.labels = new String[] { "RSI1", "RSI2", "RSI3" };
		this.subRows = 2;
	}

	/**
	 * Nothing is drawn for null or empty input; recalculation happens on every draw.
	 */
	@Override
	public void drawChart(Canvas canvas, Rect topRect, List<HisStatusValue> vales, Rect rect) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (vales == null || vales.size() == 0)
			return;
		super.drawChart(canvas, topRect, vales, rect);
		calcRsi();
		// The range is reset after calcRsi, before the clearBefore calls and drawing.
		this.maxPrice = 0;
		this.minPrice = 10000;
		for (int i = 0; i < 3; i++)
			clearBefore(series[i], 0);
		drawTitle(canvas, 2, "RSI");
		for (int i = 0; i < 3; i++) {
			drawSeries(canvas, series[i], 0, ColorScheme.maColors[i]);
		}
	}

	/**
	 * 计算RSI
	 */
	public void calcRsi() {
		int[] dim = { 3, data.size() };
		series = (float[][]) Array.newInstance(float.class, dim);
		if (data == null || data.size() == 0)
			return;
		for (int i = 0; i < 3; i++) {
			calcRsiSeries(rsiPeriods[i], series[i]);
		}
	}

	/**
	 * Entries before index p - 1 stay 0, and if p exceeds the bar count the whole series stays 0.
	 */
	private void calcRsiSeries(int p, float[] series) {
		if (p > data.size() || p < 1)
			return;
		float m = 0, z = 0, cp = 0, cm = 0;
		// The seed sums the p - 1 changes from bar 1 to p - 1; an unchanged close adds 0 to the
		// losses.
		for (int i = 1; i < p; i++) {
			if (data.get(i).closePrice > data.get(i - 1).closePrice) {
				z += data.get(i).closePrice - data.get(i - 1).closePrice;
			} else {
				m += data.get(i - 1).closePrice - data.get(i).closePrice;
			}
		}
		// A window with no movement reads 50; otherwise gains 3 and losses 1 give 75.
		if (m+z==0)
			series[p-1]=50;
		else
			series[p-1]=z/(z+m)*100;
		// Each step removes the change saved as cp or cm in the previous step, adds the newest
		// change, and computes the value. From index p on, the window holds p changes.
		for (int i = p;i<data.size();i++){
			z-=cp;
			m-=cm;
			cm=0;
			cp=0;
			if (data.get(i).closePrice > data.get(i - 1).closePrice) {
				z += data.get(i).closePrice - data.get(i - 1).closePrice;
			} else {
				m += data.get(i - 1).closePrice - data.get(i).closePrice;
			}
			// A flat window repeats the previous value rather than resetting to 50.
			if (m+z==0)
				series[i]=series[i-1];
			else
				series[i]=z/(z+m)*100;
			// Saves the change at index i - p + 1, the oldest change in the window, so the next
			// step can subtract it.
			if (data.get(i-p+1).closePrice>data.get(i-p).closePrice){
				cp=data.get(i-p+1).closePrice-data.get(i-p).closePrice;
			}else{
				cm=data.get(i-p).closePrice-data.get(i-p+1).closePrice;
			}
		}
	}
}
