package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.Canvas2;
import com.QL.QLRYHAndroid.tzt.android.protocol.PriceInfo;

/**
 * An indicator pane of the K-line page, computed from the bars. The bar fields hold, in order:
 * date (open), open price (high), high price (low), low price (close), closing price (prevClose),
 * volume (amount), as the K-line drawing reads them.
 */
public class SimpleIndicator extends ChartSeries {
	short id;

	public void init(ChartController owner, short id) {
		super.init(owner);
		this.id = id;
		String name = owner != null ? owner.getIndicatorName(id) : "";
		// 21 is the price pane: candles with their moving averages
		if (id == 21)
			name = "KLINE";
		if (name.equals("MACD") || name.equals("KLINE"))
			allocate(name, 0, 3, 0);
		else if (name.equals("KDJ"))
			allocate(name, 0, 3, 0);
		else if (name.equals("RSI"))
			allocate(name, 0, 2, 0);
		else
			allocate(name.length() > 0 ? name : "VOLUME", 0, 1, 0);
		String[][] labels = { { "DIF:", "DEA:", "MACD:" }, { "K:", "D:", "J:" }, { "RSI6:", "RSI12:" }, { "MA5:", "MA10:", "MA20:" } };
		int k = name.equals("MACD") ? 0 : name.equals("KDJ") ? 1 : name.equals("RSI") ? 2 : name.equals("KLINE") ? 3 : -1;
		for (int i = 0; i < this.seriesCount; i++)
			this.labels[i] = k >= 0 ? labels[k][i] : this.name + ":";
	}

	/** Computes the series for bars[0..count). Values are kept ×1000 where they are ratios. */
	@Override
	public void setPrices(PriceInfo[] bars, int start, int count) {
		if (bars == null)
			return;
		count = Math.min(count, bars.length);
		setLength(count);
		if (count <= 0)
			return;
		if (name.equals("KLINE")) {
			int[] periods = { 5, 10, 20 };
			for (int s = 0; s < 3; s++) {
				double sum = 0;
				for (int i = 0; i < count; i++) {
					sum += close(bars[i]);
					if (i >= periods[s])
						sum -= close(bars[i - periods[s]]);
					series[s][i] = truncate(sum / Math.min(i + 1, periods[s]));
				}
			}
		} else if (name.equals("MACD")) {
			double ema12 = close(bars[0]), ema26 = ema12, dea = 0;
			for (int i = 0; i < count; i++) {
				double c = close(bars[i]);
				ema12 = ema12 + (c - ema12) * 2 / 13;
				ema26 = ema26 + (c - ema26) * 2 / 27;
				double dif = ema12 - ema26;
				dea = dea + (dif - dea) * 2 / 10;
				series[0][i] = truncate(dif);
				series[1][i] = truncate(dea);
				series[2][i] = truncate((dif - dea) * 2);
			}
		} else if (name.equals("KDJ")) {
			double k = 50, d = 50;
			for (int i = 0; i < count; i++) {
				int from = Math.max(0, i - 8);
				double hi = Integer.MIN_VALUE, lo = Integer.MAX_VALUE;
				for (int j = from; j <= i; j++) {
					hi = Math.max(hi, bars[j].low);
					lo = Math.min(lo, bars[j].close);
				}
				double rsv = hi > lo ? (close(bars[i]) - lo) * 100 / (hi - lo) : 50;
				k = (2 * k + rsv) / 3;
				d = (2 * d + k) / 3;
				series[0][i] = truncate(k * 1000);
				series[1][i] = truncate(d * 1000);
				series[2][i] = truncate((3 * k - 2 * d) * 1000);
			}
		} else if (name.equals("RSI")) {
			int[] periods = { 6, 12 };
			for (int s = 0; s < 2; s++) {
				double up = 0, all = 0;
				for (int i = 0; i < count; i++) {
					double diff = i > 0 ? close(bars[i]) - close(bars[i - 1]) : 0;
					up = (up * (periods[s] - 1) + Math.max(diff, 0)) / periods[s];
					all = (all * (periods[s] - 1) + Math.abs(diff)) / periods[s];
					series[s][i] = truncate(all > 0 ? up * 100000 / all : 50000);
				}
			}
		} else {
			for (int i = 0; i < count; i++)
				series[0][i] = bars[i].amount;
		}
	}

	/** The price pane spans the bars' highs and lows, the volume pane their volumes from zero. */
	@Override
	public void computeRange(ChartView view, int start, int length, boolean puting) {
		if (name.equals("KLINE") || name.equals("VOLUME")) {
			if (view.bars == null)
				return;
			int end = Math.min(length, view.bars.length);
			if (name.equals("KLINE"))
				view.computeRange(start, end, Integer.MIN_VALUE, Integer.MAX_VALUE);
			else {
				view.computeRangeScaled(start, end, Integer.MIN_VALUE, Integer.MAX_VALUE);
				view.minValue = 0;
			}
			this.maxValue = view.maxValue;
			this.minValue = view.minValue;
		} else {
			super.computeRange(view, start, length, puting);
		}
	}

	/** Candles (with the averages) in the price pane, bars in the volume pane, lines elsewhere. */
	@Override
	public void draw(Canvas2 g, ChartView view, int start, int count) {
		if (name.equals("KLINE")) {
			view.drawCandles(g, start, count);
			super.draw(g, view, start, count);
		} else if (name.equals("VOLUME")) {
			view.drawVolume(g, start, count);
		} else {
			super.draw(g, view, start, count);
		}
	}

	static double close(PriceInfo bar) {
		return bar.prevClose;
	}
}
