package com.stock.utils;

/**
 * Result of a payment step: UnionPay prepareOrder answers 1 with the UnionPayBean, Alipay
 * requestOrder answers 0 with the AlipayBean; -1 carries the failure message.
 */
public interface OnResultListener {
	void onResult(int action, Object result);
}
