package com.QL.QLRYHAndroid.tzt.android.jybase;

/** One row of the account list reply: account, kind, holder name and account, safety mode. */
class AccountEntry {
	public String account = "";
	public String accountType = "";
	public String holderName = "";
	public String holderAccount = "";
	public String safeMode = "";
}
