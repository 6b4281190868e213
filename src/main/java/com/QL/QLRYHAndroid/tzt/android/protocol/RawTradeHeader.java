/*
 * Holds the leading fields of TradeRecord, with no serialization code of its own.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

public class RawTradeHeader {
	public short type;
	public byte side;
	public byte flag;
	public int orderId;
	public FixedString2 header = new FixedString2();
}
