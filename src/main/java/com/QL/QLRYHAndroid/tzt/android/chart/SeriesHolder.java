/*
 * Pairs one security's QueryResponse with a long buffer for its series data. setInfo copies into
 * the held response instead of keeping the caller's object, while setPriceInfo stores the given
 * header itself, and only when matches reports a difference. hasDetail reports whether seq, set
 * through setLevel, is nonzero.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.protocol.FixedString2;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class SeriesHolder {
	public QueryResponse info = new QueryResponse();
	public long[] buffer = null;

	/**
	 * The old buffer is always dropped first, so a size of 0 or less leaves buffer null; a
	 * positive size gets a new array cleared from index 0 by AppConfig.clearLongsFrom.
	 */
	public void allocate(int size) {
		clearBuffer();
		if (size > 0) {
			this.buffer = new long[size];
			AppConfig.clearLongsFrom(this.buffer, 0);
		}
	}

	public String getName() {
		return this.info.getName();
	}

	public String getLabel() {
		return this.info.getHeaderName();
	}

	public void setInfo(QueryResponse info) {
		this.info.copyFrom(info);
	}

	public void setLevel(int seq) {
		this.info.seq = seq;
	}

	public void setPriceInfo(FixedString2 priceInfo) {
		if (!this.info.header.matches(priceInfo)) {
			this.info.header = priceInfo;
		}
	}

	public boolean hasDetail() {
		return this.info.seq != 0;
	}

	public void clearBuffer() {
		this.buffer = null;
	}
}
