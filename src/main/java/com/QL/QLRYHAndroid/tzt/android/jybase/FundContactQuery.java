/*
 * Plain field holder; the four strings start empty, iphoneKey at zero.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

/** Fund order cancel (141). */
class FundContactQuery {
	public String contactId = "";
	public String fundAccount = "";
	public String entrustDate = "";
	public String jjdjgsdm = "";
	public int iphoneKey = 0;
}
