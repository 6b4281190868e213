/*
 * Plain request holder shared by the order and transfer kinds named above; every text field starts
 * empty rather than null.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Margin order (400/422) and collateral transfer (430). */
class CreditOrderRequest {
	public String account = "";
	public String stockCode = "";
	public String wtAccountType = "";
	public String wtAccount = "";
	public String volume = "";
	public String priceType = "";
	public String direction = "";
	public String price = "";
	/**
	 * The only int besides iphoneKey; it starts at zero.
	 */
	public int creditType = 0;
	public String pFundAccount = "";
	public String pWtAccount = "";
	public String lead = "";
	public int iphoneKey = 0;
	public String market = "";
	public String contractNo = "";
	public String memo = "";
}
