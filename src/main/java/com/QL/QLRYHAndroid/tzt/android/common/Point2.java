/*
 * A mutable pair of integer x and y coordinates, zero by default.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

public class Point2 {
	public int x;
	public int y;
	public Point2()
	{
	}
	public Point2(int xValue, int yValue)
	{
		x = xValue;
		y = yValue;
	}
}
