package com.stock.data;

/**
 * 得到汇率等信息
 */
public class CMDForeignExchangeValue extends CMDValue {
	public int time; // 时间
	public boolean isAll = false; // 是否全部 true为全部false或 codes 列表
	public int[] codes = new int[0]; // 指数代码

	/**
	 * Fixes the command byte to 0x09. codes starts as an empty array, not null.
	 */
	public CMDForeignExchangeValue() {
		cmd = (byte) 0x09;
	}
}
