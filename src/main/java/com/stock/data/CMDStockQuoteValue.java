/*
 * Quote request parameters on CMDValue, defaulting to page 1, sort field zf descending; both code
 * arrays start empty, not null.
 */
package com.stock.data;

/**
 * 得到行情信息
 */
public class CMDStockQuoteValue extends CMDValue {
	public int[][] codeList;
	public String[][] strcodeList;
	public int MarketType = 1;// 市场类型
	public String Orderby = "zf";// 排序类型
	public String Asc = "desc";// 排序方式
	public int CurrentPage = 1;// 当前页数
	public int TypeId = 1;// 操作类型(如点击行情提示或则品牌，介绍)
	public CMDStockQuoteValue() {
		codeList = new int[0][0];
		strcodeList = new String[0][0];
	}
}
