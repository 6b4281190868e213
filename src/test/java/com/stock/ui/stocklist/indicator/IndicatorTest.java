/*
 * Checks the series each indicator computes against values worked out by hand on small synthetic
 * bar lists. Each test gives an indicator a fresh ChartModel, assigns its data directly, calls its
 * compute method and reads series[line][bar]; nothing is drawn. The windowing test instead checks
 * ChartModel.setRange alone, and the tolerances absorb float rounding.
 */
package com.stock.ui.stocklist.indicator;

import static org.junit.Assert.assertEquals;

import com.stock.data.HisStatusValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The indicators' series on bars whose values are worked out by hand. */
public class IndicatorTest {

	/**
	 * Each bar opens and closes at the given value, with its high one above and its low one below,
	 * so for closes starting at 1 the lowest low is 0.
	 */
	private static List<HisStatusValue> bars(float... closes) {
		List<HisStatusValue> list = new ArrayList<HisStatusValue>();
		for (float c : closes) {
			HisStatusValue v = new HisStatusValue();
			v.openPrice = c;
			v.closePrice = c;
			v.highPrice = c + 1;
			v.lowPrice = c - 1;
			list.add(v);
		}
		return list;
	}

	@Test
	public void maAveragesTheLastCloses() {
		MaIndicator ma = new MaIndicator(new ChartModel(), null, 0);
		ma.data = bars(1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
		ma.prepare();
		// Bar 3 is the fourth bar, too few for a five-bar average, so it stays 0. Bar 4 averages 1
		// to 5 to give 3, bar 9 averages 6 to 10 to give 8, and the second line at bar 9 is the
		// mean of all ten, 5.5.
		assertEquals(0, ma.series[0][3], 1e-6);
		assertEquals(3, ma.series[0][4], 1e-6);
		assertEquals(8, ma.series[0][9], 1e-6);
		assertEquals(5.5, ma.series[1][9], 1e-6);
	}

	@Test
	public void macdFollowsAJumpAfterAFlatRun() {
		float[] closes = new float[30];
		java.util.Arrays.fill(closes, 10);
		// Twenty-nine flat closes keep every average at 10 and DIF at 0 through bar 28, so the
		// jump to 13 moves each EMA by 3 times its factor 2/(n+1).
		closes[29] = 13;
		MacdIndicator macd = new MacdIndicator(new ChartModel(), null);
		macd.data = bars(closes);
		macd.calcMacd();
		assertEquals(0, macd.series[0][28], 1e-6);
		// EMA12 = 10 + 3*2/13, EMA26 = 10 + 3*2/27
		float dif = 3 * 2 / 13f - 3 * 2 / 27f;
		assertEquals(dif, macd.series[0][29], 1e-4);
		// The signal line moves 0.2 of the way from 0 toward DIF, the factor 2/(9+1), and the
		// histogram is twice the difference between DIF and the signal.
		assertEquals(dif * 0.2f, macd.series[1][29], 1e-4);
		assertEquals(2 * (dif - dif * 0.2f), macd.series[2][29], 1e-4);
	}

	@Test
	public void rsiIsTheShareOfGains() {
		RsiIndicator rsi = new RsiIndicator(new ChartModel(), null);
		rsi.data = bars(10, 11, 12, 11, 12, 13, 12);
		// RSI is 100 times the gains over the sum of all absolute changes. At bar 5 that covers
		// the 5 changes so far, and at bar 6 it covers the last six.
		rsi.calcRsi();
		// changes +1 +1 -1 +1 +1: gains 4 of 5
		assertEquals(80, rsi.series[0][5], 1e-4);
		// then six changes: +1 +1 -1 +1 +1 -1, gains 4 of 6
		assertEquals(200 / 3f, rsi.series[0][6], 1e-4);
	}

	@Test
	public void bandsAndAveragesOnARisingSeries() {
		float[] closes = new float[20];
		for (int i = 0; i < 20; i++)
			closes[i] = i + 1;
		BollingerBands boll = new BollingerBands(new ChartModel(), null);
		boll.data = bars(closes);
		// At bar 18 the middle band averages closes 10 to 19.
		boll.prepare();
		// MA10 at bar 18 is 14.5; every close is 4.5 above its own MA10, so the band is 4.5 * 1.805
		assertEquals(14.5, boll.series[0][18], 1e-4);
		assertEquals(14.5 + 4.5 * 1.805, boll.series[1][18], 1e-4);
		assertEquals(14.5 - 4.5 * 1.805, boll.series[2][18], 1e-4);

		ExponentialMovingAverage expma = new ExponentialMovingAverage(new ChartModel(), null);
		// Two bars are enough to check EXPMA: the first value equals the first close, and a factor
		// of one third matches 2/(n+1) with n = 5.
		expma.data = bars(3, 6);
		expma.prepare();
		assertEquals(4, expma.series[0][1], 1e-4); // 3 + (6 - 3) / 3

		VolumeIndicator vol = new VolumeIndicator(new ChartModel(), null);
		vol.data = bars(closes);
		for (int i = 0; i < 20; i++)
			vol.data.get(i).totalAmount = 10 * (i + 1);
		// totalAmount runs 10, 20, up to 200, so the five-bar average at bar 4 is 30 and the
		// ten-bar average at bar 9 is 55.
		vol.computeAverages();
		assertEquals(30, vol.series[0][4], 1e-4);
		assertEquals(55, vol.series[1][9], 1e-4);

		// MIKE(12) at bar 11: lowest low 0, highest high 13, close 12, typical price 25/3
		MikeIndicator mike = new MikeIndicator(new ChartModel(), null);
		// With twelve bars the window at bar 11 covers them all. The expected values match 2×mid −
		// low, mid + (high − low), 2×high − low and 2×low − high, with mid 25/3, high 13 and low
		// 0.
		mike.data = bars(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		mike.prepare();
		float mid = 25 / 3f;
		assertEquals(2 * mid, mike.series[0][11], 1e-4);
		assertEquals(mid + 13, mike.series[1][11], 1e-4);
		assertEquals(26, mike.series[2][11], 1e-4);
		assertEquals(-13, mike.series[5][11], 1e-4);
	}

	@Test
	public void windowShowsTheNewestBarsThatFit() {
		ChartModel window = new ChartModel();
		window.zoomLevel = 18; // bars 8 px wide
		// With 8-pixel bars, 480 pixels fit 60 bars, so the window ends at the last index, 299,
		// and starts 60 bars earlier at 240.
		window.setRange(480, 300);
		assertEquals(60, window.visibleCount);
		assertEquals(240, window.startIndex);
		assertEquals(299, window.endIndex);
		// An offset larger than the history holds clamps the window to the oldest 60 bars, 0 to
		// 59, instead of letting the start go negative.
		window.offset = 500; // scrolled past the oldest bar
		window.setRange(480, 300);
		assertEquals(0, window.startIndex);
		assertEquals(59, window.endIndex);
	}

	@Test
	public void kdjFromNineBars() {
		KdjIndicator kdj = new KdjIndicator(new ChartModel(), null);
		kdj.data = bars(1, 2, 3, 4, 5, 6, 7, 8, 9);
		// Over nine bars the lowest low is 0 and the highest high is 10. K and D start at 50 and
		// weight the old value 2/3 and the new one 1/3, and J is 3K − 2D.
		kdj.calcKdj();
		// RSV = (9 - 0) / (10 - 0) = 90
		float k = (2 * 50 + 90) / 3f, d = (2 * 50 + k) / 3f;
		assertEquals(k, kdj.series[0][8], 1e-4);
		assertEquals(d, kdj.series[1][8], 1e-4);
		assertEquals(3 * k - 2 * d, kdj.series[2][8], 1e-4);
	}
}
