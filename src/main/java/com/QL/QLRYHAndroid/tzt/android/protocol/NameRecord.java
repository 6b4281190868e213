/*
 * Packs an integer id and its text into a fixed 36-byte buffer: id at offset 0, then the text
 * bytes in the platform default charset, cut to 32 bytes. Example: text abc fills bytes 4 to 6 and
 * bytes 7 to 35 are zero.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class NameRecord
{
    public int		id = 0;
    public String	text = "";
	
	public byte[] toBytes() throws NullPointerException
	{
		// alloc
		byte[] ret = new byte[getSize()];
		
		// id
		System.arraycopy(ByteCodec.intToBytes(id), 0, ret, 0, 4);
		// text 
		byte[] textBytes = text.getBytes();
		int textLen = Math.min(textBytes.length, getSize() - 4);
		System.arraycopy(textBytes, 0, ret, 4, textLen);
		// fill rest with '\0'
		for (int i = 4 + textLen; i < getSize(); i++){
			ret[i] = '\0';
		}
		
		return ret;
	}

	public static int getSize()
	{
		return 36; // a int and a 32 byte string
	}
}
