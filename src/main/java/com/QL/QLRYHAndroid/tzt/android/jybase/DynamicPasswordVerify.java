package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Token time sync (682): two successive dynamic passwords. */
class DynamicPasswordVerify {
	public String dynPwd1 = "";
	public String dynPwd2 = "";
	public int iphoneKey = 0;
}
