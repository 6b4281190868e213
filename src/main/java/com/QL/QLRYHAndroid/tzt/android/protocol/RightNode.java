package com.QL.QLRYHAndroid.tzt.android.protocol;

/** The quote summary of an index, copied from its snapshot for the trend page. */
public class RightNode {
	public int open;
	public int high;
	public int low;
	public int newPrice;
	public int totalVolume;
	public int amount;
	public int outerVolume;
	public int innerVolume;
	public int avgChange;
	public int upCount;
	public int downCount;
	public int trendValue;
}
