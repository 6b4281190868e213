/*
 * Pairs int date and time values with a stock list that is empty by default.
 */
package com.stock.data;

public class StockInfoListValue {
	
	public int date;
	
	public int time;
	
	public StockInfoValue[] stockInfoList =new StockInfoValue[0];
}
