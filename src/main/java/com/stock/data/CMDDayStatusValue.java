package com.stock.data;

/**
 * cmd stays 0 unless the caller sets it; type is 1 for an index and 0 for a stock.
 */
public class CMDDayStatusValue extends CMDValue {
	public int code; // 股票代码
	public byte type; // 指数(1)，个股(0)
	public int time; // 开始时间
}
