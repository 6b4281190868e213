/*
 * Holds an id, name, code and memo, all set to 0 or empty when constructed.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class AccountYybQuery
{
	public int id = 0;
	public String name = "";
	public String code = "";
	public String memo = "";
	
	public AccountYybQuery()
	{
		id = 0;
    	name = "";
    	code = "";
    	memo="";
	}
}
