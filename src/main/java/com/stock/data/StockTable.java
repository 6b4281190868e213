/*
 * Links an int internal code to a stock's name, code and sPinyin strings, with status set to "N"
 * by default.
 */
package com.stock.data;

public class StockTable {

	public int intInnercode; // 内码

	public String sName; // 股票名称

	public String sStockcode;// 股票代码

	public String[] sPinyin; // 首字母拼音

	/******************** 判断是否停牌 ****************************/
	public String status = "N";

}
