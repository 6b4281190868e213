/*
 * Lays out and draws one chart pane of a quote view. recalcLayout turns the pane bounds and
 * pointCount into a pixel x for every data point, page dividers every 30 points and a y for each
 * horizontal grid line. The draw methods then index those arrays and map each value to y by
 * scaling (value - offset) against (limit - offset) over the bounds height. Bounds changes go
 * through setBounds, and updatePointCount and drawTimeAxis resize the point grid from the current
 * stock's session. computeRange, maxDeviation, scaleValue and setRange supply the range and step
 * used for scaling and labels, and most methods swallow NullPointerException, so a missing layout
 * or stock ends the call quietly.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.common.KeyEvent2;
import com.QL.QLRYHAndroid.tzt.android.common.QuoteDispatcher;
import com.QL.QLRYHAndroid.tzt.android.common.Region;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;
import com.QL.QLRYHAndroid.tzt.android.protocol.TradingSession;

import java.util.Date;

public class ChartRenderer extends TreeNode {
	public int maxCount;
	/**
	 * Value spanned by one grid segment, range / segmentCount, written by scaleValue and setRange
	 * and left as is while segmentCount is 0.
	 */
	public float stepWidth;
	/**
	 * Highest and lowest non-missing values found by the last computeRange call.
	 */
	public int maxValue;
	public int minValue;
	public Region bounds;
	/**
	 * Data points across the width: 241 by default, otherwise the session's prevClose + 1 as set
	 * by updatePointCount or drawTimeAxis.
	 */
	public int pointCount;
	/**
	 * Whole 30-point pages, pointCount / 30, so 241 points give 8.
	 */
	public int pageCount;
	/**
	 * Pixel height of one grid segment; autoSegments decides whether it or segmentCount is derived
	 * from the height.
	 */
	public int segmentLength;
	public int segmentCount;
	/**
	 * True keeps segmentCount fixed and derives segmentLength; false keeps segmentLength fixed and
	 * derives segmentCount.
	 */
	public boolean autoSegments;
	/**
	 * Pixel x of each point, pointCount entries built by recalcLayout and read by the draw
	 * methods.
	 */
	public int[] pointPositions;
	/**
	 * Page divider x positions: bounds.left, every 30th point, then bounds.right, pageCount + 1
	 * entries.
	 */
	public int[] pagePositions;
	/**
	 * Grid line y positions from bounds.bottom at index 0 up to bounds.top at index segmentCount.
	 */
	public int[] segmentPositions;
	/**
	 * Pixel inset used when a scaled y is clamped at the top or bottom edge.
	 */
	public int padding;
	/**
	 * 2 makes recalcLayout drop one segment from an odd count, so a line sits at index
	 * segmentCount / 2.
	 */
	public int segmentMode;
	public int maxLimit;
	/** Decimal places, market code and price unit of the shown stock, and the divisor of its values. */
	public int decimals = 2;
	public int marketCode;
	public int priceValue;
	public int valueDivisor = 1000;
	/**
	 * Mirrors valueDivisor, as y mirrors decimals; setOffset writes all four together.
	 */
	public int x;
	public int y;

	/**
	 * Package-private and sets only layout defaults; load completes setup with init and
	 * resetState, which also sets segmentCount, maxLimit and maxCount.
	 */
	ChartRenderer() {
		this.segmentLength = 18;
		this.pointCount = 241;
		this.padding = 1;
		this.segmentMode = 1;
		this.x = 1000;
		this.y = 2;
	}

	public void load(ChartController holder) {
		init(null, holder, null);
		resetState();
	}

	/**
	 * Drops bounds and the position arrays along with restoring defaults, so points cannot be
	 * placed until the next setBounds call rebuilds them.
	 */
	public void resetState() {
		this.stepWidth = 0;
		this.maxValue = 0;
		this.minValue = 0;
		this.segmentLength = 18;
		this.segmentCount = 6;
		this.autoSegments = true;
		this.pointCount = 241;
		this.pageCount = 0;
		this.bounds = null;
		this.segmentPositions = null;
		this.pagePositions = null;
		this.pointPositions = null;
		this.padding = 1;
		this.segmentMode = 1;
		this.x = 1000;
		this.y = 2;
		this.maxLimit = 1000;
		this.maxCount = 100;
	}

	@Override
	public void onRelease() {
		if (this.segmentPositions != null) {
			this.segmentPositions = null;
		}
		if (this.pagePositions != null) {
			this.pagePositions = null;
		}
		if (this.pointPositions != null) {
			this.pointPositions = null;
		}
	}

	/**
	 * Hands out a new Region built from the stored bounds rather than the field itself.
	 */
	public Region getBounds() {
		return new Region(this.bounds);
	}

	/**
	 * A NullPointerException while building the Region is ignored and leaves the previous bounds
	 * and layout in place.
	 */
	public void setBounds(Region bounds) {
		try {
			this.bounds = new Region(bounds);
			recalcLayout();
		} catch (NullPointerException e) {

		}
	}

	/**
	 * With no stock the code 4096 is looked up; code 0 means 241 points and any other code uses
	 * the session's prevClose + 1, while an unknown code leaves the count alone. The layout is
	 * rebuilt only when the count actually changes.
	 */
	protected void updatePointCount() {
		short specialCode;
		TradingSession info;
		QueryResponse req = this.handler.getCurrentStock();
		if (req != null) {
			specialCode = req.header.code;
		} else {
			specialCode = 4096;
		}
		if (specialCode == 0) {
			if (this.pointCount != 241) {
				this.pointCount = 241;
				recalcLayout();
				return;
			}
			return;
		}
		info = AppConfig.getSecurityInfo(specialCode);
		if (info != null) {
			int pc = info.prevClose + 1;
			if (this.pointCount != pc) {
				this.pointCount = pc;
				recalcLayout();
			}
		}
	}

	/**
	 * Positions are accumulated in hundredths of a pixel, so truncating the step loses at most a
	 * hundredth of a pixel per point. Example: left 0, width 482 and 241 points give step (480 *
	 * 100) / 240 = 200 and start 100, so points fall at 1, 3, 5, ... 481.
	 */
	protected void recalcLayout() {
		int i;
		try {
			int i2;
			if (!Region.isEmpty(this.bounds)) {
				if (this.pointCount > 0) {
					if (this.pagePositions != null) {
						this.pagePositions = null;
					}
					if (this.pointPositions != null) {
						this.pointPositions = null;
					}
					this.pointPositions = new int[this.pointCount];
					int step = ((this.bounds.width() - 2) * 100) / (this.pointCount - 1);
					int sx = (this.bounds.left + 1) * 100;
					for (i2 = 0; i2 < this.pointCount; i2++) {
						this.pointPositions[i2] = (sx + 50) / 100;
						// Rounding can land a point on or past bounds.right, so it is pulled back
						// to the last pixel inside.
						if (this.pointPositions[i2] >= this.bounds.right) {
							this.pointPositions[i2] = this.bounds.right - 1;
						}
						sx += step;
					}
					// Example: 241 points give 8 pages, with dividers at bounds.left, points 30,
					// 60, ... 210 and bounds.right.
					this.pageCount = this.pointCount / 30;
					this.pagePositions = new int[this.pageCount + 1];
					this.pagePositions[0] = this.bounds.left;
					i2 = 1;
					while (i2 < this.pageCount) {
						this.pagePositions[i2] = this.pointPositions[i2 * 30];
						i2++;
					}
					this.pagePositions[this.pageCount] = this.bounds.right;
					// Example: height 300 with 6 segments gives segmentLength 50; with
					// autoSegments off and length 18 it gives 16 segments.
					if (this.autoSegments) {
						this.segmentLength = this.bounds.height() / this.segmentCount;
					} else {
						this.segmentCount = this.bounds.height() / this.segmentLength;
					}
					// Example: height 90 and length 18 give 5 segments, which mode 2 cuts to 4;
					// segmentLength is recomputed only when autoSegments is set.
					if (this.segmentMode == 2 && this.segmentCount % 2 != 0) {
						this.segmentCount--;
						if (this.segmentCount > 0 && this.autoSegments) {
							this.segmentLength = this.bounds.height() / this.segmentCount;
						}
					}
					if (this.segmentCount > 0) {
						if (this.segmentPositions != null) {
							this.segmentPositions = null;
						}
						this.segmentPositions = new int[this.segmentCount + 1];
						// Lines run upward from bottom in hundredths of a pixel and the last is
						// pinned to bounds.top, so truncation leaves no gap there. Example: bottom
						// 310, height 300 and 6 segments give 310, 260, 210, 160, 110, 60, 10.
						step = (this.bounds.height() * 100) / this.segmentCount;
						sx = this.bounds.bottom * 100;
						this.segmentPositions[0] = this.bounds.bottom;
						for (i = 1; i < this.segmentCount; i++) {
							sx -= step;
							this.segmentPositions[i] = (sx + 50) / 100;
						}
						this.segmentPositions[this.segmentCount] = this.bounds.top;
					}
				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Each line runs from the previous point's x to this point's x. Scaling keeps four extra
	 * digits and adds 5000 to round: height 200, limit 1100 and offset 1000 give scaleV 20000, and
	 * value 1050 lands (50 * 20000 + 5000) / 10000 = 100 pixels above bottom.
	 */
	public void drawPolyline(Canvas2 canvas, int width, int color, int[] points, int limit, int offset, int count) {
		try {
			if (limit - offset != 0 && points != null && !Region.isEmpty(this.bounds)) {
				int topPosition = -1;
				boolean drawingBreak = true;
				double scaleV = this.bounds.height() * 10000.0 / (limit - offset);
				// The loop also stops at the end of pointPositions, so count may exceed the
				// layout's point count.
				for (int i = 0; i < count; i++) {
					if (i >= this.pointPositions.length) {
						break;
					}
					int startXpos;
					int position;
					if (i == 0) {
						startXpos = this.pointPositions[i];
					} else {
						startXpos = this.pointPositions[i - 1];
					}
					if (points[i] == Integer.MAX_VALUE || points[i] == 0) {
						// no value here: continue flat at the previous height
						canvas.setColor(color);
						canvas.drawLine(startXpos, topPosition, this.pointPositions[i], topPosition);
					} else {
						position = this.bounds.bottom - ((int) (((((double) (points[i] - offset)) * scaleV) + 5000.0d) / 10000.0d));
						if (position <= this.bounds.top) {
							position = this.bounds.top + this.padding;
						} else if (position >= this.bounds.bottom) {
							position = this.bounds.bottom - this.padding;
						}
						// The first value only sets the starting height; drawing begins at the
						// second point.
						if (i > 0) {
							if (startXpos == Integer.MAX_VALUE) {
								startXpos = points[i];
							}
							if (topPosition < 0) {
								// After a leading run of missing values, the first real value
								// starts at its own height, so its first segment is flat.
								if (drawingBreak) {
									drawingBreak = false;
									topPosition = position;
								} else {
									topPosition = this.bounds.bottom - ((int) (((((double) (startXpos - offset)) * scaleV) + 5000.0d) / 10000.0d));
									if (topPosition <= this.bounds.top) {
										topPosition = this.bounds.top + this.padding;
									} else if (topPosition >= this.bounds.bottom) {
										topPosition = this.bounds.bottom - this.padding;
									}
								}
							}
							canvas.setColor(color);
							canvas.drawLine(startXpos, topPosition, this.pointPositions[i], position);
						}
						topPosition = position;
					}
				}
			}
		} catch (NullPointerException e) {

		} catch (ArrayIndexOutOfBoundsException e2) {

		}
	}

	/**
	 * Draws a square of side 2 * (width / 2) centred on each point, skipping only MAX_VALUE, so 0
	 * values are drawn; y uses drawPolyline's rounded scaling but is not clamped to the bounds.
	 */
	public void drawPoints(Canvas2 canvas, int width, int color, int[] points, int limit, int offset, int count) {
		try {
			if (limit - offset != 0 && points != null && !Region.isEmpty(this.bounds)) {
				canvas.setColor(color);
				int halfWidth = width / 2;
				KeyEvent2 point = new KeyEvent2();
				Region rect = new Region();
				double scaleV = this.bounds.height() * 10000.0 / (limit - offset);
				for (int i = 0; i < count; i++) {
					point.x = this.pointPositions[i];
					if (points[i] != Integer.MAX_VALUE) {
						point.y = this.bounds.bottom - (int) (((points[i] - offset) * scaleV + 5000L) / 10000L);
						rect.left = point.x - halfWidth;
						rect.right = point.x + halfWidth;
						rect.top = point.y - halfWidth;
						rect.bottom = point.y + halfWidth;
						canvas.drawRect(rect);
					}
				}
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Draws one vertical bar per point from baseY up to the scaled barwidth value; points only
	 * picks the colour, upColor while each value is at least the previous one and downColor while
	 * it falls, starting with upColor. Scaling truncates: height 100, limit 600 and offset 100
	 * give 0.2 pixels per unit, so 350 reaches 50 pixels above bottom.
	 */
	public void drawBars(Canvas2 canvas, int width, int[] barwidth, int[] points, int limit, int offset, int count) {
		try {
			if (limit > offset && points != null && barwidth != null && this.bounds != null) {
				boolean increased = true;
				int color = this.style.upColor;
				double scaleV = (((double) this.bounds.height()) * 1.0d) / ((double) (limit - offset));
				int i = 0;
				int baseY = this.bounds.bottom - this.padding;
				while (i < count) {
					if (i >= 1) {
						if (points[i] >= points[i - 1]) {
							if (!increased) {
								increased = true;
								color = this.style.upColor;
							}
						} else if (increased) {
							increased = false;
							color = this.style.downColor;
						}
					}
					// A value equal to offset has no height and its bar is skipped.
					if (barwidth[i] - offset != 0) {
						int startPos = this.bounds.bottom - ((int) ((barwidth[i] - offset) * scaleV));
						if (startPos <= this.bounds.top) {
							startPos = this.bounds.top + this.padding;
						} else if (startPos > baseY) {
							startPos = baseY;
						}
						canvas.setColor(color);
						// startPos - 1 makes each bar end one pixel above its scaled top.
						canvas.drawLine(this.pointPositions[i], baseY, this.pointPositions[i], startPos - 1);
					}
					i++;
				}
			}
		} catch (NullPointerException e) {

		}
	}

	/**
	 * Scans indexes offset up to limit - 1, skips zeros, and returns the largest distance from
	 * average, never less than the maxDeviation passed in. Example: {0, 98, 105} over 0..3 with
	 * average 100 and seed 0 gives 5; a null array gives 0.
	 */
	public int maxDeviation(int[] values, int offset, int limit, int average, int maxDeviation) {
		try {
			int temp;
			int i = offset;
			while (i < limit) {
				if (values[i] != 0) {
					temp = Math.abs(values[i] - average);
					if (temp > maxDeviation) {
						maxDeviation = temp;
					}
				}
				i++;
			}
			return maxDeviation;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * Sets the same step as setRange but returns its argument unchanged; 600 over 6 segments gives
	 * stepWidth 100.
	 */
	public int scaleValue(int positiveStep) {
		if (this.segmentCount > 0) {
			this.stepWidth = ((float) positiveStep) / ((float) this.segmentCount);
		}
		return positiveStep;
	}

	/**
	 * Finds the maximum and minimum over indexes startIndex to count - 1, skipping MAX_VALUE and
	 * seeded with limit and defaultMinY, stores them in maxValue and minValue, and returns the
	 * maximum when resample is true, else the minimum. Example: {5, MAX_VALUE, 9} with seeds 0 and
	 * MAX_VALUE stores 9 and 5; a null array returns 0 and leaves both fields alone.
	 */
	public int computeRange(int[] values, int startIndex, int count, int limit, int defaultMinY, boolean resample) {
		try {
			if (values == null) {
				limit = 0;
				return limit;
			}
			while (startIndex < count) {
				if (values[startIndex] != Integer.MAX_VALUE) {
					if (values[startIndex] > limit) {
						limit = values[startIndex];
					}
					if (values[startIndex] < defaultMinY) {
						defaultMinY = values[startIndex];
					}
				}
				startIndex++;
			}
			this.maxValue = limit;
			this.minValue = defaultMinY;
			if (!resample) {
				return defaultMinY;
			}
			return limit;
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * Returns -1 for an index outside pointCount or before any layout exists.
	 */
	public int getPointPosition(int index) {
		if (index < 0 || index >= this.pointCount) {
			return -1;
		}
		try {
			if (this.pointPositions != null) {
				return this.pointPositions[index];
			}
			return -1;
		} catch (NullPointerException e) {
			return -1;
		}
	}

	/**
	 * Returns the first point whose x lies at or one pixel right of the touch x, else -1. With
	 * points at 1, 4, 7 a touch at 3 matches nothing; with spacing 2 every x in range matches.
	 */
	public int indexOfPosition(KeyEvent2 point) {
		try {
			if (this.pointPositions != null) {
				int i = 0;
				while (i < this.pointCount) {
					if (point.x >= this.pointPositions[i] && point.x <= this.pointPositions[i] + 1) {
						return i;
					}
					i++;
				}
			}
		} catch (NullPointerException e) {

		}
		return -1;
	}

	/**
	 * Converts a point index to "HH:mm" through ChartController.indexToTime with the current
	 * stock's code; an index outside the layout, no layout, no stock or no time gives "".
	 */
	public String formatTime(int type) {
		try {
			if (type < 0 || type >= this.pointCount || this.pointPositions == null) {
				return "";
			}
			short specialCode;
			QueryResponse request = this.handler.getCurrentStock();
			if (request != null) {
				specialCode = request.header.code;
			} else {
				return "";
			}
			Date date = ChartController.indexToTime(specialCode, type, false);
			if (date == null) {
				return "";
			}
			return String.format("%02d:%02d", new Object[]{Integer.valueOf(date.getHours()), Integer.valueOf(date.getMinutes())});
		} catch (NullPointerException e2) {
			return "";
		}
	}

	/**
	 * indexOfX 2 skips the dashed lines and 1 skips the labels; any other value draws both. A
	 * labelSize other than -1 leaves out the top line at bounds.top.
	 */
	public void drawGridLabels(Canvas2 canvas, int minY, float stepWidth, int magnitude, int precision, int lineColor, int labelColor, byte indexOfX, int labelSize) {
		try {
			if (this.segmentCount > 0 && this.pointCount > 0 && !Region.isEmpty(this.bounds)) {
				if (this.segmentPositions != null) {
					int segmentCount;
					int i;
					if (indexOfX != (byte) 2) {
						if (labelSize != -1) {
							segmentCount = this.segmentCount - 1;
						} else {
							segmentCount = this.segmentCount;
						}
						i = 0;
						while (i <= segmentCount) {
							int y = this.segmentPositions[i];
							canvas.setColor(lineColor);
							canvas.drawDashedLine(this.bounds.left, y, this.bounds.right, y);
							i++;
						}
					}
					// Labels count up from minY by stepWidth per line, divided by magnitude when
					// nonzero and printed with precision decimals: minY 1000, step 50, magnitude
					// 100 and precision 2 give "10.00", "10.50", "11.00" and so on.
					if (stepWidth != 0.0f && indexOfX != (byte) 1) {
						float value = (float) minY;
						int padding = 0;
						int width = (int) canvas.getSize();
						String pattern = String.format("%%.%df", Integer.valueOf(precision));
						i = 0;
						while (i <= this.segmentCount) {
							String text;
							if (i > 0) {
								value += stepWidth;
							}
							if (magnitude != 0) {
								text = String.format(pattern, new Object[]{Float.valueOf(value / ((float) magnitude))});
							} else {
								text = String.format(pattern, new Object[]{Float.valueOf(value)});
							}
							// A label after the first is drawn only at least ((size * 2) / 5) * 3
							// pixels above the last drawn one, 24 for text size 20; padding holds
							// that last y.
							if (i <= 0 || padding == 0 || padding - this.segmentPositions[i] >= ((width * 2) / 5) * 3) {
								int start;
								// The bottom label starts a full text size above its line, the top
								// one at its line and middle ones half a size above theirs.
								if (i == 0) {
									start = this.segmentPositions[i] - width;
								} else if (i == this.segmentCount) {
									start = this.segmentPositions[i];
								} else {
									start = this.segmentPositions[i] - (width / 2);
								}
								// Line type 0 or a nonzero depth prints every spaced label at
								// bounds.left; otherwise only the bottom, the top and, for an even
								// count, the lines one above and one below the middle are
								// labelled, right-aligned against bounds.left.
								if (this.style.styleParams.getLineType() == 0 || this.depth != 0) {
									canvas.drawText(this.bounds.left, start, text, labelColor, 0);
								} else if (i == 0 || i == this.segmentCount || ((this.segmentCount % 2 != 0 && i == (this.segmentCount + 0)) || ((this.segmentCount % 2 == 0 && i == (this.segmentCount / 2) + 1) || (this.segmentCount % 2 == 0 && i == (this.segmentCount / 2) - 1)))) {
									canvas.drawText(this.bounds.left - canvas.measureText(text).x, start, text, labelColor, 0);
								}
								padding = this.segmentPositions[i];
							}
							i++;
						}
						return;
					}
					return;
				}
				return;
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * offset is the baseline y. Positive values go up in greenColor and negative ones down in
	 * redColor; valueCount is the number of values. Scaling uses a factor of 100000 with rounding.
	 */
	public void drawMarkers(Canvas2 canvas, int width, int greenColor, int redColor, int[] points, int max, int offset, int valueCount) {
		try {
			if (!Region.isEmpty(this.bounds) && points != null) {
				// Example: height 100, max 500 and value 250 give scaleV 20000 and a bar 50 pixels
				// above offset; -250 gives only 49 below, since the +50000 added to a negative
				// product rounds toward zero.
				double scaleV = this.bounds.height() * 100000.0 / max;
				for (int i = 0; i < valueCount; i++) {
					// Zero and MAX_VALUE draw nothing at their point.
					if (points[i] != Integer.MAX_VALUE && points[i] != 0) {
						int y = offset - (int) ((points[i] * scaleV + 50000) / 100000);
						if (y <= this.bounds.top) {
							y = this.bounds.top + this.padding;
						} else if (y >= this.bounds.bottom) {
							y = this.bounds.bottom - this.padding;
						}
						if (points[i] > 0) {
							canvas.setColor(greenColor);
							canvas.drawLine(this.pointPositions[i], offset, this.pointPositions[i], y - 1);
						} else if (points[i] < 0) {
							canvas.setColor(redColor);
							canvas.drawLine(this.pointPositions[i], offset, this.pointPositions[i], y + 1);
						}
					}
				}
			}
		} catch (NullPointerException e) {

		}
	}

	public void drawTimeAxis(Canvas2 canvas, int xPosition, int topY, int xEndPosition, int bottomY, int pointNum, int y2, int dimmerLinecolor) {
		try {
			if (this.style != null && this.style.styleParams.isClockShown() && pointNum != 0) {
				short specialCode;
				QueryResponse request = this.handler.getCurrentStock();
				if (request != null) {
					specialCode = request.header.code;
				} else {
					specialCode = 4096;
				}
				TradingSession priceInfo = QuoteDispatcher.findPriceInfo(specialCode);
				if (priceInfo != null) {
					int i;
					int nextX;
					int pc = priceInfo.prevClose + 1;
					int step = (pc - 1) / pointNum;
					if (this.pointCount != pc) {
						this.pointCount = pc;
						recalcLayout();
					}
					String text = "0";
					float segment = ((float) (xEndPosition - xPosition)) / ((float) pointNum);
					// extent, five widths of "0", is the room reserved per label, and labels after
					// the first are shifted left by half of it.
					int extent = canvas.measureText(text).x * 5;
					if (extent < 0) {
						extent = 20;
					}
					int xpos = extent / 2;
					// right edge of the last label drawn
					int lastX = 0;
					for (i = 0; i < pointNum; i++) {
						nextX = (int) (((float) xPosition) + (((float) i) * segment));
						if (i % 2 == 0) {
							canvas.setColor(dimmerLinecolor);
							canvas.drawLine(nextX, topY, nextX, bottomY);
						} else {
							canvas.setColor(dimmerLinecolor);
							canvas.drawDashedLine(nextX, topY, nextX, bottomY);
						}
						if (this.style.styleParams.isClockShown()) {
							if (i == 0) {
								canvas.drawText(nextX, bottomY, priceInfo.formatTime(step * i), this.style.whiteColor, 0);
								lastX = nextX + extent;
							}
							if (i == 2) {
								if (lastX <= nextX - xpos) {
									canvas.drawText(nextX - xpos, bottomY, priceInfo.formatTime(step * i), this.style.whiteColor, 0);
									lastX = (nextX - xpos) + extent;
								}
							} else if (i == 4) {
								if (lastX <= nextX - xpos) {
									canvas.drawText(nextX - xpos, bottomY, priceInfo.formatTime(step * i), this.style.whiteColor, 0);
									lastX = (nextX - xpos) + extent;
								}
							} else if (i == 6) {
								if (lastX <= nextX - extent) {
									canvas.drawText(nextX - xpos, bottomY, priceInfo.formatTime(step * i), this.style.whiteColor, 0);
									lastX = (nextX - xpos) + extent;
									// The last point's time is pinned at xEndPosition - extent and
									// drawn only if it clears the label before it.
									if (lastX < xEndPosition - extent) {
										canvas.drawText(xEndPosition - extent, bottomY, priceInfo.formatTime(pc - 1), this.style.whiteColor, 0);
									}
								} else if (lastX < xEndPosition - extent) {
									canvas.drawText(xEndPosition - extent, bottomY, priceInfo.formatTime(pc - 1), this.style.whiteColor, 0);
								}
							}
						}
					}
				}
			}
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Defaults are x = 1000 and y = 2.
	 * x is the price unit that the pane's values are divided by and y their decimal places, as the
	 * labels show them.
	 */
	public void setOffset(int x, int y) {
		this.x = x;
		this.y = y;
		this.valueDivisor = x;
		this.decimals = y;
	}

	@Override
	public void setParams(Region bounds) {
		super.setParams(bounds);
		setBounds(null);
	}

	/** Spreads a value range over the segments: each segment then spans range / segmentCount. */
	public void setRange(int range) {
		if (this.segmentCount > 0)
			this.stepWidth = (float) range / this.segmentCount;
	}
}
