/*
 * Holds one stock's code, name, ids, line series, current quote and index data in public fields;
 * only dayKLine is created up front, and the other references start null.
 */
package com.stock.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class StockData {

	public String sCode;

	public String Name;

	public int MarketType;

	public int Typeid;

	// 分钟分时线
	public Vector vMinLine;

	/********************************************************************
	 * 日分时线，当前实时行情 ********/
	// 日分时线
	public HisStatusValue[] min5KLine;

	// 日K线
	public List<HisStatusValue> dayKLine = new ArrayList<HisStatusValue>();
	
	// 当前实时行情
	public CurStatusValue realData;

	public int intinnercode; // 新的内码
	
	// 大单
	public Vector vBill;

	// 指数
	public Zhishu zhishu;
}
