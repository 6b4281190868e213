/*
 * Two-line TRIX indicator on BaseIndicator. The constructor builds the title from the period list,
 * gives both lines empty labels and sets lineCount to 2; the class adds no calculation of its own.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

/**
 * 三重指数平滑移动平均指标
 */
public class TrixIndicator extends BaseIndicator {
	private final int[] periods = { 12, 9 };// 默认有两个参数

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            数据源
	 * @param context
	 *            调用上下文环境
	 */
	public TrixIndicator(ChartModel data, Context context) {
		super(data, context);
		title = "TRIX";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0)
				title += ",";
			title += periods[i];
		}
		title += ")";// TRIX(12,9)

		labels = new String[] { "", "" };
		lineCount = 2;
	}
}
