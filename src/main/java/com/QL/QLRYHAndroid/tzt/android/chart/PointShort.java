/*
 * Plain pair of short x and y coordinates, both starting at 0.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

public class PointShort {
	public short xPos = 0;
	public short yPos = 0;
}
