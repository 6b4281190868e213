/*
 * Draws a price chart panel that lays bars out in fixed-width slots and keeps a scrolling window
 * of pageCount slots starting at firstIndex over pointCount bars. setBounds sizes the label strip
 * and calls setPageWidth, which picks a bar width and runs recalcLayout; recalcLayout builds slot
 * and grid positions and then calls scrollTo, which clamps the window and has the attached
 * ChartSeries recompute minValue and maxValue. setData and setBarCount feed bars to the view and
 * to that indicator. onConfigure paints the frame, grid labels, the indicator's drawing and the
 * values at the selected bar, while the draw and range helpers read the shared bars,
 * pointPositions and minValue/maxValue fields.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.Point2;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.common.RgbaColor;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.TripleRecord;

/**
 * Fields such as pointCount, pageCount, minValue, maxValue, pointPositions, segmentCount and style
 * are inherited and are read without declaration here; recalcLayout, scrollTo and the compute
 * methods overwrite them, so their values depend on which of these ran last.
 */
public class ChartView extends ChartRenderer {
	/**
	 * Absolute bar index of the selection, not a slot; setSelected scrolls the window so that this
	 * index lies in [firstIndex, firstIndex + pageCount).
	 */
	protected int selectedIndex;
	/**
	 * Price records shared with the indicator through setPrices; a setData call with total 0
	 * leaves this array unchanged.
	 */
	protected PriceInfo bars [] = null;
	/**
	 * Strip where the indicator name and the selected bar's values are written; in the simple type
	 * it equals bounds, otherwise it lies just above bounds.top.
	 */
	protected Region cursorRect;
	ChartSeries indicator = null;
	/**
	 * Index of the leftmost visible bar; scrollTo keeps it in [0, pointCount - 1], or 0 when there
	 * are no bars.
	 */
	public int firstIndex;
	/**
	 * Pixel distance between neighbouring bar centres, as passed to setPageWidth.
	 */
	protected int pageSize;
	/**
	 * Drawn width of one bar, taken from BAR_WIDTHS so that it stays below pageSize where
	 * possible.
	 */
	protected int barWidth;
	boolean showSelection ;
	boolean showMarks ;
	int noteCount;
	/**
	 * Second bar whose values the fund label methods append after the selection; reset sets it to
	 * -1, which turns that second group off.
	 */
	int lastIndex;
	/**
	 * Records indexed by bar number: value1 is printed by drawNoteValues, and value2 and value3
	 * widen the range in computeNoteRange.
	 */
	TripleRecord notes[] = null;

	/**
	 * Ascending widths; setPageWidth scans them from the start and stops at the first that is not
	 * smaller than the spacing, so they must stay sorted.
	 */
	public static final int BAR_WIDTHS[] = {1, 3, 5, 7, 13, 17};

