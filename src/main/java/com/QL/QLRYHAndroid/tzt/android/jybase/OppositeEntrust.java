package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Third-board order (178). */
class OppositeEntrust {
	public String market = "";
	public String marketCode = "";
	public String wtAccountType = "";
	public String stockAccount = "";
	public String stockCode = "";
	public String volume = "";
	public String price = "";
	public String priceType = "";
	public String direction = "";
	public String opposeAtNo = "";
	public String confirmNo = "";
	public int needCheck = 0;
	public int iphoneKey = 0;
}
