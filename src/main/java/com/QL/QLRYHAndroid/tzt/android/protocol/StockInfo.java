/*
 * Decodes a fixed 108-byte block into 32 numeric fields: 19 ints, then 10 shorts, then 3 ints,
 * each read at the next position in declaration order. parse starts at the given index and returns
 * the index just past the block, or -1 for a null target. size() gives the block length, so a
 * caller can step from one record to the next in an array.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class StockInfo 
{

	public int 			value1 ;
	public int 			value2 ;
	public int 			value3 ;
	public int 			value4 ;
	public int 			value5 ;
	public int 			value6 ;
	public int 			value7 ;
	public int 			value8 ;
	public int 			value9 ;
	public int 			value10 ;
	public int 			value11 ;
	public int 			value12 ;
	public int 			value13 ;
	public int 			value14 ;
	public int 			value15 ;
	public int 			value16 ;
	public int 			value17 ;
	public int 			value18 ;
	public int 			value19 ;
	public short 		value20 ;
	public short 		value21 ;
	public short 		value22 ;
	public short 		value23 ;
	public short 		value24 ;
	public short 		value25 ;
	public short 		value26 ;
	public short 		value27 ;
	public short 		value28 ;
	public short 		value29 ;
	public int 		    value30 ;
	public int 		    value31 ;
	public int 			value32 ;
	
	public StockInfo()
	{
		
	}
	
	public static int size()
	{
		int rs = 0;
		
		// The 19 ints take 76 bytes, the 10 shorts take 20 and the last 3 ints take 12, for a
		// total of 108.
		rs =   19*4+2*10+3*4;
		
		return rs;
		
	}
	public static int parse(StockInfo o,byte[] data,int index)
	{
		if(o==null)
			return -1;
		
		// value1 through value19 occupy bytes +0 to +75 of the block.
		o.value1 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value2 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value3 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value4 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value5 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value6 = ByteCodec.bytesToInt(data, index); index += 4;            
		o.value7 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value8 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value9 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value10 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value11 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value12 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value13 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value14 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value15 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value16 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value17 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value18 = ByteCodec.bytesToInt(data, index); index += 4;  
		o.value19= ByteCodec.bytesToInt(data, index); index += 4;  

		// The shorts fill bytes +76 to +95, two bytes each, so value20 is at +76 and value29 is at
		// +94.
		o.value20 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value21 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value22 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value23 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value24 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value25 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value26 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value27 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value28 = ByteCodec.bytesToShort(data, index); index += 2;
		o.value29 = ByteCodec.bytesToShort(data, index); index += 2;
		
		// The last three ints start at +96, so value32 covers bytes +104 to +107.
		o.value30 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value31 = ByteCodec.bytesToInt(data, index); index += 4;
		o.value32= ByteCodec.bytesToInt(data, index); index += 4;
		
		// Starting from index 20, this returns 128, which is index + size(). A caller reading the
		// next record passes that value back in.
		return index;
	}
}
