package com.QL.QLRYHAndroid.tzt.android.jybase;

/** OTC fund subscribe / purchase / redeem (144/139/140). */
class FundTransfer {
	public String fundCode = "";
	public String jjdjgsdm = "";
	public String money = "";
	public int iphoneKey = 0;
}
