/*
 * Parses a FixedString2 header, a ProtocolHeader and a MarketInfo back to back, each starting
 * where the previous one ended. Any -1 stops parsing and returns -1, and the sections read before
 * it stay filled.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class ListSnapshot {
	public FixedString2 header = new FixedString2();
	public ProtocolHeader dataSection = new ProtocolHeader();
	public MarketInfo tableSection = new MarketInfo();

	public ListSnapshot(){}

	public static int parse(ListSnapshot res, byte[] b, int offset){
		if(res == null)
			return -1;

		int index = FixedString2.parse(res.header, b, offset);
		if(index < 0)
			return -1;

		index = ProtocolHeader.parse(res.dataSection, b, index);
		if(index < 0)
			return -1;

		index = MarketInfo.parse(res.tableSection, b, index);
		if(index < 0)
			return -1;

		return index;
	}
}
