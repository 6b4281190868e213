/*
 * Holds an index, code and name, which start as 0 and empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class FundQuery
{
	public int index = 0;
	public String code = "";
	public String name = "";
	
	public FundQuery()
	{
		index = 0;
		code = "";
		name = "";
	}
}
