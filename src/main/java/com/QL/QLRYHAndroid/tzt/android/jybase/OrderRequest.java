package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Stock order (110): code, shareholder account, price and volume. */
class OrderRequest {
	public String stockCode = "";
	public String wtAccountType = "";
	public String wtAccount = "";
	public String price = "";
	public String volume = "";
	public int needCheck = 0;
	public String commBatch = "";
	public int iphoneKey = 0;
}
