/*
 * Computes MACD over all bars, drawing DIF and DEA as lines and MACD as a histogram in a two-row
 * sub-chart. drawChart runs the base draw and recomputes all three series with exponential moving
 * averages of the close. It then resets the value range and draws. The private drawSeries overload
 * draws the histogram as vertical lines from the zero row, coloured by sign.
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

public class MacdIndicator extends BaseIndicator {

	/**
	 * Fast EMA, slow EMA and signal periods, in that order; they also form the title.
	 */
	private final int[] macdPeriods = {12, 26, 9};
	
	public MacdIndicator(ChartModel chartModel, Context context) {
		super(chartModel, context);
		//MACD(12,26,9)
		this.title="MACD("+macdPeriods[0]+","+macdPeriods[1]+","+macdPeriods[2]+")";
		//DIF DEA MACD
		this.labels=new String[]{"DIF","DEA","MACD"};
		//占两行
		this.subRows=2;
	}
	
	@Override
	public void drawChart(Canvas canvas, Rect topRect, List<HisStatusValue> vales, Rect rect) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Nothing is drawn for null or empty input.
		if (vales==null||vales.size()==0)
			return;
		super.drawChart(canvas, topRect, vales, rect);
		calcMacd();
		// The range is reset after calcMacd and before the clearBefore calls and drawing, all of
		// which read maxPrice and minPrice.
		this.maxPrice=0;
		this.minPrice=10000;
		clearBefore(series[0], 0);
		clearBefore(series[1], 0);
		clearBefore(series[2], 0);
		drawTitle(canvas, 2, "MACD");
		drawSeries(canvas,series[0],0,ColorScheme.maColors[0]);
		drawSeries(canvas,series[1],0,ColorScheme.maColors[1]);
		drawSeries(canvas,series[2],0,ColorScheme.positiveColor,ColorScheme.negativeColor);
	}
	
	/**
	 * 计算MACD
	 */
	public void calcMacd(){
		// Allocates a 3 x n array: series[0] is DIF, series[1] DEA, series[2] MACD.
		int[] dim = { 3, data.size() };
		series=(float[][])Array.newInstance(float.class, dim);
		boolean flag=true;
		for(int p:this.macdPeriods){
			// If any period is outside 1..data.size(), e.g. fewer than 26 bars, the series are
			// left all zero.
			if (p > data.size() || p < 1) {
				flag=false;
			}
		}
		if (!flag)
			return;
		float[] dif=series[0];
		float[] dea=series[1];
		float[] macd=series[2];
		float[] fastEma = new float[data.size()];//12日ema
		float[] slowEma = new float[data.size()];//26日ema
		float[] a = new float[3];//12 26 9日平滑系数
		float[] ap = new float[3];
		int[] mp = new int[3];//macd的三个参数
		for(int i=0;i<3;i++){
			mp[i]=this.macdPeriods[i];
			// Smoothing factor 2/(n+1): 12 gives about 0.154, 26 about 0.074, and 9 gives 0.2.
			a[i]=2/(float)(mp[i]+1);
			ap[i]=0;
		}
		//计算EMA、DIF、DEA和MACD
		for(int i=0;i<data.size();i++){
			float closePrice = data.get(i).closePrice;
			// Both EMAs start at the first close, so DIF, DEA and MACD are all 0 at index 0.
			if (i==0) {
				fastEma[i] = closePrice;
				slowEma[i] = closePrice;
				dif[i]=fastEma[i] - slowEma[i];
				dea[i]=dif[i];
				macd[i]=2*(dif[i]-dea[i]);
			}else{
				fastEma[i] = closePrice * a[0] + fastEma[i - 1] * (1 - a[0]);
				slowEma[i] = closePrice * a[1] + slowEma[i - 1] * (1 - a[1]);
				dif[i]=fastEma[i] - slowEma[i];
				// DEA is the 9-period EMA of DIF; the histogram value is twice their difference.
				dea[i] = dif[i] * a[2] + dea[i - 1] * (1 - a[2]);
				macd[i]=2*(dif[i]-dea[i]);
			}
		}
	}
	
	/**
	 * Draws one vertical line per visible bar from the value-0 row to the value's row, in colorA
	 * for positive values and colorB for zero or negative.
	 */
	private void drawSeries(Canvas canvas, float[] series, int start,
			int colorA, int colorB) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint=new Paint();
		if (series == null || start > data.size()
				|| maxPrice - minPrice <= 0
				|| bounds.height() - paddingTop <= 0)
			return;

		// Drawing starts at the later of the window start and start, and covers nothing if that is
		// past the window end.
		int sPoint = SignalIndicator.startIndex > start ? SignalIndicator.startIndex : start;
		int ePoint = SignalIndicator.endIndex;

		if (sPoint > ePoint)
			return;
		int barWidth = 0;
		if (SignalIndicator.barWidth >= 3)
			barWidth = (int) ((SignalIndicator.barWidth + 1) / 3);
		if (barWidth % 2 == 0 && barWidth > 0)
			barWidth--;
		float x = 0;
		float start_ = 0;
		x = bounds.left + SignalIndicator.barWidth / 2
				+ (sPoint - SignalIndicator.startIndex) * SignalIndicator.barWidth;
		// The x used for drawing is measured from offsetRect.right when that rect is set,
		// otherwise from bounds.left.
		if (offsetRect != null)
			start_ = offsetRect.right + SignalIndicator.barWidth / 2
					+ (sPoint - SignalIndicator.startIndex) * SignalIndicator.barWidth;
		else
			start_ = x;
		float priceU = (maxPrice - minPrice)
				/ (bounds.height() - paddingTop);
		// Pixel row of value 0, where each histogram line begins.
		int zeroY = bounds.top + paddingTop
				+ (int) ((maxPrice - 0) / priceU);
		int priceY;
		paint.setColor(colorA);
		for (int i = sPoint; i <= ePoint; i++, start_ += SignalIndicator.barWidth) {
			// The colour is chosen per bar, so adjacent bars can switch between the two colours.
			if (series[i]>0)
				paint.setColor(colorA);
			else
				paint.setColor(colorB);
			int k = (int) start_;
            priceY=bounds.top+paddingTop+(int) ((maxPrice - series[i]) / priceU);
            canvas.drawLine((int) start_, zeroY, k, priceY, paint);
		}
	}

}
