package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Add an account (208): account, kind, branch and passwords. */
class AccountPasswordCheck {
	public String account = "";
	public String accountType = "";
	public String yybCode = "";
	public String password = "";
	public String comPassword = "";
	public int iphoneKey = 0;
}
