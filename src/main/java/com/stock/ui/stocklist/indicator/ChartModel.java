package com.stock.ui.stocklist.indicator;

/**
 * The K-line window shared by a chart and its indicators: which bars show (startIndex to endIndex,
 * offset bars hidden on the right), how wide each bar is, and the zoom step behind that width.
 */
public class ChartModel {

	public int startIndex;

	public int endIndex;

	// bars hidden to the right of the window
	public int offset;

	// above 10 a bar is zoomLevel - 10 pixels wide, at 10 or below 1 / (12 - zoomLevel)
	public int zoomLevel;

	public int visibleCount;

	// the largest startIndex, where the newest bar is at the right edge
	public int minStart;

	public float barWidth;

	/**
	 * Fits the window to a chart of width pixels over count bars, keeping the offset from the
	 * newest bar.
	 */
	public void setRange(int width, int count) {
		if (zoomLevel > 10)
			barWidth = zoomLevel - 10;
		else
			barWidth = 1.0f / (12 - zoomLevel);
		visibleCount = (int) (width / barWidth);
		minStart = Math.max(0, count - visibleCount);
		if (offset > minStart)
			offset = minStart;
		if (offset < 0)
			offset = 0;
		endIndex = count - 1 - offset;
		startIndex = Math.max(0, endIndex - visibleCount + 1);
	}
}
