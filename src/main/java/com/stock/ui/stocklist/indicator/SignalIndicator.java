/*
 * Computes four series from each bar's close, high and low, draws them under a fixed title, and
 * marks up and down arrows where the smoothed lines cross. drawChart computes the series, resets
 * the value range, draws the lines, then the markers. drawMarker turns a series value into pixels
 * using chartModel's visible range, chartRect and maxPrice/minPrice, so computeSeries must run
 * before drawCrossMarks.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;

import com.stock.data.HisStatusValue;

import java.util.List;


public class SignalIndicator extends BaseIndicator {
	private final int[] periods = { 27, 3, 3, 4 };

	public SignalIndicator(ChartModel hisModel, Context context) {
		super(hisModel, context);
		title = "百万踏浪"; 
		title += "(" + periods[0] + "," + periods[1] + "," + periods[2] + "," + periods[3] + ")";
		labels = new String[] { "标尺", "浪", "波", "段" };
		displayType = 2;
	}
	
	@Override
	public void drawChart(Canvas canvas, Rect chartArea, List<HisStatusValue> data, Rect dataArea) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if(data == null || data.size() == 0) return;
		super.drawChart(canvas, chartArea, data, dataArea);
		computeSeries();
		// Resets the range that drawMarker divides by; the reset comes before clearBefore is
		// called on each series.
		maxPrice = 0;
		minPrice = 10000;
		for (int i = 0; i<4; i++) {
			clearBefore(series[i], 0);
		}
		
		drawTitle(canvas, 2, "百万踏浪");
		for (int i = 0; i < periods.length; i++) {
			// All four lines are drawn from index periods[1] = 3.
			drawSeries(canvas, series[i], periods[1], KLineIndicator.ColorScheme.lineColors[i]);
		}
		drawCrossMarks(canvas);
	}
	
	// marks where the second line crosses the third line upwards at a low level, or the fourth crosses it at a high level
	private void drawCrossMarks(Canvas canvas) {
		// Starting at 27 gives both i-1 and i a full 27-bar high/low window (full from 26); buy
		// markers sit 5 above sigB and sell markers 5 below.
		for (int i = 27; i<data.size(); i++) {
			if (series[1][i-1]<series[2][i-1] && series[1][i] > series[2][i] && series[2][i] <50) {	
				drawMarker(series[2][i]+5, canvas, i, KLineIndicator.ColorScheme.buySignalColor, true);
			}
			if (series[3][i-1] < series[2][i-1] && series[3][i] > series[2][i] && series[2][i-1] > 72) {
				drawMarker(series[2][i]-5, canvas, i, KLineIndicator.ColorScheme.sellSignalColor, false);
			}
		}
	}
	
	private void drawMarker(float value, Canvas canvas, int i, int color, boolean flag) {
		// Skips bars past the data or after endIndex, an empty value range, or a chart with no
		// drawable height.
		if (i > data.size()) return;
		if ((chartModel.startIndex > i ? chartModel.startIndex : i) > chartModel.endIndex) return;
		if ((maxPrice - minPrice) <= 0) return;
		
		if (chartRect.height()-paddingTop <= 0) return;

		// Shifted 5 pixels left of the bar's slot; bars before startIndex give x < chartRect.left
		// and are skipped.
		float x = chartRect.left + (i-chartModel.startIndex)*chartModel.barWidth - 5;
		if (x < chartRect.left) {
			return;
		}
		int startX = (int) x ;
		// Adds back the fraction lost by the int cast; x=12.4 gives startX 12 and width
		// barWidth+0.4.
		float markWidth = chartModel.barWidth + x - startX;
		// Height of an equilateral triangle with side markWidth, w*sqrt(3)/2: a width of 10 gives
		// about 8.66.
		float anew = (float) Math.sqrt(Math.abs(markWidth)*Math.abs(markWidth) - (Math.abs(markWidth)/2) * (Math.abs(markWidth)/2));
		
		float v = value;
		// Height above chartRect.bottom is |value| times (height-paddingTop)/(max-min).
		float r = Math.abs(v/((maxPrice-minPrice)/(chartRect.height()-paddingTop)));
		float hu = chartRect.bottom - r;
		
		
		float top = 0, bottom = 0;
		// The stem covers the middle third of the bar: for a buy it hangs one bar width below hu,
		// for a sell it rises one bar width above hu and reaches 2 pixels below it.
		if (flag) {
			top = hu;
			bottom = (chartModel.barWidth + top);
		} else {
			bottom = (hu + 2);
			top = (hu - chartModel.barWidth);
		}
		
		Rect rectMarker = new Rect((int)(x + (chartModel.barWidth/3.0f)), (int)top, (int)(x + 2.0f*chartModel.barWidth/3.0f), (int)bottom );
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(rectMarker, paint);
		
		// Both triangles have a base along hu from startX to startX+markWidth; the apex lies above
		// hu for a buy and below it for a sell.
		if (flag) {
			drawTriangle(canvas, paint, startX, hu, startX + markWidth, hu, startX + (startX+markWidth-startX)/2, (float)(int)(hu - anew), markWidth);
		} else {
			drawTriangle(canvas, paint, startX, hu, startX + markWidth, hu, startX + (startX+markWidth-startX)/2, (int)(hu + anew), markWidth);
		}
	}
	
	/**
	 * Fills the triangle through two base points and an apex, turning on anti-aliasing on the
	 * caller's paint.
	 */
	private void drawTriangle(Canvas canvas, Paint paint, float left, float top, float right, float bottom, 
			float middlex, float middley, float width) {
		paint.setAntiAlias(true);
		Path path = new Path();
		path.moveTo(left, top);
		path.lineTo(right, bottom);  
		path.lineTo(middlex, middley);  
		path.close();
		canvas.drawPath(path, paint);  
	}
	
	public void computeSeries() {
		// series[0] is 100 times a smoothed rise over a smoothed absolute move, rounded to four
		// decimals; series[1] to series[3] come from where the close sits in its 27-bar high/low
		// range.
		series = new float[4][data.size()];
		float[] sign = series[0];
		float[] sigA = series[1];
		float[] sigB = series[2];
		float[] sigC = series[3];
		
		float[] VAR1 = new float[data.size()];
		float[] VAR2 = new float[data.size()];
		float[] VAR3 = new float[data.size()];
		for (int i = 0; i < data.size(); i++) {
			float close = data.get(i).closePrice;
			float closePre;
			// The first bar seeds both averages with its close, so sign[0] is 100 for a nonzero
			// close, and the three lines start at 0.
			if (i==0) {
				VAR1[0] = data.get(0).closePrice;
				VAR2[0] = data.get(0).closePrice;
				sigA[i] = 0;
				sigB[i] = 0;
				sigC[i] = 0;
				VAR3[0] = 0;
			} else {
				closePre = data.get(i-1).closePrice;
				// Each new move gets weight 1/5: VAR1 0.5 and VAR2 1, then a rise from 10 to 11,
				// give VAR1 0.6, VAR2 1 and sign 60.
				VAR1[i] = (max(close - closePre, 0) + 4*VAR1[i-1])/5;
				VAR2[i] = (Math.abs(close - closePre) + 4*VAR2[i-1])/5;
				int num = 27;
				float[] close_LH = highLowRange(i+1, num);
				// The close's place in the range as a percent, rounded to three decimals: high 12,
				// low 8 and close 11 give 75.
				float sli = Math.round((close - close_LH[1]) / (close_LH[0] - close_LH[1]) * 100*1000) / (float)1000;
				VAR3[i] = Math.round((2*VAR3[i-1] + sli)/3*1000) / (float)1000;
				// sigB smooths VAR3 with weight 1/3 and sigC smooths sigB with weight 1/4; sigA =
				// va2 + 2*(va2 - va3), so va2 60 and va3 55 give 70.
				float va2 = Math.round((0 + 2*sigB[i-1] + VAR3[i])/3*1000)/(float)1000;
				float va3 = (3*sigC[i-1] + va2)/4;
				sigA[i] = 3*va2-2*va3;
				sigB[i] = va2;
				sigC[i] = va3;
			}
			sign[i] = Math.round(100*(VAR1[i]/VAR2[i])*10000) / (float)10000;
		}
		System.out.println(sign.length+"");
	}
	

	public float max(float a, float b) {
		return (a>b) ? a : b;
	}
	
	/**
	 * Scans bars from max(i-num, 0) to i-1, which is why computeSeries passes i+1 to include the
	 * current bar; low starts at the first scanned low and high at 0.
	 */
	public float[] highLowRange(int i, int num) {
		float low=0, high=0;
		int scop = i-num>=0? i-num: 0;
		for (int j=scop; j<i; j++) {
			float h = data.get(j).highPrice;
			float l = data.get(j).lowPrice;
			if (j==scop) {
				low = l;
			}
			high = h>high ? h: high;
			low = l<low ? l : low;
		}
		return new float[] {high, low};
	}
	
}
