/*
 * An axis-aligned rectangle kept both as four int edges and as a copy in an android.graphics.Rect,
 * with helpers for size, hit tests and resizing. Constructors, clear, inset and outset update rect
 * after they change the edges, while normalize changes only the edges.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import android.graphics.Rect;

public class Region {
	public int left = 0;
	public int right = 0;
	public int top = 0;
	public int bottom = 0;
	public Rect rect = new Rect(0,0,0,0);
	public Region()
	{		
	}
	public Region(int leftValue,int topValue,int rightValue,int bottomValue)
	{
		left = leftValue;
		right = rightValue;
		top = topValue;
		bottom = bottomValue;	
		rect.set(left, top, right, bottom);
	}
	/**
	 * A null source leaves every edge and rect at zero.
	 */
	public Region(final Rect rectValue)
	{
		if ( rectValue != null )
		{
			left = rectValue.left;
			right = rectValue.right;
			top = rectValue.top;
			bottom = rectValue.bottom;			
			rect.set(left, top, right, bottom);
		}
	}
	public Region(final Region regionValue)
	{
		if ( regionValue != null )
		{
			left = regionValue.left;
			right = regionValue.right;
			top = regionValue.top;
			bottom = regionValue.bottom;			
			rect.set(left, top, right, bottom);
		}
	}
	public int width() {
	    return this.right - this.left;
	}

	public int height() {
	    return this.bottom - this.top;
	}
	/**
	 * Both edges are inclusive, so a region from 0 to 10 contains x = 10.
	 */
	public boolean contains(int _x,int _y)
	{
		return ( left <= _x&&right >= _x&&top <= _y&&bottom >= _y ) ? true : false;
	}
	public void normalize()
	{
		if ( left > right )
		{
			int tmp = left;
			left = right;
			right = tmp;

		}
		if ( top > bottom )
		{
			int tmp = top;
			top = bottom;
			bottom = tmp;

		}
	}
	/**
	 * Width and height are right-left and bottom-top, so a region that is not normalized and has a
	 * negative size does not count as empty.
	 */
	public static boolean isEmpty( Region regionValue )
	{
		boolean bResult = regionValue == null || regionValue.height()==0||regionValue.width()==0;
		return bResult;
	}
	public void clear()
	{
		left = 0;
		right = 0;
		top = 0;
		bottom = 0;
		rect.set(left, top, right, bottom);
	}
	/**
	 * Each side moves inward by its own amount, and negative values grow the region.
	 */
	public void inset( int dx1, int dy1, int dx2, int dy2)
	{
		left += dx1;
		right -= dx2;
		top += dy1;
		bottom -= dy2;
		rect.set(left, top, right, bottom);
	}
	public void outset(int dx, int dy)
	{
		left -= dx;
		right += dx;
		top -= dy;
		bottom += dy;
		rect.set(left, top, right, bottom);
	}
}
