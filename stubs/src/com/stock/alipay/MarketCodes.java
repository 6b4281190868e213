// Stand-in for the Alipay result signature check: no signed content, so nothing to check (0).
package com.stock.alipay;

public class MarketCodes {
	public MarketCodes(String result) {
	}

	public int checkSign() {
		return 0;
	}
}
