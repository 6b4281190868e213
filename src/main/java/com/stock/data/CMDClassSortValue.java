package com.stock.data;

/**
 * No constructor sets cmd, so it stays 0 unless the caller sets it.
 */
public class CMDClassSortValue extends CMDValue {
	public byte classType; // 交易类型

	public byte sortBy; // 排序字段
	public byte isDescend; // 是否降序
	public int start; // 起始点
	public int end; // 终止点
}
