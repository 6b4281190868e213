/*
 * Holds an index, name and value, which start as 0 and empty.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

class PresetInfo
{
	public int index = 0;
	public String name = "";
	public String value = "";
	
	public PresetInfo()
	{
		index = 0;
		name = "";
		value = "";
	}
}
