/*
 * Serializes a fixed-width key followed by a 4-byte integer into a buffer whose length getSize
 * fixes.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class KeyedIntRecord
{
    public FixedString2 key = new FixedString2();
    public int			value;
	
	public byte[] toBytes() throws NullPointerException
	{
		// alloc
		byte[] ret = new byte[getSize()];
		
		// key
		System.arraycopy(key.toFixedBytes(), 0, ret, 0, FixedString2.size());
		// The value starts right after the key's fixed width, so the key must always contribute
		// exactly FixedString2.size() bytes.
		int pos = 0 + FixedString2.size();
		// value
		System.arraycopy(ByteCodec.intToBytes(value), 0, ret, pos, 4);
		
		return ret;
	}

	public static int getSize()
	{
		return FixedString2.size() + 4; // key and an int
	}
}
