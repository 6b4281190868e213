/*
 * Holds two chars plus an index, code and name; the two chars start as the zero char.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class FundDividendRequest
{
	public char flag;
	public char mode;
	public int index = 0;
	public String code = "";
	public String name = "";

	public FundDividendRequest()
	{
	}
}
