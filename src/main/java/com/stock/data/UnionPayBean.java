/*
 * Carries merchantOrderId and LanchPay as two public Strings with no behavior.
 */
package com.stock.data;

public class UnionPayBean {
	public String merchantOrderId;
	public String LanchPay;
}
