/*
 * Plain field holder whose strings start empty rather than null, with iphoneKey at zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Transfer between own fund accounts (196). */
class BankTransferIn {
	public String outFundAccount = "";
	public String inFundAccount = "";
	public String bankVolume = "";
	public String cashCheck = "";
	public int iphoneKey = 0;
}
