/*
 * Static, mutable fields hold the merchant setup and the current order for the whole process. Each
 * new order overwrites the last one's values, and every reader sees the latest.
 */
package com.stock.unionpay.pay;

/** Merchant settings and the current order of the UPOMP requests (PayXmlBuilder). */
public class PayConfig {
	public static final String TAG = "UnionPay";

	public static String merchantId = "YOUR_MERCHANT_ID";
	public static String merchantOrderId = "";
	public static String merchantOrderTime = "";
	public static String merchantOrderAmt = "";
	public static String[] transTypes = { "01", "02" };
	public static String merchantPublicCert = "";
	public static String cupsQid = "";
	public static String backEndUrl = "";
	public static String orderId = "";
	public static String signData = "";
}
