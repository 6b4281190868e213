/*
 * Parabolic SAR indicator over the chart data with one period of 5. prepare fills series[0] with
 * the stop value for each bar and series[1] with a trend code: 0 up, 1 down, 16 or 17 on a flip.
 * It seeds both at index pers-1 from the first window, then steps forward one bar at a time.
 * calcPriceRange then hands series[0] and the period to clearBefore and widens the price range.
 */
package com.stock.ui.stocklist.indicator;

import android.content.Context;

/**
 * 抛物线指标(停损点转向)
 */
public class ParabolicSarIndicator extends KLineIndicator {
	private final int stateUp = 0;// 处于上升
	private final int stateDown = 1;// 处于下降
	private final int stateUpFlip = stateUp + 16;// 上升转下跌
	private final int stateDownFlip = stateDown + 16;// 下跌转上升
	private final int[] periods = { 5 };// 默认只有一个参数

	/**
	 * 构造函数
	 * 
	 * @param data
	 *            数据源
	 * @param context
	 *            调用上下文环境
	 */
	public ParabolicSarIndicator(ChartModel data, Context context) {
		super(data, context, 0);
		title = "SAR(" + periods[0] + ")";// SAR(5)
		labels = new String[] { "" };// 这个没有标签
	}

	/**
	 * 计算: 初始化PSAR值，EP值、AF值和多空方向（指标值），即PSAR、EP、AF、Trend
	 */
	@Override
	public void prepare() {
		int pers = periods[0];
		// series is replaced before the checks, so when they fail it holds two null rows and no
		// stale values.
		series = new float[2][];
		if (data == null || data.size() <= 0)
			return;// 异常判断
		// The seed reads the close at pers-3, so the period must be at least 3, and the data must
		// hold at least pers bars.
		if (pers > data.size() || pers < 3)
			return;// 异常判断: pers需要大于2
		for (int i = 0; i < 2; i++)
			series[i] = new float[data.size()];
		float[] psar = series[0], trend = series[1];

		// 计算psar[DATE][2]的初值：EP、Trend
		if (data.get(pers - 1).closePrice < data.get(pers - 2).closePrice) {
			if (data.get(pers - 2).closePrice <= data.get(pers - 3).closePrice)
				trend[pers - 1] = stateDown;// Trend=1（空方）
			else
				trend[pers - 1] = stateDownFlip;// Trend=17（空转多）
		} else if (data.get(pers - 1).closePrice > data.get(pers - 2).closePrice) {
			if (data.get(pers - 2).closePrice >= data.get(pers - 3).closePrice)
				trend[pers - 1] = stateUp;// Trend=0（多方）
			else
				trend[pers - 1] = stateUpFlip;// Trend=16（多转空）
		} else {
			if (data.get(pers - 2).closePrice < data.get(pers - 3).closePrice)
				trend[pers - 1] = stateDown;// Trend=1（空方）
			else if (data.get(pers - 2).closePrice > data.get(pers - 3).closePrice)
				trend[pers - 1] = stateUp;// Trend=0（多方）
			else
				// 同价
				trend[pers - 1] = stateUpFlip;// Trend=16（多转空）
		}
		// A down seed starts the stop at the highest high of bars 0..pers-1 and an up seed at the
		// lowest low. The ±1e36f start lets any real price replace it.
		if (trend[pers - 1] == stateDown || trend[pers - 1] == stateDownFlip) {
			psar[pers - 1] = -1e36f;
			for (int j = pers - 1; j >= 0; j--)
				psar[pers - 1] = Math.max(psar[pers - 1], data.get(j).highPrice);// EP=区间最高价HH
		} else {
			psar[pers - 1] = 1e36f;
			for (int j = pers - 1; j >= 0; j--)
				psar[pers - 1] = Math.min(psar[pers - 1], data.get(j).lowPrice);// EP=区间最低价LL
		}

		// af lives across the whole loop. It is reset to 0.02 on every flip and grows by 0.02 per
		// bar that keeps its trend, only while it is still below 0.2.
		float af = 0.02f;// 初始af设为0.02
		for (int i = pers; i < data.size(); i++) {
			// Codes 0 and 16 continue in this up branch; codes 1 and 17 go to the down branch.
			if (trend[i - 1] != stateDown && trend[i - 1] != stateDownFlip) {// 多方
				// A close under the previous stop flips the trend. The new stop is the highest
				// high of the last pers bars, counting bar i.
				if (data.get(i).closePrice < psar[i - 1]) {// 空转多
					psar[i] = -1e36f;
					for (int j = i; j > i - pers; j--)
						// EP=区间最高价HH
						psar[i] = Math.max(psar[i], data.get(j).highPrice);
					trend[i] = stateDownFlip;// Trend=17（空转多）
					af = 0.02f;
				} else {// 维持多方
					// The stop moves by af times the gap to the previous bar's high. For example,
					// a stop of 9.8, a high of 10.5 and af 0.04 give 9.8 + 0.04 × 0.7 = 9.828.
					float Z = data.get(i - 1).highPrice - psar[i - 1];
					psar[i] = psar[i - 1] + af * Z;
					af = (af >= 0.2f) ? af : 0.02f + af;// 增加af
					trend[i] = stateUp;// Trend=0（多方）
				}
			} else {// 空方
				if (data.get(i).closePrice > psar[i - 1]) {// 多转空
					psar[i] = 1e36f;
					for (int j = i; j > i - pers; j--)
						// EP=区间最低价
						psar[i] = Math.min(psar[i], data.get(j).lowPrice);
					trend[i] = stateUpFlip;// Trend=16（多转空）
					af = 0.02f;
				} else {// 维持空方
					// Here the previous low usually lies under the stop, so Z is negative and the
					// stop moves down toward prices.
					float Z = data.get(i - 1).lowPrice - psar[i - 1];
					psar[i] = psar[i - 1] + af * Z;
					af = (af >= 0.2f) ? af : 0.02f + af;// 增加相应的AF
					trend[i] = stateDown;// Trend=1（空方）
				}
			}
		}
	}

	@Override
	protected void calcPriceRange() {
		super.calcPriceRange();
		clearBefore(series[0], periods[0]);
		// Skips when there is no drawable height, to avoid dividing by zero or a negative value.
		// Otherwise it adds half a bar width's worth of price at each end: range 10, barWidth 8
		// and 200 pixels give 10 × 4 / 200 = 0.2.
		if (bounds.height() > paddingTop) {
			float range = maxPrice - minPrice;
			maxPrice += range * (chartModel.barWidth / 2) / (bounds.height() - paddingTop);
			minPrice -= range * (chartModel.barWidth / 2) / (bounds.height() - paddingTop);
		}
	}
}
