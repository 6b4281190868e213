/*
 * Two-line VR indicator. The constructor builds the title from periods 25 and 5, labels only the
 * second line MA and sets lineCount to 2; the class adds no calculation of its own.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

/**
 * 成交量比率指标
 */
public class VrIndicator extends BaseIndicator {
	private final int[] periods = { 25, 5 };// 默认有两个参数

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            数据源
	 * @param context
	 *            调用上下文环境
	 */
	public VrIndicator(ChartModel data, Context context) {
		super(data, context);
		title = "VR";
		title += "(";
		for (int i = 0; i < periods.length; i++) {
			if (i > 0)
				title += ",";
			title += periods[i];
		}
		title += ")";// VR(25,5)

		labels = new String[] { "", "MA" };
		lineCount = 2;
	}
}
