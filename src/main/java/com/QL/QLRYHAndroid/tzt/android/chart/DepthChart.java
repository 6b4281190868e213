/*
 * Draws one indicator panel whose mode comes from the status of its PercentRuler parent: status 1
 * (量比), 3 (ADL) and 4 (多空) draw a single series, while 2 and 5 draw bid and ask lines plus up/down
 * markers of their difference. init2 must run first to create the renderer and label region.
 * setParams then splits the area into a label strip above the chart, and setData loads the arrays
 * and value range. onConfigure draws the frame, axes and series, then the values at the selected
 * index through drawLabels.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

//
// 量比、ADL、多空及买卖比指标的绘制类
//
public class DepthChart extends TreeNode {

	/**
	 * Created in init2; setParams gives it the chart bounds and setData its value range, both of
	 * which onConfigure relies on.
	 */
	ChartRenderer chartModel;

	int offset;
	int count;
	int[] diffs;
	int[] bidPrices;
	int[] askPrices;
	int selected;
	Region labelRect;
	int minDiff;
	int maxDiff;

	public DepthChart() {
	}

	public void init2(Region r, ChartController handler, TreeNode parent) {
		super.init(r, handler, parent);

		chartModel = new ChartRenderer();
		chartModel.load(handler);

		offset = 0;
		count = 0;
		bidPrices = null;
		askPrices = null;
		maxDiff = 0;
		minDiff = 0;
		// A default buffer until setData runs; in statuses 1, 3 and 4 it is replaced by the
		// caller's array itself, so later changes to that array show up here.
		diffs = new int[241];
		selected = 0;
		labelRect = new Region();
	}

	@Override
	public void onRelease() {
		if (diffs != null)
			diffs = null;
		chartModel = null;
		labelRect = null;
		bidPrices = null;
		askPrices = null;
	}

	@Override
	public void onConfigure(Canvas2 canvas) {
		// Nothing is drawn while disabled or before setParams has supplied a non-empty region.
		if (!isEnabled() || Region.isEmpty(params))
			return;

		// 画边框
		canvas.setColor(style.darkRedColor);
		canvas.drawLine(chartModel.bounds.left, chartModel.bounds.top - 1,
				chartModel.bounds.right, chartModel.bounds.top - 1);

		canvas.drawLine(chartModel.bounds.left, chartModel.bounds.top - 1, chartModel.bounds.left,
				chartModel.bounds.bottom);
		canvas.drawLine(chartModel.bounds.left, chartModel.bounds.bottom, chartModel.bounds.right,
				chartModel.bounds.bottom);
		canvas.drawLine(chartModel.bounds.right, chartModel.bounds.top - 1, chartModel.bounds.right,
				chartModel.bounds.bottom);

		// Spacing is kept in hundredths before dividing: with no segment count and a height of
		// 200, 200*100/20 = 1000 and drawTimeAxis gets 10; with 4 segments it gets 4.
		int xstep = (chartModel.segmentCount == 0 ? (getParams().height() * 100 / 20)
				: (chartModel.segmentCount * 100));
		chartModel.drawTimeAxis(canvas, chartModel.bounds.left, chartModel.bounds.top,
				chartModel.bounds.right, chartModel.bounds.bottom, 8, xstep / 100, style.darkRedColor);

		// Draw Y axis
		if (chartModel != null) {
			// Status 1 passes 100 and 2 to drawGridLabels, statuses 3 and 4 pass 1 and 0, and
			// other statuses pass 100 and 0; drawLabels follows the same split, dividing status 1
			// values by 100 and printing ADL and 多空 unscaled.
			int m = ((PercentRuler) parent).status == 3 
			|| ((PercentRuler) parent).status == 4 ? 1
					: 100;
			int n = ((PercentRuler) parent).status == 1 ? 2 : 0;
			chartModel.drawGridLabels(canvas, chartModel.minValue, chartModel.stepWidth, m, n,
					style.darkRedColor, style.whiteColor, (byte) 5, 1);
		}

		if (chartModel != null) {
			if (((PercentRuler) parent).status == 1 
					|| ((PercentRuler) parent).status == 3
					|| ((PercentRuler) parent).status == 4) {
				if (diffs != null)
					chartModel.drawPolyline(canvas, 1, style.whiteLineColor, diffs,
							offset, chartModel.minValue, count);
			}
			// 绘制买卖比。
			else if (((PercentRuler) parent).status == 2
						|| (((PercentRuler) parent).status == 5 && bidPrices != null && askPrices != null)) {
				// A flat difference range would divide by zero in the next step; returning here
				// also skips drawLabels.
				if (maxDiff == minDiff)
					return;

				// The markers' zero line sits a quarter of the height above the bottom, raised by
				// the negative share of the range over half the height. With height 100, minDiff
				// -50 and maxDiff 150: 25 + 50*100/200/2 + 0.5 = 38, so mid = bottom - 38.
				int mid = (chartModel.bounds.bottom - (int) (chartModel.bounds.height() / 4.0f
						+ (float) (0 - minDiff) * chartModel.bounds.height() / (maxDiff - minDiff) / 2.0f
						+ 0.5));

				// Passing twice the difference range keeps the markers within half the chart
				// height around mid.
				chartModel.drawMarkers(canvas, 1, style.upColor,
						style.downColor, diffs, (maxDiff - minDiff) * 2, mid,
						count);

				// 画出买价
				chartModel.drawPolyline(canvas, 1, style.whiteBackColor, bidPrices, offset,
						chartModel.minValue, count);
				// 画出卖价
				chartModel.drawPolyline(canvas, 1, style.yellowFrameColor, askPrices, offset,
						chartModel.minValue, count);
			}
		}

		// draw labels

		if (selected >= 0) {
			drawLabels(canvas);
		}

	}

	@Override
	public void setParams(Region setParams) {
		if (!Region.isEmpty(setParams))
			this.params = new Region(setParams);

		// Pushes the chart down one heartbeatInterval to leave a row for the labels above it.
		params.top += handler.settings.heartbeatInterval;

		labelRect.left = params.left + 2;
		labelRect.top = params.top;
		labelRect.right = params.right;
		labelRect.bottom = params.top + handler.settings.heartbeatInterval - 1;

		// Moves the label strip back into that gap: with top 100 and an interval of 20, params.top
		// becomes 120 and labelRect spans 100 to 119.
		labelRect.top -= handler.settings.heartbeatInterval;
		labelRect.bottom -= handler.settings.heartbeatInterval;

		Region r = new Region(params);
		// The chart's right edge is narrowed by a width AppConfig returns for this session, asked
		// with 5 or 7 depending on whether indicator 0 is supported.
		r.right -= AppConfig.getConstantZero(handler.settings.sessionId,
				handler.supportsIndicator((short) 0) ? 5 : 7);

		if (chartModel != null) {
			chartModel.setBounds(r);
		}
	}

	public void setData(int supportedTypes[], int all[], int start, int count) {

		// A null array leaves the previous data in place; a zero count clears offset and the price
		// arrays but keeps diffs.
		if (supportedTypes == null || all == null)
			return;
		this.count = count;
		if (this.count == 0) {
			offset = 0;
			bidPrices = null;
			askPrices = null;
			selected = 0;
		} else {
			if (((PercentRuler) parent).status == 1 
			|| ((PercentRuler) parent).status == 3 
			|| ((PercentRuler) parent).status == 4) {
				// The caller's array must hold at least count values; computeRange is seeded with
				// its first value as both bounds, and its result is rescaled relative to minValue.
				diffs = supportedTypes;
				offset = chartModel.computeRange(diffs, start, count, diffs[0],
						diffs[0], true);

				offset = chartModel.scaleValue(offset - chartModel.minValue)
						+ chartModel.minValue;
			}
			// 买卖比
			else if (((PercentRuler) parent).status == 2
					|| ((PercentRuler) parent).status == 5) {

				diffs = null;
				diffs = new int[count];
				bidPrices = supportedTypes;
				askPrices = all;
				// Starting both extremes at 0 keeps zero inside the range used for the marker
				// baseline; a bid of 1050 against an ask of 1000 stores a difference of 50.
				minDiff = maxDiff = 0;

				for (int i = 0; i < this.count; i++) {
					diffs[i] = (bidPrices[i] - askPrices[i]);
					if (diffs[i] > maxDiff)
						maxDiff = diffs[i];
					else if (diffs[i] < minDiff)
						minDiff = diffs[i];
				}

				// The second call is seeded with the first call's result and minValue, so a single
				// range covers both the bid and ask lines and they share one scale.
				offset = chartModel.computeRange(bidPrices, start, count,
						bidPrices[0], bidPrices[0], true);

				offset = chartModel.computeRange(askPrices, start, count,
						offset, chartModel.minValue, true);

				offset = chartModel.scaleValue(offset);
			}
		}
	}

	public void setSelected(int idx) {
		selected = idx;
	}

	public void drawLabels(Canvas2 canvas) {
		if (selected < 0)
			return;
		// One digit's width is the spacing unit; with style 0 or below the values start six digits
		// in, leaving room for the name drawn at labelRect.left.
		int offsetx = (canvas.measureText("0")).x;
		Region r = new Region(labelRect);

		if (style.styleParams.getStyle() <= 0) {
			r.left += offsetx * 6;
		}

		if (((PercentRuler) parent).status == 1 
				|| ((PercentRuler) parent).status == 3
				|| ((PercentRuler) parent).status == 4) {
			if (diffs == null)
				return;

			// Status 1 values are in hundredths, so 125 prints as +1.25, while an ADL or 多空 value
			// of 125 prints as +125.00; selected must be a valid index.
			String text = ((PercentRuler) parent).status == 1 ? (String.format("%+.2f",
					diffs[selected] / 100.0)) : (String.format("%+.2f",
					(double) diffs[selected]));
			canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteLineColor);
			// Steps back six digits for the name, so with style above 0 the name lands six digits
			// left of labelRect.
			r.left -= offsetx * 6;
			text = ((PercentRuler) parent).status == 1 ?
					"量比" : (((PercentRuler) parent).status == 3 ? "ADL"
							: "多空");
			canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteColor);
		} 
		// 买卖比
		else if (((PercentRuler) parent).status == 2
				|| ((PercentRuler) parent).status == 5) {

			if (bidPrices == null || askPrices == null || diffs == null)
				return;
			String text = "";

			text = "B";
			// drawText returns the drawn width, which plus one digit advances r.left, laying out
			// B, bid, S, ask, D and difference in one row; a bid of 1234 shows as +12.34.
			int ret1 = canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteBackColor);

			text = String.format("%+.2f", bidPrices[selected] / 100.0);
			r.left += ret1 + offsetx;

			int ret2 = canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteBackColor);

			r.left += ret2 + offsetx;
			text = "S";
			int ret3 = canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.yellowFrameColor);
			text = String.format("%+.2f", askPrices[selected] / 100.0);
			r.left += ret3 + offsetx;
			int ret4 = canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.yellowFrameColor);
			r.left += ret4 + offsetx;

			text = "D";
			int ret5 = canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteLineColor);
			text = String.format("%+.2f", diffs[selected] / 100.0);
			r.left += ret5 + offsetx;

			canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteLineColor);

			// The 买卖 name goes six digits left of the strip when style is above 0, otherwise at
			// its left edge, ahead of values that began six digits in.
			if (style.styleParams.getStyle() > 0)
				r.left = labelRect.left - offsetx * 6;
			else{
				// 买卖比显示位置
				r.left = labelRect.left;
			}
			text = "买卖";
			canvas.drawText(text, r, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_VCENTER
					| Canvas2.SINGLE_LINE, style.whiteColor);
		}

	}
}
