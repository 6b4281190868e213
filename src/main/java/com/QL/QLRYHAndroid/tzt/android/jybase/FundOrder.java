/*
 * Plain field holder; price and volume stay strings, every string starting empty, iphoneKey zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Exchange fund subscribe / purchase / redeem (146/147/148). */
class FundOrder {
	public String fundCode = "";
	public String wtAccountType = "";
	public String wtAccount = "";
	public String price = "";
	public String volume = "";
	public int iphoneKey = 0;
}
