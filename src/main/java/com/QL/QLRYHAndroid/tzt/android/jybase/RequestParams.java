/*
 * Plain holder for a request's kind, code, account and password.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class RequestParams
{
	public int kind = 0;		
	public String code = "";
	public String account = "";
	public String password = "";

	public RequestParams() {}
}
