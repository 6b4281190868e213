package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Stock quote request (150/151, credit 428/429): the order form's code, price and paging. */
class StockQueryRequest {
	public String stockCode = "";
	public int startPos = 0;
	public int maxCount = 0;
	public int needCheck = 0;
	public String price = "";
	public String commBatch = "";
	public int creditType = 0;
	public String wtAccountType = "";
	public String wtAccount = "";
	public String priceType = "";
	public int iphoneKey = 0;
}
