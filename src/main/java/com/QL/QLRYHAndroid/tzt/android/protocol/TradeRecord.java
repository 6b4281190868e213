/*
 * Holds type, side, flag, orderId, a FixedString2 header, price, quantity and optional legs.
 * toBytes encodes only the fixed part.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class TradeRecord {
	public short type = 0;
	public byte side = 0;
	public byte flag = 0;
	public int orderId = 0;
	public FixedString2 header = new FixedString2();
	public short price = 0;
	public short quantity = 0;
	public FixedString2[] legs = null;

	public TradeRecord(){}

	public TradeRecord(int legCount){
		super();
		
		// A legCount of 0 leaves legs null; any other count fills every slot with an empty
		// FixedString2.
		if(legCount != 0){
			legs = new FixedString2[legCount];
			for(int i = 0; i < legCount; i++)
				legs[i] = new FixedString2();
		}else
			legs = null;
		
		header = new FixedString2();
	}
	
	public static int size(){
		return 8 + 2 + 2 + FixedString2.size() + FixedString2.size();
	}
	
	public byte[] toBytes() throws NullPointerException{
		// size() is 28, so the buffer is 20 bytes: type at +0, side at +2, flag at +3, orderId at
		// +4, header from +8 to +15, price at +16, quantity at +18. legs are not written.
		byte[] data = new byte[size() - FixedString2.size()];
		
		System.arraycopy(ByteCodec.shortToBytes(type), 0, data, 0, 2);
		data[2] = side;
		data[3] = flag;	
		System.arraycopy(ByteCodec.intToBytes(orderId), 0, data, 4, 4);
		System.arraycopy(header.toFixedBytes(), 0, data, 8, FixedString2.size());
		System.arraycopy(ByteCodec.shortToBytes(price), 0, data, 8 + FixedString2.size(), 2);
		System.arraycopy(ByteCodec.shortToBytes(quantity), 0, data, 8 + FixedString2.size() + 2, 2);
		
		return data;
	}
}
