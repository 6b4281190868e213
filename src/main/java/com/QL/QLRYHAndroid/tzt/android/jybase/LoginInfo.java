package com.QL.QLRYHAndroid.tzt.android.jybase;

/** The logged-in trading account: account, kind, password, branch (cell index) and the login check (code and kind). */
class LoginInfo {
	public String account = "";
	public String accountType = "";
	public String password = "";
	public String cellIndex = "";
	public String verifyCode = "";
	public int verifyType = 0;
	public String market = "";
}
