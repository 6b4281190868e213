package com.stock.data;

/**
 * 完成CMD内容描述
 */
public class CMDValue {
	/**
	 * Command byte carried by every request value; it defaults to 0 unless a subclass or caller
	 * sets it.
	 */
	public byte cmd; // 命令
}
