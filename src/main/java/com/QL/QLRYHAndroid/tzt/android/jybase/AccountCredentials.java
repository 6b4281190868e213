/*
 * Holds an account type, account and password, which the constructor resets to 0 and empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class AccountCredentials
{
	public int type = 0;
	public String account = "";
	public String password = "";
	public AccountCredentials()
	{
		type = 0;
		account = "";
		password = "";
	}
}
