/*
 * Parses a FixedString2 header, a ProtocolHeader and a PacketBody, in that order. The header must
 * be read first because its code selects how PacketBody.readBody decodes the body.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class QuoteSnapshot {
	public FixedString2 header = new FixedString2();
	public ProtocolHeader dataSection = new ProtocolHeader();
	public PacketBody indexSection = new PacketBody();
	
	public QuoteSnapshot(){}

	public static int parse(QuoteSnapshot res, byte[] b, int offset){
		if(res == null)
			return -1;

		int index = FixedString2.parse(res.header, b, offset);
		if(index < 0)
			return -1;

		index = ProtocolHeader.parse(res.dataSection, b, index);
		if(index < 0)
			return -1;

		index = PacketBody.readBody(res.indexSection, b, index, res.header.code);
		if(index < 0)
			return -1;

		return index;
	}
}
