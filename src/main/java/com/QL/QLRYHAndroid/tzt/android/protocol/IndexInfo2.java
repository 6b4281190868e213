/*
 * Decodes a block of 24 consecutive 4-byte ints into the fields of IndexInfo2, in declaration
 * order. parse starts at the given index and reads each field at the next 4-byte step. It returns
 * the index just past the block, or -1 when the target is null. size() gives the block length, so
 * callers can skip or bound a record without parsing it.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class IndexInfo2 {

	public int preClose;
	public int high;
	public int low;
	public int newPrice;
	public int open;
	public int value6;
	public int totalVolume;
	public int amount;
	public int value9;
	public int value10;
	public int value11;
	public int tickVolume;
	public int holding;
	public int buyVolume;
	public int sellVolume;
	public int tradeCount;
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
		
		// All 24 fields are ints, so the block is 24 times 4 bytes.
		rs = 4 * 24 ; //96 bytes
		
		return rs;
	}
	public static int parse(IndexInfo2 o,byte[] data,int index)
	{
		int offset  = index;
		if(o==null)
			return -1;
		
		// Each field sits at 4 times its position: preClose at +0, tickVolume at +44, value24 at
		// +92. Starting from index 100, parse returns 196.
		o.preClose = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.high = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.low = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.newPrice = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.open = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value6 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.totalVolume = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.amount = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value9 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value10 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value11 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.tickVolume = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.holding = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.buyVolume = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.sellVolume = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.tradeCount = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value17 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value18 = ByteCodec.bytesToInt(data, offset); offset +=4;
		o.value19 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value20 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value21 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value22 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value23 = ByteCodec.bytesToInt(data, offset); offset += 4;
		o.value24 = ByteCodec.bytesToInt(data, offset); offset += 4;
		// For a non-null target this always equals index + size().
		return offset;
	}

}
