/*
 * Reads two consecutive 4-byte ints into start and end. Returns the index 8 bytes further on, or
 * -1 for a null target.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class Range 
{
	public int start = 0;
	public int end = 0;
	
	public static int parse(Range o,byte[] data,int index)
	{
		if(o == null)
			return -1;
		
		o.start = ByteCodec.bytesToInt(data, index); index += 4;
		o.end = ByteCodec.bytesToInt(data, index); index += 4;
		
		return index;
	}
}
