/*
 * Parses a quote block in this order: count and type shorts, a ProtocolHeader, a PacketBody read
 * with the caller's indexType, and a RangeInfo. It then reads count ints into values and up to
 * count ints into extras.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QuoteBlock {
	public short count = 0;
	public short typeCode = 0;
	public ProtocolHeader dataSection = new ProtocolHeader();
	public PacketBody indexSection = new PacketBody();
	public RangeInfo offsetSection = new RangeInfo();
	public int[] values = null;
	public int[] extras = null;
	
	public QuoteBlock(){}
	
	
	public static int parse(QuoteBlock block, byte[] b, int offset, short indexType){
		if(block == null)
			return -1;
		
		block.values = null;
		block.extras = null;
		int index = offset;
		
		// Both shorts are read relative to offset, which equals index at this point.
		block.count = ByteCodec.bytesToShort(b, offset); index += 2;
		block.typeCode = ByteCodec.bytesToShort(b, offset + 2); index += 2;
		index = ProtocolHeader.parse(block.dataSection, b, index);
		if(index < 0)
			return -1;
		
		index = PacketBody.readBody(block.indexSection, b, index, indexType);
		if(index < 0)
			return -1;
		
		//范围段的返回值不做检查
		index = RangeInfo.readFrom(block.offsetSection, b, index);
		
		// A negative count returns early, with values and extras still null from the reset above.
		if (block.count < 0)
			return index;
		
		block.values = new int[block.count];
		for(int i = 0; i < block.count; i++){
			block.values[i] = ByteCodec.bytesToInt(b, index); index += 4;
		}
		
		//extras 按 count 分配，按 offsetSection.upperBound 填充
		if (block.offsetSection.upperBound >= 0)
			block.extras = new int[block.count];
		else
			return index;
		
		// An upperBound greater than count fails with -1. For count 5 and upperBound 3, extras
		// gets 5 slots and only the first 3 are read.
		if (block.offsetSection.upperBound > block.count)
			return -1;
		
		for(int i = 0; i < block.offsetSection.upperBound; i++){
			block.extras[i] = ByteCodec.bytesToInt(b, index); index += 4;
		}
		
		return index;
	}
}
