/*
 * Serializes and parses a fixed-length record in this order: four region ints, an index int, a
 * double, one kind byte, then a QueryResponse block. toBytes writes the fields in that order into
 * a buffer of fixedSize() bytes. parse reads them back in the same order, moves the offset
 * forward, and returns the position where it stopped.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.common.Region;

public class ExtendedInfo 
{
	public Region info = new Region();
	public int index = 0;
	public double value = 0;
	public byte kind = 0;
	public int getSize()
	{
		return fixedSize();
	}
	public static int fixedSize()
	{
		// The region takes 16 bytes, then 4 + 8 + 1 bytes for index, value and kind, making 29
		// bytes plus the QueryResponse size.
		return 4*4+4+8+1+QueryResponse.size();
	}
	
	public QueryResponse extra = null;
	
	public byte[] toBytes()
	{
		byte[] data = null;
		
		if(info==null)
			return null;
		
		data = new byte[getSize()];
		int offset = 0;
		System.arraycopy(ByteCodec.intToBytes(info.left), 0, data, offset, 4); offset+=4;
		System.arraycopy(ByteCodec.intToBytes(info.top), 0, data, offset, 4); offset+=4;
		System.arraycopy(ByteCodec.intToBytes(info.right), 0, data, offset, 4); offset+=4;
		System.arraycopy(ByteCodec.intToBytes(info.bottom), 0, data, offset, 4); offset+=4;
		
		System.arraycopy(ByteCodec.intToBytes(index), 0, data, offset, 4);
		offset += 4;
		
		System.arraycopy(ByteCodec.doubleToBytes(value), 0, data, offset, 8);
		offset += 8;
		
		data[offset] = kind;
		offset++;
		
		// When extra is null, its slot is zero-filled so the record keeps its fixed length.
		if(extra != null){
			System.arraycopy(extra.toBytes(), 0, data, offset, QueryResponse.size());
			offset += QueryResponse.size();
		}else
			for(int i = 0; i < QueryResponse.size(); i++)
				data[offset++] = 0;
		
		return data;
	}
	
	public static int parse(ExtendedInfo res, byte[] b, int offset)
	{
		if(res == null)
			return -1;
		
		int index = offset;
		
		res.info = new Region();
		res.info.left = ByteCodec.bytesToInt(b, index); index += 4;
		res.info.top = ByteCodec.bytesToInt(b, index); index += 4;
		res.info.right = ByteCodec.bytesToInt(b, index); index += 4;
		res.info.bottom = ByteCodec.bytesToInt(b, index); index += 4;
		
		res.index = ByteCodec.bytesToInt(b, index); index += 4;
		res.value = ByteCodec.bytesToDouble(b, index); index += 8;
		res.kind = b[index]; index++;
		
		// Each parse builds a fresh QueryResponse, and the offset where it ends becomes the return
		// value.
		res.extra = new QueryResponse();
		index = QueryResponse.parse(res.extra, b, index);
		
		return index;
	}
}
