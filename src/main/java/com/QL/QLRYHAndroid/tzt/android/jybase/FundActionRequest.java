/*
 * Holds an index, code, char kind and name, which start as 0, empty, the zero char and empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class FundActionRequest
{
	public int index = 0;
	public String code = "";
	public char kind = 0;
	public String name = "";

	public FundActionRequest()
	{
		index = 0;
	    code = "";
	    kind = 0;
	    name = "";
	}
}
