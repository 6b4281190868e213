/*
 * A plain holder of request fields; every string starts empty rather than null, and iphoneKey at
 * zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Customer info query / change (13). */
class AccountUpdateRequest {
	public String account = "";
	public String password = "";
	public String passwordType = "";
	public String mobileCode = "";
	public String email = "";
	public String state = "";
	public String city = "";
	public String street = "";
	public int iphoneKey = 0;
}
