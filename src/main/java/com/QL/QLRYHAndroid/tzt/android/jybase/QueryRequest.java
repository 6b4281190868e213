/*
 * Pairs an integer code with text, which start as 0 and empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class QueryRequest
{
	public int code = 0;
	public String text = "";
}
