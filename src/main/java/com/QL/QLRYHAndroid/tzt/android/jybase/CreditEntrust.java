/*
 * Plain request holder: price and volume are kept as strings, all starting empty, not null.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Margin vote entrust (440). */
class CreditEntrust {
	public String stockCode = "";
	public String wtAccountType = "";
	public String wtAccount = "";
	public String price = "";
	public String volume = "";
	public int iphoneKey = 0;
}
