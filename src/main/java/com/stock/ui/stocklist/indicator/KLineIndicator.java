/*
 * Draws the price chart for the visible bar window (SignalIndicator.startIndex to endIndex) in one
 * of three styles: candlesticks, OHLC bars or a closing-price line. drawChart runs the base draw,
 * stores the target rect and computes maxPrice/minPrice over the window. It then draws the title
 * and picks a renderer by chartType. Every renderer maps a price to a pixel row as bounds.top +
 * paddingTop + (maxPrice - price) / pricePerPixel. It steps x by SignalIndicator.barWidth from the
 * centre of the first bar. drawPriceLabel reuses the same range to place a horizontal line and a
 * value tag for one bar's close.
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
 * K线(candle chart)数据计算与分析
 * 
 **/
public class KLineIndicator extends BaseIndicator {
	/**
	 * Last rect passed to drawChart; it is assigned on every draw and is not read within this
	 * class.
	 */
	Rect chartRect;
	/**
	 * 美国线 1, 收盘线 2, 其他为K线图
	 */
	int chartType;

	public KLineIndicator(ChartModel chartModel, Context context, int chartType) {
		super(chartModel, context);
		this.title = "KLine";
		this.chartType = chartType;
	}

	/**
	 * Sets the anti-alias/bitmap-filter draw filter, runs the base draw, stores rect, computes the
	 * range, draws the title over subRows rows, then draws the series; rect is passed to drawKLine
	 * as its topRect.
	 */
	@Override
//	计算价格范围后按图表类型绘制
	public void drawChart(Canvas canvas, Rect topRect, List<HisStatusValue> vales, Rect rect) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		super.drawChart(canvas, topRect, vales, rect);
		this.chartRect = rect;
		// Must follow super.drawChart and precede every renderer, since each renderer returns
		// early when maxPrice - minPrice is 0 and otherwise divides by that range.
		calcPriceRange();
		drawTitle(canvas, subRows, null);
		// chartType 1 draws OHLC bars, 2 draws a close line, and any other value draws
		// candlesticks.
		switch (chartType) {
		case 1:
			drawOhlcBars(canvas); 
			break;
		case 2:
			drawCloseLine(canvas); 
			break;
		default:
			drawKLine(canvas, rect);
		}
	}

	public void prepare() {
	}

	/**
	 * Scans only the visible window: maxPrice is the highest highPrice, minPrice the lowest
	 * lowPrice.
	 */
	protected void calcPriceRange() {
		
		// An empty window gives a zero range, so the renderers draw nothing.
		if (SignalIndicator.startIndex > SignalIndicator.endIndex) {
			maxPrice = 0;
			minPrice = 0;
		} else {
			maxPrice = 0;
			// Starts min at 100000 so the first counted low replaces it; lows above that value
			// would not register.
			minPrice = 100000;
			for (int i =  SignalIndicator.startIndex; i <= SignalIndicator.endIndex; i++) {
				// Bars with a highPrice of 0 or less are left out of both max and min.
				if (data.get(i).highPrice > 0) {
					if (data.get(i).highPrice > maxPrice)
						maxPrice =data.get(i).highPrice;
					if (data.get(i).lowPrice < minPrice)
						minPrice =data.get(i).lowPrice;
				}
			}
		}
	}

	/**
	 * Draws one candle per bar: a vertical wick from high to low and a filled body between open
	 * and close, coloured by direction. It also draws a date gridline and label where showDate is
	 * 0.
	 */
	private void drawKLine(Canvas canvas, Rect topRect) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int index = SignalIndicator.startIndex;
		int end = SignalIndicator.endIndex;
		int spaceHeight = (int) Math.abs(paint.getFontMetrics().ascent);
		// Guards the divisions below against a zero range or a chart area with no height.
		if (maxPrice - minPrice == 0 || bounds.height() - paddingTop <= 0)
			return;
		int barWidth = 0;
		// Body half-width is about a third of the bar slot, forced odd: slot 8 gives 9/3 = 3, slot
		// 11 gives 12/3 = 4, then 3; slots under 3 give 0, meaning a 1-pixel body.
		if (SignalIndicator.barWidth >= 3)
			barWidth = (int) ((SignalIndicator.barWidth + 1) / 3);
		if (barWidth % 2 == 0 && barWidth > 0)
			barWidth--;
		float x = 0;
		// Centres the first bar half a slot in, measured from topRect.right when a rect is given,
		// otherwise from bounds.left.
		if (topRect != null)
			x = topRect.right + SignalIndicator.barWidth / 2;
		else
			x = bounds.left + SignalIndicator.barWidth / 2;
		// Price per pixel: a range of 10 to 20 over 100 pixels gives 0.1, so a close of 15 lands
		// 50 pixels below bounds.top + paddingTop.
		float priceInt = (maxPrice - minPrice)
				/ (bounds.height() - paddingTop);
		int openY, closeY, highY, lowY;
		for (; index <= end; index++) {
			openY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).openPrice) / priceInt);
			highY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).highPrice) / priceInt);
			lowY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).lowPrice) / priceInt);
			closeY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).closePrice) / priceInt);

			// 需要显示日期的位置
			if (data.get(index).showDate == 0) {
				// Draws a full-height gridline in dateLineColor, then labels it with the bar's
				// date as yyyy-MM below the chart.
				paint.setColor(ColorScheme.dateLineColor);
				canvas.drawLine((int) x, bounds.top, (int) x, bounds.bottom,
						paint);
				String tempStr = formatDate(data.get(index).date,
						"yyyy-MM");
				float stringWidth = paint.measureText(tempStr);
				// The label is drawn only if, centred on x, it fits strictly inside the chart's
				// left and right edges.
				if (x + stringWidth / 2 < bounds.right
						&& x - stringWidth / 2 > bounds.left) {
					canvas.drawText(tempStr, x - stringWidth / 2, bounds.bottom
							+ spaceHeight, paint);
				}
			}
			// When open equals close, the body is a horizontal rise-coloured line of width 2 *
			// barWidth (or a point when barWidth is 0), with the full wick drawn over it.
			if (data.get(index).openPrice == data.get(index).closePrice) {
				paint.setColor(ColorScheme.riseColor);
				if (barWidth == 0) {
					canvas.drawLine((int) x, openY, (int) x, closeY, paint);
				} else {
					canvas.drawLine((int) x - barWidth, openY, (int) x
							+ barWidth, closeY, paint);
				}
				canvas.drawLine((int) x, highY, (int) x, lowY, paint);
			} else if (data.get(index).openPrice > data.get(index).closePrice) { // 跌
				paint.setColor(ColorScheme.fallColor);
				canvas.drawLine((int) x, highY, (int) x, lowY, paint);
				paint.setStyle(Paint.Style.FILL);
				// The falling body spans x - barWidth to x + barWidth + 1, one pixel wider on the
				// right than the rising body below.
				if (barWidth == 0) {
					canvas.drawRect((int) x, openY, (int) x + 1, closeY, paint);
				} else
					canvas.drawRect((int) x - barWidth, openY, (int) x
							+ barWidth * 2 + 1 - barWidth, closeY, paint);
			} else {
				paint.setColor(ColorScheme.riseColor);
				// Rising bars draw the wick in two parts, high to close and open to low, around a
				// filled body from closeY down to openY.
				canvas.drawLine((int) x, highY, (int) x, closeY, paint);
				canvas.drawLine((int) x, openY, (int) x, lowY, paint);
				paint.setStyle(Paint.Style.FILL);
				if (barWidth == 0) {
					canvas.drawRect((int) x, closeY, (int) x + 1, openY, paint);
				} else
					canvas.drawRect((int) x - barWidth, closeY, (int) x
							+ barWidth * 2 - barWidth, openY, paint);
			}
			// Advances one slot and stops once x passes the right edge, even if bars remain in the
			// window.
			x += SignalIndicator.barWidth;
			if (x > bounds.right)
				break;
		}
	}

	// 画美国线
	private void drawOhlcBars(Canvas canvas) {
		// Each bar is a vertical high-low line in barColor, with the open as a tick to the left
		// and the close as a tick to the right.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int index = SignalIndicator.startIndex;
		int end = SignalIndicator.endIndex;

		if (maxPrice - minPrice == 0 || bounds.height() - paddingTop <= 0)
			return;
		int barWidth = 0;
		if (SignalIndicator.barWidth >= 3)
			barWidth = (int) ((SignalIndicator.barWidth + 1) / 3);
		if (barWidth % 2 == 0 && barWidth > 0)
			barWidth--;

		float x = 0;
		// Always starts from bounds.left; there is no topRect offset here.
		x = bounds.left + SignalIndicator.barWidth / 2;
		float priceInt = (maxPrice - minPrice)
				/ (bounds.height() - paddingTop);
		int openY, closeY, highY, lowY;
		for (; index <= end; index++, x += SignalIndicator.barWidth) {
			openY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).openPrice) / priceInt);
			highY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).highPrice) / priceInt);
			lowY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).lowPrice) / priceInt);
			closeY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).closePrice) / priceInt);
			paint.setColor(ColorScheme.barColor);
			canvas.drawLine((int) x, highY, (int) x, lowY, paint);
			// The left tick runs barWidth pixels and the right tick barWidth + 1, so with barWidth
			// 3 the ticks span x-3..x and x..x+4.
			canvas.drawLine((int) x - barWidth, openY, (int) x, openY, paint);
			canvas.drawLine((int) x + barWidth + 1, closeY, (int) x, closeY,
					paint);
		}
	}

	// 画收盘线
	private void drawCloseLine(Canvas canvas) {
		// Joins consecutive closes with a three-stroke line in closeLineColor; barWidth is
		// computed here but the line does not use it.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		int index = SignalIndicator.startIndex;
		int end = SignalIndicator.endIndex;

		if (maxPrice - minPrice == 0 || bounds.height() - paddingTop <= 0)
			return;
		int barWidth = 0;
		if (SignalIndicator.barWidth >= 3)
			barWidth = (int) ((SignalIndicator.barWidth + 1) / 3);
		if (barWidth % 2 == 0 && barWidth > 0)
			barWidth--;
		float x = 0;
		x = bounds.left + SignalIndicator.barWidth / 2;
		float priceInt = (maxPrice - minPrice)
				/ (bounds.height() - paddingTop);
		int closeY;
		paint.setColor(ColorScheme.closeLineColor);
		// -1 marks that no previous point exists, so the first bar only records its position.
		int px = -1, py = -1;
		for (; index <= end; index++, x += SignalIndicator.barWidth) {
			closeY = bounds.top + paddingTop
					+ (int) ((maxPrice - data.get(index).closePrice) / priceInt);
			if (px != -1 && py != -1) {
				// Thickens the segment by also drawing it shifted one pixel. The shift is
				// horizontal when the vertical change exceeds the slot width (step 10, drop 15)
				// and vertical otherwise, so the copies stay visibly apart.
				canvas.drawLine(px, py, (int) x, closeY, paint);
				// 加粗线条
				if (py - closeY > x - px) {
					canvas.drawLine(px - 1, py, (int) x - 1, closeY, paint);
					canvas.drawLine(px + 1, py, (int) x + 1, closeY, paint);
				}else if (closeY - py > x - px){
					canvas.drawLine(px - 1, py, (int) x - 1, closeY, paint);
					canvas.drawLine(px + 1, py, (int) x + 1, closeY, paint);
				} else {
					canvas.drawLine(px, py - 1, (int) x, closeY - 1, paint);
					canvas.drawLine(px, py + 1, (int) x, closeY + 1, paint);
				}
			}
			// Remembers this bar's pixel position as the start of the next segment.
			px = (int) x;
			py = closeY;
		}
	}

	/**
	 * Draws a horizontal line across the chart at one visible bar's close, plus a semi-transparent
	 * tag to the left of bounds showing that close.
	 */
	@Override
	public void drawPriceLabel(Canvas canvas, Paint paint, int position) {

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

		// position is relative to the window start; an index past the data is clamped to the last
		// bar.
		int index = SignalIndicator.startIndex + position;
		if (index >= data.size())
			index = data.size() - 1;
		float price = data.get(index).closePrice;
		int basePrice = bounds.top + paddingTop;
		// Same mapping as the renderers, computed as a proportion: close 15 in a range of 10 to 20
		// over 100 pixels gives 50 pixels below the top.
		int priceY = (int) (basePrice
				+ ((maxPrice - price) * (bounds.height() - paddingTop)) / (maxPrice - minPrice));
		canvas.drawLine(bounds.left, priceY, bounds.left + bounds.width(),
				priceY, paint);

		// Tag width comes from a fixed sample string, and the font metrics are read before the
		// text size is set to 15, so both reflect the paint's size on entry.
		int width = (int) paint.measureText("22222.444");
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		paint.setTextSize(15);
		paint.setStrokeWidth(0);
		Rect labelRec = new Rect(bounds.left - width - 2, (int) (priceY
				- fontMetrics.ascent), bounds.left - 1, (int) (priceY
				+ fontMetrics.ascent + 2));
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(ColorScheme.labelBackground);
		// Alpha is set after setColor, because setColor replaces the alpha; the later
		// setColor(labelText) restores that colour's own alpha for the text.
		paint.setAlpha(150);
		canvas.drawRect(labelRec, paint);
		paint.setColor(ColorScheme.labelText);
		int tw = (int) paint.measureText(price + "");
		// Centres the text in the tag by shifting from the tag's middle by half the text width.
		float tx = bounds.left - width / 2 - 1 - tw / 2;
		canvas.drawText(price + "", tx,
				(int) (priceY - fontMetrics.ascent / 2 + 2), paint);
	}
}