	/**
	 * Loads the controller first, then returns every view field to the empty state: two auto-sized
	 * grid segments, no bars and no indicator, selection 0, both label flags on, and lastIndex -1.
	 */
	public void reset(ChartController controller) {
		try {
			load(controller);
			segmentCount = 2;
			autoSegments = true;
			bars = null;
			indicator = null;
			selectedIndex = 0;
			firstIndex = 0;
			pageSize = 0;
			barWidth = 0;
			pointCount = 0;
			notes = null;
			noteCount = 0;
			showSelection = true;
			showMarks = true;
			lastIndex = -1 ;
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * Frees the base resources, then the indicator; the field is cleared, so a second call does
	 * not release the indicator again.
	 */
	public void release() {
		super.onRelease();
		if (indicator != null) {
			indicator.release();
			indicator = null;
		}
	}

	/**
	 * Builds an indicator only when none is attached, so a later call with another id keeps the
	 * existing one; the local variable is stored into the field only after init has run.
	 */
	public void createIndicator(short id) {
		if (indicator == null)  {
			SimpleIndicator indicator = new SimpleIndicator();
			indicator.init( handler, id);
			this.indicator = indicator;
		}
	}

	@Override
	public void setBounds(Region bounds) {
		try {
			cursorRect = new Region(bounds);
			this.params = new Region(bounds);
			this.bounds = new Region(bounds);

			// With h = heartbeatInterval, the strip height is max(h, 25) - (25 - h) / 2. For h =
			// 20 the top is 23 above bounds.top; for h = 30 it is 30 + 2 = 32 above, because -5 /
			// 2 truncates to -2.
			if (!handler.isSimpleType()) {
				cursorRect.top = this.bounds.top
						- Math.max(handler.settings.heartbeatInterval, 25) + (25 - handler.settings.heartbeatInterval) / 2;
				cursorRect.bottom = this.bounds.top;
			}

			// TechAnalysis.periodLevel, the bar-width level, must be within BAR_WIDTHS (0..5).
			setPageWidth(BAR_WIDTHS[TechAnalysis.periodLevel]);
		}catch (NullPointerException ex ){

		}
	}

	// Returns the indicator offset plus the visible bar count minus the total bar count
	public int setPageWidth(int pageWidth) {
		// A pageWidth of zero or less changes nothing and returns 0.
		int deltaOffset = 0;
		if (pageWidth > 0) {
			try {
				pageSize = pageWidth;
				// Largest preset bar width below the bar spacing
				short i = 0;
				while ((i < BAR_WIDTHS.length) && (BAR_WIDTHS[i] < pageSize)) {
					i++;
				}
				// Steps back from the first width that is not below the spacing. A spacing of 6
				// stops at 7 and falls back to 5; a spacing of 1 stops at index 0 and is clamped
				// to width 1; a spacing of 20 runs off the end and gets 17.
				if (--i < 0)
					i = 0;
				barWidth = BAR_WIDTHS[i];
				recalcLayout();
				int oldOffset = (indicator != null ? indicator.getOffset() : 0);
				// With an offset of 0, 40 slots and 100 bars, the method returns -60.
				deltaOffset = (oldOffset + pageCount - pointCount);
			} catch (NullPointerException ex) {

			}
		}
		return (deltaOffset);
	}

	@Override
	protected void recalcLayout() {
		try {

			if (pagePositions != null)
				pagePositions = null;
			if (pointPositions != null) {
				pointPositions = null;
			}
			int width = bounds.width();
			int height = bounds.height();
			// Two pixels are reserved at the edges. For example, width 302 with pageSize 6 gives
			// 50 slots.
			pageCount = (width - 2) / pageSize;
			// When the bounds are narrower than pageSize + 2, pointPositions stays null and the
			// segments and scroll position are left as they were.
			if (pageCount > 0) {
				// The array holds pageCount + 1 entries. The last entry is bounds.right, and the
				// draw loops can reach it, because they stop only after x exceeds pageCount.
				pointPositions = new int[pageCount + 1];
				// With left 0 and barWidth 5 the centres are 4, 10, 16, and so on.
				pointPositions[0] = bounds.left + barWidth / 2 + 2;
				for (short i = 1; i < pageCount; i++) {
					pointPositions[i] = pointPositions[i - 1] + pageSize;
				}
				pointPositions[pageCount] = bounds.right;

				// In auto mode the number of segments is fixed and their length follows the
				// height; otherwise the length is fixed and the count follows.
				if (autoSegments == true) {
					segmentLength = height / segmentCount;
				} else {
					segmentCount = height / segmentLength;
				}
				if (segmentPositions != null)
					segmentPositions = null;
				segmentPositions = new int[segmentCount + 1];

				// Lines are placed upward from the bottom in equal float steps and rounded, and
				// both ends are pinned. A height of 100 with 3 segments gives bottom, bottom-33,
				// bottom-67 and top.
				float verticalOffset = (float) bounds.height() / (float) segmentCount;
				float segmentTop = bounds.bottom;
				segmentPositions[0] = bounds.bottom;
				for (short i = 1; i < segmentCount; i++) {
					segmentTop -= verticalOffset;
					segmentPositions[i] = (int) (segmentTop + 0.5);
				}
				segmentPositions[segmentCount] = bounds.top;

				// Brings the selection back into view if it now falls past the right edge.
				// Otherwise, if fewer bars remain after firstIndex than there are slots, the last
				// bar is aligned to the right. In any other case the same firstIndex is applied
				// again, only to refresh the value range.
				if (selectedIndex >= (firstIndex + pageCount)) {
					scrollTo(selectedIndex - pageCount + 1);
				} else if ((pointCount - firstIndex) < pageCount) {
					scrollTo(pointCount - pageCount);
				} else {
					scrollTo(firstIndex);
				}
			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * Moves the window and recomputes the vertical range for the bars now visible; recalcLayout,
	 * setSelected and setData all come through here.
	 */
	public void scrollTo(int newFirstIndex) {
		try {

			firstIndex = newFirstIndex;
			// The lower clamp comes last, so with pointCount 0 (a period change drops the bars)
			// firstIndex is 0, not -1, and the range is not read from index -1.
			if (firstIndex >= pointCount) {
				firstIndex = pointCount - 1;
			}
			if (firstIndex < 0) {
				firstIndex = 0;
			}
			// This is an exclusive end index. With 100 bars, firstIndex 60 and 50 slots it is 100.
			int lastVisible = Math.min(pointCount, firstIndex + pageCount);
			if (indicator != null) {
				indicator.computeRange( this, firstIndex, lastVisible, true);
			}
			// Rebuilds the top of the range from the span returned by scaleValue, keeping minValue
			// as it is.
			maxValue = minValue + scaleValue(maxValue - minValue);
		}catch (NullPointerException ex) {

		}
	}

	@Override
	public void onConfigure(Canvas2 canvas) {
		try {
			if ((indicator != null) && (isEnabled()) && (isValid())) {
				super.onConfigure(canvas);
				canvas.setColor(style.darkRedColor);
				canvas.drawLine(bounds.left, bounds.top - 0, bounds.right, bounds.top - 0);
				canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom);
				if (indicator.hasLeftAxis()) {
					canvas.drawLine(bounds.left, bounds.top - 0, bounds.left, bounds.bottom + 0);
				} else {
					canvas.drawLine(bounds.left, bounds.top - 0, bounds.left, bounds.bottom + 0);
				}
				// The title width pushes the selected-bar values to the right by that width plus
				// 4; with no title they start at x = 4.
				Point2 selectionSize = new Point2();
				if (showMarks && indicator.hasTitle()) {
					selectionSize = canvas.measureText(indicator.getName());
					canvas.drawText(0, cursorRect.top + 1, indicator.getName(), style.brightYellowColor, 0);
				} else {
					selectionSize.x = 0;
				}

				// Unlike scrollTo, this is a count of visible bars. With 100 bars, firstIndex 60
				// and 50 slots it is 40.
				int lastVisible = Math.min(pointCount - firstIndex, pageCount);
				// Axis mode 2 draws no grid labels. Mode 0 labels downward from maxValue, which is
				// first rebuilt from the indicator's maximum when stepWidth is 0. Any other mode
				// labels from minValue.
				if (indicator.getAxisMode() != 2) {
					if (indicator.getAxisMode() == 0) {
						if (stepWidth == 0.0f) {
							maxValue = minValue + scaleValue(indicator.getMax() - minValue);
						}
						drawGridLabels(canvas, maxValue, stepWidth, valueDivisor, decimals, style.darkRedColor, style.whiteColor, (byte) 1 , -1);
					} else {
						drawGridLabels(canvas, minValue, stepWidth, valueDivisor, decimals, style.darkRedColor, style.whiteColor, (byte) 1 , -1);
					}
				}
				indicator.draw(canvas, this, firstIndex, lastVisible);
				if (indicator.getAxisMode() != 2) {
					if (indicator.getAxisMode() == 0) {
						if (stepWidth == 0.0f) {
							maxValue = minValue + scaleValue(indicator.getMax() - minValue);
						}
						drawGridLabels(canvas, maxValue, stepWidth, valueDivisor, decimals, style.darkRedColor, style.whiteColor, (byte) 2, -1);
					} else {
						drawGridLabels(canvas, minValue, stepWidth, valueDivisor, decimals, style.darkRedColor, style.whiteColor, (byte) 2 , -1);
					}
				}
				if ((selectedIndex >= 0) && showSelection) {
					Region valueRect = new Region(cursorRect);
					valueRect.left = 0;
					valueRect.left += selectionSize.x + 4;
					indicator.drawLabels( canvas, valueRect, selectedIndex, valueDivisor, decimals,
							this);
				}

				// indexOf(...) == 0 tests for a prefix. "OutFundHB" has to be tested before
				// "OutFund", since every name starting with the first also starts with the second,
				// and the HB branch would otherwise never be reached.
				if(indicator.getName().indexOf("ZJLC") == 0)
				{
					drawNoteValues(canvas);
				}
				else if(indicator.getName().indexOf("OutFundHB") == 0){
					drawOutFundHbValues(canvas);
				}
				else if(indicator.getName().indexOf("OutFund") == 0){
					drawOutFundValues(canvas);
				}

			}
		} catch (NullPointerException ex) {

		}

	}

	/**
	 * Stores the selection and scrolls as little as needed: an index before the window becomes the
	 * left edge, one past it becomes the right edge, and the handler then repaints the bounds.
	 * With firstIndex 10 and 50 slots, selecting 70 scrolls to 21, showing 21 to 70. A null canvas
	 * updates the state without drawing.
	 */
	public void setSelected(int newSelected, Canvas2 canvas) {
		try {

			selectedIndex = newSelected;
			if (selectedIndex < firstIndex) {
				scrollTo(selectedIndex);
				handler.updateViewBounds( getBounds());
			} else if (selectedIndex >= firstIndex + pageCount) {
				scrollTo(selectedIndex - pageCount + 1);
				handler.updateViewBounds( getBounds());
			}
			if ((selectedIndex >= 0) && (indicator != null) && (canvas != null)) {
				indicator.drawLabels( canvas, cursorRect, selectedIndex, valueDivisor, decimals,
						this);
			}
		}catch (NullPointerException ex) {

		}
	}

	public void setBarCount(int totalBars) {
		try {

			// pointCount is set before recalcLayout, so the scroll clamps use the new count.
			pointCount = totalBars;
			recalcLayout();
			// With no bars the selection returns to 0, and the indicator range is computed over an
			// empty span.
			if (totalBars == 0)
				selectedIndex = 0;
			if (indicator != null) {
				indicator.setLength(pointCount);
				if (totalBars == 0) {
					indicator.computeRange(this, 0, 0, true);
				}
			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * A total of 0 is ignored, and the old bars stay in place. The local min and max copies record
	 * the range before the update, so that a change can be detected.
	 */
	public void setData(PriceInfo newBars[], int start, int total) {

		try {
			int minValue = this.minValue, maxValue = this.maxValue;
			if (total == 0) {
				return;
			}
			bars = newBars;
			if (total != pointCount) {
				setBarCount(total);

			}
			if (indicator != null)
				indicator.setPrices(bars, start, total);
			// When start is 0, the data is treated as a full reload and the view scrolls so the
			// last page is shown, which scrollTo clamps to 0 for short series. When start is past
			// 0 and all bars fit on one page, the range is recomputed over start to total without
			// scrolling, and the top is rescaled only if the range changed. When start is past 0
			// and the bars overflow the page, the range is left untouched.
			if ((start == 0) || (pointCount > pageCount)) {
				if (start == 0) {
					scrollTo(pointCount - pageCount);
				}
			} else {
				minValue = this.minValue;
				maxValue = this.maxValue;
				if (indicator != null) {
					indicator.computeRange( this, start, total, false);
					this.minValue = indicator.getMin();
					this.maxValue = indicator.getMax();
				}
				if ((maxValue != this.maxValue) || (minValue != this.minValue)) {
					this.maxValue = this.minValue + scaleValue(this.maxValue - this.minValue);
				}
			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * totalBars is an exclusive end index, not a count. An empty span stores the two seed values
	 * as they came in. The new maxValue is returned.
	 */
	public int computeRange(int startIndex, int totalBars, int minLow, int maxHigh) {
		try {
			for (; startIndex < totalBars; startIndex++) {
				// Going by the code, minLow collects the largest low and maxHigh the smallest
				// close. The first becomes maxValue and the second minValue.
				// (A K-line record's ints sit one field on, open holding the date: low is the bar's high, close its low.)
				if (bars[startIndex].low > minLow) {
					minLow = bars[startIndex].low;
				}
				if (bars[startIndex].close < maxHigh) {
					maxHigh = bars[startIndex].close;
				}
			}
			maxValue = minLow;
			minValue = maxHigh;
			return (minLow);
		}catch (NullPointerException ex) {
			return (0);
		}
	}

	/**
	 * Same scan over the amount field, divided by indicator.scale when that is not 0. The integer
	 * division truncates: an amount of 12345 at scale 100 counts as 123. minLow ends as the
	 * largest value and becomes maxValue.
	 */
	public int computeRangeScaled(int startIndex, int totalBars, int minLow, int maxHigh) {
		try {
			for (; startIndex < totalBars; startIndex++) {
				if (indicator.scale != 0) {
					if ((bars[startIndex].amount / indicator.scale) > minLow) {
						minLow = bars[startIndex].amount / indicator.scale;
					}
					if ((bars[startIndex].amount / indicator.scale) < maxHigh) {
						maxHigh = bars[startIndex].amount / indicator.scale;
					}
				} else {
					if (bars[startIndex].amount > minLow) {
						minLow = bars[startIndex].amount;
					}
					if (bars[startIndex].amount < maxHigh) {
						maxHigh = bars[startIndex].amount;
					}
				}
			}
			maxValue = minLow;
			minValue = maxHigh;
			return (minLow);
		}catch (NullPointerException ex) {
			return (0);
		}
	}

	/**
	 * Returns without drawing when the bounds are empty, no bars are loaded, or the range is zero,
	 * which would be a zero divisor in toY. The span must have a positive total, a start of 0 or
	 * more, and an end within pointCount.
	 */
	public void drawCandles(Canvas2 canvas, int start, int total) {

		try {
			int openY, closeY;
			boolean upBar;

			if (Region.isEmpty(this.bounds) || (bars == null) || (maxValue - minValue == 0)) {
				return;
			}
			int totalBars = start + total, index;
			if ((start >= totalBars) || (start < 0) || (totalBars > pointCount)) {
				return;
			}
			int x;
			Region r = new Region();
			for (index = start; index < totalBars; index++) {
				// x is the slot relative to the window. Bars to the left are skipped, and the loop
				// ends once x passes pageCount.
				x = index - firstIndex;
				if (x < 0) {
					continue;
				}
				if (x > pageCount) {
					break;
				}
				// A bar is up when its high field is at or below its prevClose field. When the two
				// are equal, the bar is down only if that value is below the previous bar's
				// prevClose; for example, 100/100 after a previous 105 is drawn as down.
				if ((bars[index].high == bars[index].prevClose)) {
					if (index > 0 && bars[index].high < bars[index - 1].prevClose)
						upBar = false;
					else
						upBar = true;
				} else
					upBar = (bars[index].high > bars[index].prevClose) ? false : true;

				if (barWidth / 2 > 1)
					r.left = pointPositions[x] - barWidth / 2;
				else
					r.left = (int) (pointPositions[x] - (double) (barWidth / 2));
				// The body is centred on the slot, with half the width rounded down: barWidth 5 at
				// centre 100 spans 98 to 103.
				r.right = r.left + barWidth;
				openY = toY(bars[index].low);
				// The wick runs from the low field to the close field, extended one pixel down.
				closeY = toY(bars[index].close) + 1;
				if (upBar) {
					r.top = toY(bars[index].prevClose);
					r.bottom = toY(bars[index].high);
				} else {
					r.top = toY(bars[index].high);
					r.bottom = toY(bars[index].prevClose);
				}
				// The extra pixel keeps a flat body, where both fields are equal, one pixel tall.
				r.bottom++;

				if (!upBar) { // Down bar: outlined and filled in the down color
					canvas.setColor(style.downColor);
					canvas.drawLine(pointPositions[x], openY, pointPositions[x], closeY);
					canvas.drawRect( r, style.downColor);
					canvas.fillRect(r, style.downColor);
				} else {
					// Up bars are outlined in upColor but filled with highRiseColor.
					canvas.setColor(style.upColor);
					canvas.drawLine(pointPositions[x], openY, pointPositions[x], closeY);
					canvas.drawRect(r, style.upColor);
					canvas.fillRect(r, style.highRiseColor);
				}
			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * Draws open/high/low/close ticks in the same slot geometry as drawCandles. Unlike candles, a
	 * bar with equal high and prevClose fields always counts as up.
	 */
	public void drawBars(Canvas2 canvas, int start, int total) {
		try {
			int openY, closeY;
			boolean upBar;

			if (Region.isEmpty(this.bounds) || (bars == null) || (maxValue - minValue == 0)) {
				return;
			}
			int totalBars = start + total, index;
			if ((start >= totalBars) || (start < 0) || (totalBars > pointCount)) {
				return;
			}
			int color = style.upColor;
			Region rect = new Region();

			int x;

			// upBar starts true with upColor, so the first down bar switches the colour to
			// greenColor.
			for (index = start, upBar = true; index < totalBars; index++) {
				x = index - firstIndex;
				if (x < 0) {
					continue;
				}
				if (x > pageCount) {
					break;
				}
				rect.left = pointPositions[x] - barWidth / 2;
				rect.right = rect.left + barWidth;
				openY = toY(bars[index].low);
				closeY = toY(bars[index].close) + 1;
				rect.top = toY(bars[index].high);
				rect.bottom = toY(bars[index].prevClose);
				rect.bottom++;
				rect.normalize();
				// Switch the color only when the bar direction changes
				if (bars[index].high <= bars[index].prevClose) {
					if (!upBar) {
						color = style.upColor;
						upBar = true;
					}
				} else {
					if (upBar) {
						color = style.greenColor;
						upBar = false;
					}
				}
				canvas.setColor(color);
				canvas.drawLine(pointPositions[x], openY, pointPositions[x], closeY);
				// Left tick at the open (high field), right tick at the close (prevClose field),
				// joined by the vertical line from low to close.
				canvas.drawLine(rect.left, toY(bars[index].high), pointPositions[x], toY(bars[index].high));
				canvas.drawLine(pointPositions[x], toY(bars[index].prevClose) + 1, rect.right, toY(bars[index].prevClose) + 1);

			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * Draws one column per bar from its amount, divided by indicator.scale when that is not 0,
	 * down to one pixel below minValue, choosing the direction by the same rule as drawCandles.
	 */
	public void drawVolume(Canvas2 canvas, int start, int total) {
		try {

			boolean upBar;

			if (Region.isEmpty(this.bounds) || (bars == null) || (maxValue - minValue == 0)) {
				return;
			}
			int totalBars = start + total, index;
			if ((start >= totalBars) || (start < 0) || (totalBars > pointCount)) {
				return;
			}
			int x;
			Region r = new Region();
			for (index = start; index < totalBars; index++) {
				x = index - firstIndex;

				if (x < 0) {
					continue;
				}
				if (x > pageCount) {
					break;
				}
				r.left = pointPositions[x] - barWidth / 2;
				r.right = r.left + barWidth;
				if (indicator.scale != 0) {
					r.top = toY(bars[index].amount / indicator.scale);
				} else {
					r.top = toY(bars[index].amount);
				}
				r.bottom = toY(minValue) + 1;
				if ((bars[index].high == bars[index].prevClose)) {
					if (index > 0 && bars[index].high < bars[index - 1].prevClose)
						upBar = false;
					else
						upBar = true;
				} else
					upBar = (bars[index].high > bars[index].prevClose) ? false : true;

				if (upBar) {
					canvas.drawRect( r, style.upColor);
					canvas.fillRect(r, style.highRiseColor);
				} else {
					// Down columns also get a centre line in downColor before the outline and
					// fill.
					canvas.setColor(style.downColor);
					canvas.drawLine(pointPositions[x], r.top, pointPositions[x], r.bottom);
					canvas.drawRect( r, style.downColor);
					canvas.fillRect(r, style.downColor);
				}
			}
		}catch (NullPointerException ex) {

		}
	}

	/**
	 * Maps a value linearly onto the bounds: minValue lands on the bottom and maxValue on the top.
	 * Top 0, bottom 200, range 100 to 300 and value 250 give 200 - 150 = 50. Results at or beyond
	 * either edge are pulled inside by padding.
	 */
	public int toY(int value) {
		try {

			int y = bounds.bottom - (int) ((float) bounds.height() * (float) (value - minValue) / (float) (maxValue - minValue) + 0.5);
			if (y <= bounds.top) {
				y = bounds.top + padding;
			} else if (y >= bounds.bottom) {
				y = bounds.bottom - padding;
			}
			return y;
		}catch (NullPointerException ex) {

		}
		return (0);
	}

	public int getOffset() {
		return (indicator != null ? indicator.getOffset() : 0);
	}

	public int getRightEdge() {
		// The indicator offset plus the number of slots.
		return getOffset() + pageCount;
	}

	public int getMaxScroll() {
		// Negative when there are more bars than slots; for example, 50 slots and 120 bars give
		// -70.
		return (pageCount - pointCount);
	}

	/**
	 * Returns -1 for a bar outside the window. Unlike the draw loops, the extra slot at pageCount
	 * is not returned.
	 */
	public int getXForIndex(int index) {
		int x = -1;
		try {

			int position = index - firstIndex;
			if ((position >= 0) && (position < pageCount)) {
				x = pointPositions[position];
			}
		}catch (NullPointerException ex) {

		}
		return (x);
	}

	@Override
	public int indexOfPosition(KeyEvent2 p) {
		try {

			if ((pointPositions == null) || (barWidth == 0)) {
				return (-1);
			}
			if (p.x < bounds.left) {
				return (firstIndex);
			} else if (p.x > bounds.right) {
				return (firstIndex + pageCount - 1);
			} else {
				int slot = (p.x - pointPositions[0] - barWidth / 2)
						/ pageSize;
				slot = slot - 1;
				if (slot < 0) {
					return firstIndex;
				}
				if (p.x >= pointPositions[slot] + barWidth / 2) {

					int prev = pointPositions[slot] - barWidth / 2;
					slot += 1;
					int maxbarleft;
					for (; slot < pageCount; slot++) {
						maxbarleft = pointPositions[slot] + barWidth / 2;
						if (prev <= p.x && maxbarleft >= p.x) {
							return firstIndex + slot;
						}
						prev = pointPositions[slot];
					}
					// No slot matched, so the last visible slot is used.
					return firstIndex + slot - 1;
				} else {
					return firstIndex + slot;
				}
			}
		}catch (NullPointerException ex) {
			return (-1);
		}
	}

	/**
	 * Returns false when no indicator is given, no bars are loaded, or an indicator with the same
	 * name is already attached, and in that last case the attached one is kept. Otherwise the old
	 * indicator is released, and the new one takes its segment count and the offset, receives all
	 * bars, and sets the range from firstIndex to the end of the data, not just the visible
	 * window.
	 */
	boolean setIndicator(ChartSeries newIndicator, short emptyDwell, short emptyPoints) {
		boolean success = false;
		try {

			int lastVisible;

			if ((newIndicator == null) || (bars == null)) {
				return (success);
			}
			if (indicator != null) {
				if (indicator.getName().compareTo(newIndicator.getName()) == 0) {
					return (success);
				}
				indicator.release();
				indicator = null;
			}

			indicator = newIndicator;
			segmentCount = indicator.segments;
			setOffset(emptyDwell, emptyPoints);
			indicator.setLength(pointCount);
			indicator.setPrices(bars, 0, pointCount);
			lastVisible = pointCount;

			indicator.computeRange( this, firstIndex, lastVisible, false);
			minValue = indicator.getMin();
			maxValue = indicator.getMax();
			maxValue = minValue + scaleValue(maxValue - minValue);
			success = true;
		}catch (NullPointerException ex) {

		}

		return (success);
	}

	public void invalidateCursor() {
		// Repaints only the label strip.
		handler.updateViewBounds( cursorRect);
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastVisibleIndex() {
		// Exclusive end of the visible window.
		return Math.min(pointCount, firstIndex + pageCount);
	}

	int getVisibleCount() {
		return pageCount;
	}

	int getBarWidth() {
		return barWidth;
	}

	public void setShowSelection(boolean show) {
		showSelection = show;
	}

	public void setShowMarks(boolean show) {
		showMarks = show;
	}

	public void drawNotes(Canvas2 canvas, int start, int total) {
	}

	// Widens the range with both values of every note
	public int computeNoteRange(int start, int total, int maxHigh, int minLow) {

		// With no notes, the range fields stay as they are and maxHigh is returned unchanged.
		// Otherwise notes is indexed from start to total, so it must cover that span.
		if ((notes == null) || (noteCount < 1)) {
			return (maxHigh);
		}

		for (; start < total; start++) {
			if (notes[start].value2 > maxHigh) {
				maxHigh = notes[start].value2;
			} else if (notes[start].value2 < minLow) {
				minLow = notes[start].value2;
			}
			if (notes[start].value3 > maxHigh) {
				maxHigh = notes[start].value3;
			} else if (notes[start].value3 < minLow) {
				minLow = notes[start].value3;
			}
		}
		maxValue = maxHigh;
		minValue = minLow;

		return (maxHigh);

	}

	/**
	 * Writes the selected bar's note value1 in a fixed colour, then one "label + value" entry per
	 * series, each placed 2 pixels after the previous text. Writing stops as soon as an entry
	 * would start past the strip's right edge. A valueDivisor of 0 is replaced by 1.
	 */
	public void drawNoteValues(Canvas2 canvas) {
		if (notes != null && selectedIndex < pointCount && selectedIndex >= 0) {
			if ((canvas == null) || Region.isEmpty(cursorRect)
					|| indicator == null) {
				return;
			}
			int barNumber, i;

			barNumber = selectedIndex;

			Region barLabel = new Region(cursorRect);
			int oldtop = barLabel.top;
			short oldleft = (short) barLabel.left;

			Region ReCalcRect = new Region(barLabel);
			ReCalcRect.left = oldleft;
			ReCalcRect.top = oldtop - 1;

			String barStr = String.format("%d", notes[barNumber].value1);
			short w = (short) canvas.measureText(barStr).x;
			RgbaColor temptt = new RgbaColor(255, 100, 100);
			canvas.drawText( barStr, ReCalcRect,
					Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP,
					temptt.toColorNoAlpha());

			short temporaryLeft = (short) (w + 2 + oldleft);
			short temporaryRight;

			for (i = 0; i < indicator.seriesCount; i++) {
				if (indicator.labels[i] != "") {
					ReCalcRect.left = temporaryLeft;
					ReCalcRect.top = oldtop - 1;
					if (ReCalcRect.left > barLabel.right)
						return;
					String av2 = AppConfig.formatPrice(
							indicator.series[i][barNumber], 0,
							this.valueDivisor == 0 ? 1 : this.valueDivisor, this.decimals);
					String str = indicator.labels[i] + av2;
					w = (short) canvas.measureText(str).x;
					// Text is not drawn when the value equals 0x7fffffff, but its measured width
					// still moves the next entry right.
					if (indicator.series[i][barNumber] != 0x7fffffff)
						canvas.drawText(str, ReCalcRect, Canvas2.ALIGN_LEFT
								| Canvas2.ALIGN_TOP, indicator.colors[i]);
					temporaryRight = (short) (w + 2 + temporaryLeft);
					temporaryLeft = temporaryRight;
				}
			}
		}
	}

	/**
	 * Scans the prevClose field, divided by indicator.scale when that is not 0. Here maxHigh
	 * collects the largest value. It stores both bounds and returns the maximum.
	 */
	public int computePrevCloseRange(int start, int total, int maxHigh, int minLow) {
		for (PriceInfo bar; start < total; start++) {
			bar = bars[start];

			if (indicator.scale != 0) {
				if ((bar.prevClose / indicator.scale) > maxHigh) {
					maxHigh = bar.prevClose / indicator.scale;
				}
				if ((bar.prevClose / indicator.scale) < minLow) {
					minLow = bar.prevClose / indicator.scale;
				}
			} else {
				if (bar.prevClose > maxHigh) {
					maxHigh = bar.prevClose;
				}
				if (bar.prevClose < minLow) {
					minLow = bar.prevClose;
				}
			}
		}
		this.maxValue = maxHigh;
		this.minValue = minLow;
		return (maxHigh);
	}
	/**
	 * Both prevClose and amount are passed through PriceInfo.decodeSigned before scaling, and both
	 * widen the same range.
	 */
	public int computeDecodedRange(int start, int total, int maxHigh, int minLow) {
		for (PriceInfo bar; start < total; start++) {
			bar = bars[start];
			int prevclose =PriceInfo.decodeSigned(bar.prevClose, 1);
			int amount =  PriceInfo.decodeSigned(bar.amount, 1);
			if (indicator.scale != 0) {
				if ((prevclose / indicator.scale) > maxHigh) {
					maxHigh = prevclose / indicator.scale;
				}
				if ((prevclose / indicator.scale) < minLow) {
					minLow = prevclose / indicator.scale;
				}
				if ((amount
						/ indicator.scale) > maxHigh) {
					maxHigh = amount / indicator.scale;
				}
				if ((amount / indicator.scale) < minLow) {
					minLow = amount / indicator.scale;
				}
			} else {
				if (prevclose > maxHigh) {
					maxHigh = prevclose;
				}
				if (prevclose < minLow) {
					minLow = prevclose;
				}
				if (amount > maxHigh) {
					maxHigh = amount;
				}
				if (amount < minLow) {
					minLow = amount;
				}
			}
		}
		this.maxValue = maxHigh;
		this.minValue = minLow;
		return (maxHigh);
	}

	/**
	 * Runs when there is no handler or the handler is not the simple type. It prints the selected
	 * bar's open field and its series values through formatValue. If lastIndex is a valid bar, the
	 * same group for that bar follows after a 2-pixel gap. An early return on overflow also drops
	 * that second group.
	 */
	public void drawOutFundValues(Canvas2 canvas) {
		if (handler == null || !handler.isSimpleType()) {
			if (bars != null && selectedIndex < pointCount && selectedIndex >= 0) {
				if ((canvas == null) || Region.isEmpty(cursorRect)
						|| indicator == null) {
					return;
				}
				int barNumber, i;

				barNumber = selectedIndex;

				Region barLabel = new Region(cursorRect);
				int oldtop = barLabel.top;

				Region ReCalcRect = new Region(barLabel);
				ReCalcRect.left = 0;
				ReCalcRect.top = oldtop - 1;

				String barStr = String.format("%d", bars[barNumber].open);
				short w = (short) canvas.measureText(barStr).x;
				RgbaColor temptt = new RgbaColor(255, 100, 100);
				canvas.drawText(barStr, ReCalcRect,
						Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP,
						temptt.toColorNoAlpha());

				short temporaryLeft = (short) (w + 2 + 0);
				short temporaryRight;
				for (i = 0; i < indicator.seriesCount; i++) {
					if (indicator.labels[i] != "") {
						ReCalcRect.left = temporaryLeft;
						ReCalcRect.top = oldtop - 1;
						if (ReCalcRect.left > barLabel.right)
							return;
						String av2 = AppConfig.formatValue(indicator.series[i][barNumber], 0, this.valueDivisor == 0 ? 1 : this.valueDivisor, this.decimals, 1);
						String str = indicator.labels[i] + av2;
						w = (short) canvas.measureText(str).x;
						if (indicator.series[i][barNumber] != 0x7fffffff)
							canvas.drawText(str, ReCalcRect, Canvas2.ALIGN_LEFT
									| Canvas2.ALIGN_TOP, indicator.colors[i]);
						temporaryRight = (short) (w + 2 + temporaryLeft);
						temporaryLeft = temporaryRight;
					}
				}
				// Values of the previously marked bar follow those of the selected one
				if (lastIndex < pointCount && lastIndex >= 0) {
					int lastbarNumber = lastIndex;
					short temporaryLeft1 = (short) (temporaryLeft + 2);
					String barStr1 = String.format("%d",
							bars[lastbarNumber].open);
					short w1 = (short) canvas.measureText(barStr1).x;
					ReCalcRect.left = temporaryLeft1;
					temptt = new RgbaColor(255, 100, 100);
					canvas.drawText(barStr1, ReCalcRect,
							Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP,
							temptt.toColorNoAlpha());

					short temporaryLeft2 = (short) (w1 + 2 + temporaryLeft1);
					short temporaryRight1;
					for (i = 0; i < indicator.seriesCount; i++) {
						if (indicator.labels[i] != "") {
							ReCalcRect.left = temporaryLeft2;
							ReCalcRect.top = oldtop - 1;
							if (ReCalcRect.left > barLabel.right)
								return;
							String av2 = AppConfig.formatValue(
									indicator.series[i][lastbarNumber], 0,
									this.valueDivisor == 0 ? 1 : this.valueDivisor, this.decimals, 1);
							String str = indicator.labels[i] + av2;
							w1 = (short) canvas.measureText(str).x;
							if (indicator.series[i][lastbarNumber] != 0x7fffffff)
								canvas.drawText(str, ReCalcRect,
										Canvas2.ALIGN_LEFT
												| Canvas2.ALIGN_TOP,
										indicator.colors[i]);
							temporaryRight1 = (short) (w1 + 2 + temporaryLeft2);
							temporaryLeft2 = temporaryRight1;
						}
					}
				}

			}
		}
	}

	/**
	 * Same layout as drawOutFundValues, except that series 1 is formatted with 2 decimals and a
	 * last argument of 5, and the other series use the view's decimals and 1.
	 */
	public void drawOutFundHbValues(Canvas2 canvas) {
		if (handler == null || !handler.isSimpleType()) {
			if (bars != null && selectedIndex < pointCount && selectedIndex >= 0) {
				if ((canvas == null) || Region.isEmpty(cursorRect)
						|| indicator == null) {
					return;
				}
				int  i;
				short w ;
				int barNumber = selectedIndex;

				Region barLabel = new Region(cursorRect);
				int oldtop = barLabel.top;

				Region ReCalcRect = new Region(barLabel);
				ReCalcRect.left = 0;
				ReCalcRect.top = oldtop - 1;

				String barStr = String.format("%d", bars[barNumber].open);
				w = (short) canvas.measureText(barStr).x;
				RgbaColor temptt = new RgbaColor(255, 100, 100);

				canvas.drawText(barStr, ReCalcRect,
						Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP,
						temptt.toColorNoAlpha());

				short temporaryLeft = (short) (w + 2 + 0);
				short temporaryRight;
				// Saved first, because the local decimals in the loop hides the field.
				int precise = this.decimals;
				for (i = 0; i < indicator.seriesCount; i++) {
					if (indicator.labels[i] != "") {
						ReCalcRect.left = temporaryLeft;
						ReCalcRect.top = oldtop - 1;
						if (ReCalcRect.left > barLabel.right)
							return;

						// The second line is shown with its own precision
						int decimals,dightNum;
						if(i == 1){
							decimals = 2;
							dightNum = 5;
						}
						else{
							decimals = precise;
							dightNum = 1;
						}

						String av2 = AppConfig.formatValue(indicator.series[i][barNumber], 0, this.valueDivisor == 0 ? 1 : this.valueDivisor, decimals, dightNum);
						String str = indicator.labels[i] + av2;
						w = (short) canvas.measureText(str).x;
						if (indicator.series[i][barNumber] != 0x7fffffff)
							canvas.drawText(str, ReCalcRect, Canvas2.ALIGN_LEFT
									| Canvas2.ALIGN_TOP, indicator.colors[i]);
						temporaryRight = (short) (w + 2 + temporaryLeft);
						temporaryLeft = temporaryRight;
					}
				}
				if (lastIndex < pointCount && lastIndex >= 0) {
					int lastbarNumber = lastIndex;
					short temporaryLeft1 = (short) (temporaryLeft + 2);
					String barStr1 = String.format("%d",
							bars[lastbarNumber].open);
					short w1 = (short) canvas.measureText(barStr1).x;
					ReCalcRect.left = temporaryLeft1;
					// Reuses the first group's colour object for the second bar's open value.
					canvas.drawText(barStr1, ReCalcRect, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP, temptt.toColorNoAlpha());

					short temporaryLeft2 = (short) (w1 + 2 + temporaryLeft1);
					short temporaryRight1;
					for (i = 0; i < indicator.seriesCount; i++) {
						if (indicator.labels[i] != "") {
							ReCalcRect.left = temporaryLeft2;
							ReCalcRect.top = oldtop - 1;
							if (ReCalcRect.left > barLabel.right)
								return;
							int decimals,dightNum;
							if(i == 1){
								decimals = 2;
								dightNum = 5;
							}
							else{
								decimals = precise;
								dightNum = 1;
							}
							String av2 = AppConfig.formatValue(indicator.series[i][lastbarNumber], 0, this.valueDivisor == 0 ? 1 : this.valueDivisor, decimals, dightNum);
							String str = indicator.labels[i] + av2;
							w1 = (short) canvas.measureText(str).x;
							if (indicator.series[i][lastbarNumber] != 0x7fffffff)
								canvas.drawText(str, ReCalcRect, Canvas2.ALIGN_LEFT | Canvas2.ALIGN_TOP, indicator.colors[i]);
							temporaryRight1 = (short) (w1 + 2 + temporaryLeft2);
							temporaryLeft2 = temporaryRight1;
						}
					}
				}

			}
		}
	}
}
