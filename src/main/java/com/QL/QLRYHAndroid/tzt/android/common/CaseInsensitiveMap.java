/*
 * Wraps a public HashMap whose lookups upper-case the key, so only entries stored under upper-case
 * keys can match; missing or null values return defaultValue.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import java.util.HashMap;

public class CaseInsensitiveMap {

	public HashMap<String, String> map = new HashMap<String, String>();

	/** 查找某个key对应的值(key必须为大写) */
	public String lookup(String key, String defaultValue)
	{
		if (map != null && map.size()> 0)
		{
			key = key.toUpperCase();
			if (map.containsKey(key))
			{
				String strValue = map.get(key);
				if (strValue != null)
				{
					defaultValue = strValue;
				}
			}
		}
		
		return defaultValue;
	}
	
	public int size ()
	{
		if (map != null && map.size()>0)
		{
			return map.size();
		}
		
		return 0;
	}
}
