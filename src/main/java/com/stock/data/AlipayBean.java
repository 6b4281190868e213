/*
 * Public String fields describing one payment order: prices, product, user, month and gift text.
 */
package com.stock.data;

public class AlipayBean {
	public String orderno;
	public String price;
	public String userId;
	public String month;
	public String factPrice ;//总花费
	public String showPrice ;//实际折扣
	public String present ;//赠送信息
	public String productName;
	public String productCode;
	public String ebprice ;// 原价
	
}
