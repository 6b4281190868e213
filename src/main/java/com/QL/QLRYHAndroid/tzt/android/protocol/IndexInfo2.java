package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class IndexInfo2 {

	public int value1;
	public int value2;
	public int value3;
	public int value4;
	public int value5;
	public int value6;
	public int value7;
	public int value8;
	public int value9;
	public int value10;
	public int value11;
	public int value12;
	public int value13;
	public int value14;
	public int value15;
	public int value16;
	public int value17;
	public int value18;
	public int value19;
	public int value20;
	public int value21;
	public int value22;
	public int value23;
	public int value24;

	public static int size()
	{
		int rs = 0 ;
		
		rs = 4 * 24 ; //96 bytes
		
		return rs;
	}
	public static int parse(IndexInfo2 o,byte[] data,int index)
	{
		int offset  = index;
		if(o==null)
			return -1;
		
		o.value1 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value2 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value3 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value4 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value5 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value6 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value7 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value8 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value9 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value10 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value11 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value12 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value13 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value14 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value15 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value16 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value17 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value18 = ByteCodec.bytesToInt(data, offset); offset +=4;
		o.value19 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value20 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value21 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value22 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value23 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value24 = ByteCodec.bytesToInt(data, offset); offset += 4;
		return offset;
	}

}
