package com.stock.data;

/**
 * One K-line bar (day, week or month): prices in yuan, totalAmount the volume, totalMoney the
 * turnover. showDate 0 marks a bar under which the chart draws a date line.
 */
public class HisStatusValue {

	// yyyyMMdd
	public long date;

	public float openPrice;

	public float highPrice;

	public float lowPrice;

	public float closePrice;

	public float preclose;

	public float totalAmount;

	public float totalMoney;

	public int showDate = 1;
}
