/*
 * Serializes a fixed-width key followed by two 2-byte values into a buffer of FixedString2.size()
 * plus 4 bytes.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class KeyedShortRecord
{
    /**
     * Creates the key up front so toBytes can call key.toFixedBytes on a newly built record.
     */
    public KeyedShortRecord()
    {
        key = new FixedString2();
    }

    public FixedString2	key;
    public short		value1;
    public short		value2;
	
	public byte[] toBytes() throws NullPointerException
	{
		// alloc
		byte[] ret = new byte[getSize()];
		
		// key
		System.arraycopy(key.toFixedBytes(), 0, ret, 0, FixedString2.size());
		int pos = 0 + FixedString2.size();
		// value1
		System.arraycopy(ByteCodec.shortToBytes(value1), 0, ret, pos, 2);
		pos += 2;
		// value2
		System.arraycopy(ByteCodec.shortToBytes(value2), 0, ret, pos, 2);
		
		return ret;
	}

	public static int getSize()
	{
		return FixedString2.size() + 2 + 2; // two short
	}
}
