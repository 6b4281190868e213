/*
 * Upper-cases one character, e.g. ("back", 0) gives "Back"; an out-of-range index throws.
 */
package com.QL.QLRYHAndroid.util;

public class StringUtil {
	public static String capitalizeAt(String arg,int index)
	{
		char[] labelCharArray = arg.toCharArray();
		
		labelCharArray[index] = Character.toUpperCase(labelCharArray[index]);
		
		return String.valueOf(labelCharArray);
	}
}
