package com.QL.QLRYHAndroid.tzt.android.protocol;

/** The quote summary of a stock, copied from its quote body for the trend page. */
public class LeftNode {
	public int open;
	public int high;
	public int low;
	public int newPrice;
	public int totalVolume;
	public int amount;
	public int tickVolume;
	public int holding;
	public int buyVolume;
	public int sellVolume;
	public int tradeCount;
}
